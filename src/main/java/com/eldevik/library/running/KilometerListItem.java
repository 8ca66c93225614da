/*
 * Holds the split for one kilometre of a run: time taken, kilometre number, average pace and
 * average heart rate. It is either left empty or filled from a JSON object, and toHashMap writes
 * it back out under the same keys the JSON constructor reads.
 */
package com.eldevik.library.running;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示每公里配速的列表项
 *         
 */
public class KilometerListItem {

    public int duration;  //耗时，单位秒s
    public int index;    //公里数index
    public double averagePace; //平均配速
    public double averageHeartrate;  //平均心率

    public KilometerListItem() {

    }

    /**
     * The duration and kilometer keys are required and throw JSONException when absent, while pace
     * and heart rate fall back to defaults instead.
     */
    public KilometerListItem(JSONObject kilometer) throws JSONException {
        this.duration = kilometer.getInt("duration");
        this.index = kilometer.getInt("kilometer");

        try {
            this.averagePace = kilometer.getDouble("paceavg");
        } catch (JSONException e) {
            e.printStackTrace();
            // Without paceavg, pace becomes minutes for the kilometre, e.g. 330 s gives 5.5.
            this.averagePace = duration / 60.0;
        }
        try {
            this.averageHeartrate = kilometer.getDouble("heartrateavg");
        } catch (JSONException e) {
            e.printStackTrace();
            this.averageHeartrate = 0;
        }
    }

    public Map<String, Object> toHashMap() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("paceavg", averagePace);
        hashMap.put("duration", duration);
        hashMap.put("kilometer", index);
        hashMap.put("heartrateavg", averageHeartrate);
        return hashMap;
    }

    public double getAveragePace() {
        return averagePace;
    }

    public int getDuration() {
        return duration;
    }

    public int getIndex() {
        return index;
    }

    public double getAverageHeartrate() {
        return averageHeartrate;
    }
}
