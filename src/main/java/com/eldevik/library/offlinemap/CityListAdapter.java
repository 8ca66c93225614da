/*
 * Backs a list of offline map cities, starting with the manager's downloaded cities followed by
 * those still downloading. Each row is bound through a ViewHolder, which reads the city's current
 * state from the manager. The list can be swapped for search results with setData, pruned by name
 * with delete, or rebuilt with refresh.
 */
package com.eldevik.library.offlinemap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.List;

/**
 * The adapter for city list
 */
public class CityListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<OfflineMapCity> cityList;
    private OfflineMapManager amapManager;
	private int background = Color.parseColor("#E8E8EA");
    public CityListAdapter(OfflineMapManager amapOfflineManager, Context context) {
        super();
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        amapManager = amapOfflineManager;
        cityList = amapManager.getDownloadOfflineMapCityList();
        // addAll appends to the list the manager just returned, so downloaded cities come first.
        cityList.addAll(amapManager.getDownloadingCityList());
    }

    public int getCount() {
        return cityList.size();
    }


    public OfflineMapCity getItem(int position) {
        return cityList.get(position);
    }


    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.offline_map_adapter_child, parent, false);
            // The background is applied only when a row is inflated, so setBackground affects only
            // rows created after it is called.
            convertView.setBackgroundColor(background);
            ViewHolder holder = new ViewHolder(convertView, context);
            convertView.setTag(holder);
        }

        // The city is looked up again by name, so the row shows the manager's current entry rather
        // than the copy held in the list.
        OfflineMapCity item = amapManager.getItemByCityName(cityList.get(position).getCity());
        ((ViewHolder) convertView.getTag()).setData(context, item, amapManager);
        return convertView;
    }


    public void delete(String cityName) {
        for (int i = 0; i < cityList.size(); i++) {
            OfflineMapCity city = cityList.get(i);
            if (city.getCity().equals(cityName)) {
                cityList.remove(city);
                // Stepping back re-checks the slot that the next element shifted into. With [A, B,
                // B], deleting B removes index 1 and then index 1 again.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<OfflineMapCity> list) {
        cityList = list;
        notifyDataSetChanged();
    }


    public void refresh() {
        // Clears whichever list is held, including one handed in through setData.
        cityList.clear();
        cityList = amapManager.getDownloadOfflineMapCityList();
        cityList.addAll(amapManager.getDownloadingCityList());
        notifyDataSetChanged();
    }

    public void setBackground(int color) {
        background = color;
    }
}
