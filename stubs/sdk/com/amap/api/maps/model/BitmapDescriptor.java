// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
