/*
 * Holds the list it is given, returned without copying.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

/**
 * Stand-in for AMap's offline-map province: a name and its cities.
 */
public class OfflineMapProvince {
    private final String provinceName;
    private final ArrayList<OfflineMapCity> cityList;

    OfflineMapProvince(String provinceName, ArrayList<OfflineMapCity> cityList) {
        this.provinceName = provinceName;
        this.cityList = cityList;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }
}
