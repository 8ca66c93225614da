/*
 * Holds one per-kilometer split, parsed from a JSON object and turned back into a map with the
 * same four keys.
 */
package com.eldevik.process1start.page2running;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KilometerListItem {
    double averagePace;
    int duration;
    int index;
    double averageHeartrate;

    public KilometerListItem() {}

    /**
     * duration and kilometer are required, and a JSONException for either propagates. The two
     * averages fall back to defaults when missing or not numeric.
     */
    public KilometerListItem(JSONObject kilometer) throws JSONException {
        duration = kilometer.getInt("duration");
        index = kilometer.getInt("kilometer");
        try {
            averagePace = kilometer.getDouble("paceavg");
        } catch (JSONException e) {
            e.printStackTrace();
            // The fallback derives the pace from duration, e.g. a duration of 300 gives 5.0.
            averagePace = duration/60.0;
        }
        try {
            averageHeartrate = kilometer.getDouble("heartrateavg");
        } catch (JSONException e) {
            e.printStackTrace();
            averageHeartrate = 0;
        }
    }

    public Map<String, Object> toHashMap() {
        Map<String, Object> kilometerMap = new HashMap<>();
        // The keys match those read in the constructor.
        kilometerMap.put("paceavg", averagePace);
        kilometerMap.put("duration", duration);
        kilometerMap.put("kilometer", index);
        kilometerMap.put("heartrateavg", averageHeartrate);
        return kilometerMap;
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
