/*
 * Starts GPS location updates through an AMap LocationManagerProxy and turns satellite status
 * events into a weak or strong signal icon. The single static method requests updates for the
 * caller's listener, enables GPS, then attaches a GpsStatus listener. On every status event that
 * listener collects each satellite's signal-to-noise ratio, sorts the ratios, and sets the given
 * ImageView's visibility, tag and background. The ImageView is captured by the listener and
 * updated on each event. The proxy is returned so the caller keeps a handle on it.
 */
package com.eldevik.library.gps;

import android.app.Activity;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.eldevik.library.offlinemap.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GPSUtils {
    /**
     * Tag values put on the icon ImageView, so other code can read the current signal level back
     * with getTag().
     */
    public static final int SIGNAL_WEAK = 1;
    public static final int SIGNAL_STRONG = 2;

    public static LocationManagerProxy initLocationMangerProxy(final Activity activity, final AMapLocationListener amapLocationListener, final ImageView GPSImageView) {
            final LocationManagerProxy locationManagerProxy = LocationManagerProxy.getInstance(activity);
            locationManagerProxy.requestLocationData("gps",
                    2000, 10, amapLocationListener);
            //添加gps监听
            locationManagerProxy.setGpsEnable(true);
            locationManagerProxy.addGpsStatusListener(new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    GPSImageView.setVisibility(View.VISIBLE);
                    GpsStatus gpsStatus =
                            locationManagerProxy.getGpsStatus(null); // 取当前状态
                    Iterable<GpsSatellite> satellites =
                            gpsStatus.getSatellites();
                    Iterator<GpsSatellite> satellitesItr =
                            satellites.iterator();
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    int count = 0;
                    List<Float> snrList = new ArrayList<Float>();
                    while (satellitesItr.hasNext() && count <= maxSatellites) {
                        GpsSatellite gpsSatellite = satellitesItr.next();
                        snrList.add(gpsSatellite.getSnr());
                    }
                    // toArray yields Object[], so the sort relies on Float's natural ordering:
                    // ascending, with the lowest ratio first and the highest last.
                    Object[] snrArray = snrList.toArray();
                    Arrays.sort(snrArray);
                    // 如果能见的卫星小于4颗或是数量最多的四颗信噪比小于20
                    //则弱信号
                    if (snrArray.length < 4 || ((Float) snrArray[snrArray.length - 4]) < 20) {
                        GPSImageView.setVisibility(View.VISIBLE);
                        GPSImageView.setTag(SIGNAL_WEAK);
                        GPSImageView.setBackgroundResource(R.drawable.gps_weak);
                    } else {
                        GPSImageView.setVisibility(View.VISIBLE);
                        GPSImageView.setTag(SIGNAL_STRONG);
                        GPSImageView.setBackgroundResource(R.drawable.gps_strong);
                    }
                }
            });
        return locationManagerProxy;
    }
}
