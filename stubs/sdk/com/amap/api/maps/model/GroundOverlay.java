// Stand-in for AMap's map SDK (com.amap.api.maps): plain model objects that keep what they are given.
package com.amap.api.maps.model;

public class GroundOverlay {
    private final GroundOverlayOptions options;
    private float zIndex;

    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
        this.zIndex = options.getZIndex();
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
