// Stand-in for AMap's location SDK (com.amap.api.location): hands every call on to the platform's
// LocationManager. Fixes of the requested provider reach onLocationChanged(AMapLocation); GPS status
// comes from the GNSS status callback (GpsStatus listeners are not served to apps on SDK 31+).
package com.amap.api.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<>();
    private final List<GnssStatus.Callback> gnssCallbacks = new ArrayList<>();
    private GnssStatus lastGnssStatus;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        removeUpdates(listener);
        listeners.put(listener, forward);
        locationManager.requestLocationUpdates(provider, minTime, minDistance, forward,
                Looper.getMainLooper());
    }

    /**
     * The flag is ignored here, while the AMap SDK uses it to decide whether GPS may take part in
     * its positioning; here only the provider passed to requestLocationData matters.
     */
    public void setGpsEnable(boolean enable) {
    }

    public boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                lastGnssStatus = status;
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        gnssCallbacks.add(callback);
        return locationManager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
    }

    /**
     * The argument is never filled or returned: each call builds a new GpsStatus from the last
     * satellite report, or from an empty GnssStatus before the first one, whereas the platform's
     * getGpsStatus fills the object passed in when it is not null.
     */
    public GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastGnssStatus == null ? new GnssStatus.Builder().build() : lastGnssStatus, 0);
    }

    public boolean isProviderEnabled(String provider) {
        return locationManager.isProviderEnabled(provider);
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }

    public void destory() {
        for (LocationListener forward : listeners.values()) {
            locationManager.removeUpdates(forward);
        }
        listeners.clear();
        for (GnssStatus.Callback callback : gnssCallbacks) {
            locationManager.unregisterGnssStatusCallback(callback);
        }
        gnssCallbacks.clear();
    }
}
