package com.amap.api.maps.offlinemap;

/**
 * Stand-in for AMap's offline-map city record: name, package size in bytes, download state and
 * percentage. A copy of the manager's record at the time it was handed out.
 */
public class OfflineMapCity {
    private final String city;
    private final long size;
    private int state;
    private int completeCode;

    OfflineMapCity(String city, long size, int state, int completeCode) {
        this.city = city;
        this.size = size;
        this.state = state;
        this.completeCode = completeCode;
    }

    public String getCity() {
        return city;
    }

    public long getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public int getcompleteCode() {
        return completeCode;
    }
}
