// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

/**
 * Builder that only stores each value it is given and returns itself; only the z-index reads back.
 */
public class GroundOverlayOptions {
    private BitmapDescriptor image;
    private LatLng position;
    private float width;
    private LatLngBounds bounds;
    private float anchorU, anchorV, transparency, zIndex;

    public GroundOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions position(LatLng position, float width) {
        this.position = position;
        this.width = width;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public float getZIndex() {
        return zIndex;
    }
}
