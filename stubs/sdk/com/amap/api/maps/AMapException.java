package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's checked exception (thrown here by the offline-map stand-in for
 * a city it doesn't know).
 */
public class AMapException extends Exception {

    public AMapException(String errorMessage) {
        super(errorMessage);
    }
}
