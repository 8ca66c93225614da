/*
 * Holds the latest cadence and heart-rate readings and the Bluetooth connection state, and turns
 * them into Chinese prompt text. Each prompt is guarded by a has-spoken flag, so a condition is
 * announced once when it starts and once when it clears rather than on every call. An empty string
 * means there is nothing to say. Callers push readings through updateBlueToothData and
 * setConnectionState, then poll the two instruction methods with the current ActionTarget or
 * second count.
 */
package com.eldevik.process1start.page2running;

import com.eldevik.library.sdk.utils.NumberUtils;

public class BlueToothModel {
    private double cadence;
    private double heartrate;
    private boolean hasSpokenHighHeartrate= false;
    private boolean hasSpokenLowCadence = false;
    private int lowCadenceSecondCount = 0;
    private boolean hasSpokenNormalHeartrate = false;
    private boolean hasSpokenNormalCadence = false;
    private boolean connectionState = false;
    /**
     * Starts as true, so no connection prompt is produced until setConnectionState is first
     * called.
     */
    private boolean hasSpokenConnectionState = true;

    public double getHeartRate() {
        return heartrate;
    }
    public double getCadence() {
        return cadence;
    }
    /**
     * After each setConnectionState call, exactly one connected or disconnected prompt is
     * returned, on the next call.
     */
    public String getBluetoothConnectionInstruction(int secondCount) {
        String instruction = "";
        if (connectionState && !hasSpokenConnectionState) {
            instruction += "蓝牙已连接";
            hasSpokenConnectionState = true;
        } else if (!connectionState && !hasSpokenConnectionState) {
            instruction += "蓝牙已断开";
            hasSpokenConnectionState = true;
        }
        // The not-connected prompt is checked only when secondCount is exactly 10, so it can be
        // added at most once per run of counts.
        if (secondCount == 10){
            if (!connectionState) {
                instruction += "蓝牙未连接，请将设备靠近手机";
            }

        }

        return instruction;
    }
    public String getMonitoringInstruction(ActionTarget actionTarget) {
        String instructionText = "";
        int cadenceLowerLimit = actionTarget.getCadenceLowerLimit();
        // The counter rises on each low call (strictly below the limit) and is not reset by a
        // normal reading, so the calls low, normal, low, low announce on the fourth call. Cadence
        // is 0 before any reading, so counting starts as soon as a limit is set, and a value
        // exactly at the limit matches neither branch.
        if (cadenceLowerLimit != ActionTarget.UNDEFINED && cadence < cadenceLowerLimit  //low cadence
                && !hasSpokenLowCadence) {
            lowCadenceSecondCount++;
            if (lowCadenceSecondCount >= 3) {
                instructionText +=
                        String.format("当前踏频为%s，目标踏频%s，加油",
                                NumberUtils.intToString((int) cadence), NumberUtils.intToString(cadenceLowerLimit));
                hasSpokenLowCadence = true;
                hasSpokenNormalCadence = false;
                lowCadenceSecondCount = 0;
            }
        } else if (cadenceLowerLimit != ActionTarget.UNDEFINED && cadence > cadenceLowerLimit  //normal cadence
                && hasSpokenLowCadence && !hasSpokenNormalCadence) {

                instructionText +=
                        String.format("当前踏频为%s，很好，请继续保持",
                                NumberUtils.intToString((int) cadence));
                hasSpokenNormalCadence = true;
                hasSpokenLowCadence = false;

        }
        int heartrateUpperLimit = actionTarget.getHeartRateUpperLimit();
        // High heart rate is announced on the first call above the upper limit, with no delay;
        // recovery is announced once, when it drops strictly below.
        if (heartrateUpperLimit != ActionTarget.UNDEFINED && heartrate > heartrateUpperLimit  //high heartrate
                && !hasSpokenHighHeartrate) {
            instructionText +=
                    String.format("当前心率为%s，请放慢脚步，减小步幅",
                            NumberUtils.intToString((int) heartrate));
            hasSpokenHighHeartrate = true;
            hasSpokenNormalHeartrate = false;
        } else if (heartrateUpperLimit != ActionTarget.UNDEFINED && heartrate < heartrateUpperLimit //normal heartrate
                && hasSpokenHighHeartrate && !hasSpokenNormalHeartrate) {
            instructionText +=
                    String.format("当前心率为%s，很好",
                            NumberUtils.intToString((int) heartrate));
            hasSpokenNormalHeartrate = true;
            hasSpokenHighHeartrate = false;

        }

        return instructionText;
    }
    /**
     * Each call replaces the previous readings; nothing is averaged.
     */
    public void updateBlueToothData(float cadence, float heartRate) {
        this.cadence = cadence;
        this.heartrate = heartRate;
    }
    /**
     * The spoken flag is reset even when the state is unchanged, so a repeated call repeats the
     * prompt.
     */
    public void setConnectionState(boolean state) {
        connectionState = state;
        hasSpokenConnectionState = false;
    }


}
