// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

/**
 * Only the centre and fill colour can be read back in this stub, unlike AMap's CircleOptions,
 * which also has getters for radius, stroke colour and stroke width.
 */
public class CircleOptions {
    LatLng center;
    double radius;
    int strokeColor;
    int fillColor;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getFillColor() {
        return fillColor;
    }
}
