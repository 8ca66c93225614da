/*
 * Simulates the download service with no network transfer. Each query rebuilds every record from a
 * preferences entry named after the city and holding "state,percent", so a returned city keeps the
 * values read at that call and must be fetched again to see progress. The handler and step are
 * static and shared by all managers, and each constructor cancels the old step before scheduling
 * its own. One call to advance moves one city: an unzipping city first, else a loading one, else a
 * waiting one, found in province order. It reschedules itself unless the network is down or no
 * such city remains.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;

/**
 * Stand-in for AMap's offline-map download service. It knows a few cities; a download runs one city
 * at a time on the main thread: waiting (2), loading (0) 10 % a step, unzip (1), downloaded (4),
 * each change reported to the listener of the newest manager. With no network the loading city reports 101 and stops.
 * States and percentages are kept in the app's preferences, as the SDK keeps its files.
 */
public class OfflineMapManager {

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    public static final int LOADING = 0;
    public static final int UNZIP = 1;
    public static final int WAITING = 2;
    public static final int PAUSE = 3;
    public static final int SUCCESS = 4;
    public static final int EXCEPTION_NETWORK_LOADING = 101;
    /** Never downloaded: the city list shows its start button. */
    public static final int NONE = 6;

    static final long STEP_MS = 200;

    private static final String[][] PROVINCES = {
            {"北京", "北京市:98566144"},
            {"上海", "上海市:87031808"},
            {"广东省", "广州市:60817408", "深圳市:55574528", "珠海市:20971520"},
            {"浙江省", "杭州市:52428800", "宁波市:31457280", "温州市:28311552"},
    };

    private final Context context;
    private final OfflineMapDownloadListener listener;
    private final SharedPreferences store;
    // one download service per app: a new manager takes the running download over
    private static Handler handler;
    private static Runnable step;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context;
        this.listener = listener;
        this.store = context.getSharedPreferences("amap_offline_map", Context.MODE_PRIVATE);
        if (handler != null) {
            handler.removeCallbacks(step);
        }
        handler = new Handler(Looper.getMainLooper());
        step = new Runnable() {
            @Override
            public void run() {
                advance();
            }
        };
        // a download that was running when the last manager went away carries on
        if (findCity(LOADING) != null || findCity(WAITING) != null) {
            handler.postDelayed(step, STEP_MS);
        }
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
        for (String[] province : PROVINCES) {
            ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
            for (int i = 1; i < province.length; i++) {
                cities.add(record(province[i]));
            }
            provinces.add(new OfflineMapProvince(province[0], cities));
        }
        return provinces;
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince province : getOfflineMapProvinceList()) {
            cities.addAll(province.getCityList());
        }
        return cities;
    }

    /** Cities whose download has finished. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getState() == SUCCESS) {
                cities.add(city);
            }
        }
        return cities;
    }

    /** Cities started and not finished: loading, unzipping, waiting or paused. */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : getOfflineMapCityList()) {
            int state = city.getState();
            if (state == LOADING || state == UNZIP || state == WAITING || state == PAUSE) {
                cities.add(city);
            }
        }
        return cities;
    }

    public OfflineMapCity getItemByCityName(String cityName) {
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getCity().equals(cityName)) {
                return city;
            }
        }
        return null;
    }

    /** Queues the city; it starts at once when nothing else is loading. */
    public void downloadByCityName(String cityName) throws AMapException {
        OfflineMapCity city = getItemByCityName(cityName);
        if (city == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        if (city.getState() == SUCCESS || city.getState() == LOADING || city.getState() == UNZIP) {
            return;
        }
        put(cityName, WAITING, city.getcompleteCode());
        listener.onDownload(WAITING, city.getcompleteCode(), cityName);
        handler.removeCallbacks(step);
        handler.post(step);
    }

    /** Pauses the running download and the queued ones; an unzip still finishes. */
    public void pause() {
        handler.removeCallbacks(step);
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getState() == LOADING || city.getState() == WAITING) {
                put(city.getCity(), PAUSE, city.getcompleteCode());
                listener.onDownload(PAUSE, city.getcompleteCode(), city.getCity());
            }
        }
        if (findCity(UNZIP) != null) {
            handler.postDelayed(step, STEP_MS);
        }
    }

    private void advance() {
        OfflineMapCity city = findCity(UNZIP);
        if (city != null) {
            put(city.getCity(), SUCCESS, 100);
            listener.onDownload(SUCCESS, 100, city.getCity());
        } else if ((city = findCity(LOADING)) != null || (city = findCity(WAITING)) != null) {
            if (!isNetworkConnected()) {
                put(city.getCity(), EXCEPTION_NETWORK_LOADING, city.getcompleteCode());
                listener.onDownload(EXCEPTION_NETWORK_LOADING, city.getcompleteCode(), city.getCity());
                return;
            }
            // A waiting city's first step only turns it to loading at its saved percent. A city
            // paused at 30 reports 30, then 40 and so on up to 90, and then unzip with 100.
            int complete = city.getState() == WAITING ? city.getcompleteCode() : city.getcompleteCode() + 10;
            if (complete >= 100) {
                put(city.getCity(), UNZIP, 100);
                listener.onDownload(UNZIP, 100, city.getCity());
            } else {
                put(city.getCity(), LOADING, complete);
                listener.onDownload(LOADING, complete, city.getCity());
            }
        } else {
            return;
        }
        handler.postDelayed(step, STEP_MS);
    }

    private OfflineMapCity findCity(int state) {
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getState() == state) {
                return city;
            }
        }
        return null;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private OfflineMapCity record(String entry) {
        String[] parts = entry.split(":");
        String[] saved = store.getString(parts[0], NONE + ",0").split(",");
        return new OfflineMapCity(parts[0], Long.parseLong(parts[1]), Integer.parseInt(saved[0]), Integer.parseInt(saved[1]));
    }

    private void put(String cityName, int state, int completeCode) {
        store.edit().putString(cityName, state + "," + completeCode).commit();
    }
}
