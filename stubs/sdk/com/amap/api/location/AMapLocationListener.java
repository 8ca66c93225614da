// Stand-in for AMap's location SDK (com.amap.api.location): the platform listener plus AMap's callback.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
