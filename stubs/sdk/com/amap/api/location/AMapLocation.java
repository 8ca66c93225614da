// Stand-in for AMap's location SDK (com.amap.api.location): a fix as the platform's Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /**
     * Carries only Location's fields and getters; AMap's address, city and error-code getters are
     * absent.
     */
    public AMapLocation(Location location) {
        super(location);
    }
}
