/*
 * Turns a 15-value data frame into a battery reading and maps readings to high, medium or low
 * levels, using the previous level so the thresholds differ by direction.
 */
package com.eldevik.library.sdk.ble;

public class BatteryUtil {

    public static final int HIGH_BATTERY = 0;
    public static final int MEDIUM_BATTERY = 1;
    public static final int LOW_BATTERY = 2;

    /**
     * Combines entries 12 and 13 big-endian, e.g. 5 and 180 give 5*256+180 = 1460; any other
     * length gives -1.
     */
    public static int getBatteryValue(int[] normalDataBuffer) {
        int batteryValue = -1;
        if (normalDataBuffer.length == 15) {
            batteryValue = (normalDataBuffer[12] << 8) + normalDataBuffer[13];
        }
        return batteryValue;
    }

    /**
     * The previous level picks the thresholds: 1400 keeps medium as medium and low as low; an
     * unknown previous level becomes high.
     */
    public static int getBatteryLevel(int batteryValue, int batteryLevel) {
        switch (batteryLevel) {
            case MEDIUM_BATTERY:
                if (batteryValue > 1460) {
                    // 切换至高状态
                    batteryLevel = HIGH_BATTERY;
                }
                if (batteryValue < 1390) {
                    // 切换至低状态
                    batteryLevel = LOW_BATTERY;
                }
                break;
            case LOW_BATTERY:
                if (batteryValue > 1410) {
                    // 切换至标准状态
                    batteryLevel = MEDIUM_BATTERY;
                }
                break;
            case HIGH_BATTERY:
                if (batteryValue < 1425) {
                    // 切换至标准状态
                    batteryLevel = MEDIUM_BATTERY;
                }
                break;
            default:
                batteryLevel = HIGH_BATTERY;
        }
        return batteryLevel;
    }
}
