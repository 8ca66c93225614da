/*
 * Each reason carries a fixed int, read with getCode, for callers that pass or store a number
 * rather than the enum.
 */
package com.eldevik.library.ble.constant;

/**
 * Why a scan ended without a choice. Codes are negative; -1 is Bluetooth off.
 */
public enum BleScanState {
    BLUETOOTH_OFF(-1),
    SCAN_TIMEOUT(-2),
    SCAN_FAILED(-3);

    private final int code;

    BleScanState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
