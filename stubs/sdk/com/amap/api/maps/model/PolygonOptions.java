// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores points and colours for chaining; getPoints returns the internal list itself, so changes
 * to it alter these options.
 */
public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int strokeColor;
    private int fillColor;
    private float zIndex;

    public PolygonOptions add(LatLng... points) {
        Collections.addAll(this.points, points);
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }
}
