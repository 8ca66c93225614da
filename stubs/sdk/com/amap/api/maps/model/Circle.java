// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Circle> owner;

    public Circle(CircleOptions options, List<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    /**
     * Drops the circle from the map's list without redrawing, so it stays painted until the next
     * invalidate, where the SDK takes it off the map at once.
     */
    public void remove() {
        owner.remove(this);
    }
}
