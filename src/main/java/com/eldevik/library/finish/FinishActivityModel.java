/*
 * Holds one finished workout's series (route points, heart rate, altitude, cadence, pace and
 * per-kilometre splits) and its summary figures, and moves them to and from a JSON file. One
 * constructor takes values gathered during the run and averages cadence and heart rate. The other
 * parses a saved file, smooths the series with a weighted moving average, and takes its summary
 * from the stored details object. saveToFile writes the lists as they stand, plus a details object
 * that getDetailsMap derives from smoothed copies of the altitude, heart rate and pace series.
 */
package com.eldevik.library.finish;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结束界面用的数据模型
 */

public class FinishActivityModel {
    private static final String TAG = "FinishActivityModel";
    private List<LatLng> locationList;
    private List<Double> heartrateList;
    private List<Double> altitudeList;
    private List<Double> stepFrequencyList;
    private List<Double> paceList;
    private List<KilometerListItem> kilometerList;
    private double totalDistance;
    private double totalCalorie;
    private int totalTime;
    private String planName;
    private int planPackageOrder;//对应训练计划在训练包中的顺序
    private int startTime;

    /**
     * Only the file constructor fills these figures. The live-data constructor sets only
     * averageStepFrequency and averageHeartrate, so the rest stay 0 for a model built from live
     * values.
     */
    private double averagePace;
    private double maximumPace;
    private double averageHeartrate;
    private double maximumHeartrate;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;
    private double averageStepFrequency;

    private LatLng startLatLng;

    /**
     * These top-level keys are shared by the reading constructor and saveToFile. The keys inside
     * the details object are literals repeated in the reading constructor and in getDetailsMap, so
     * the two must be kept in step.
     */
    private static final String ROUTE_LIST = "route";
    private static final String HEARTRATE_LIST = "heartrate";
    private static final String ALTITUDE_LIST = "altitude";
    private static final String PACE_LIST = "pace";
    private static final String STEP_FREQUENCY_LIST = "cadence";
    private static final String DETAILS_MAP = "details";
    private static final String KILOMETER_LIST = "fragments";
    private static final String PLAN_ORDER = "planorder";
    private static final String START_LATLNG = "startLatLng";

    /**
     * Only the file constructor sets this, so it stays null for a model built from live values.
     */
    private String fileName;

    /**
     * locationList is copied, but the other lists are kept by reference, so later changes by the
     * caller show here. locationList, stepFrequencyList and heartrateList are iterated, so they
     * must be non-null.
     */
    public FinishActivityModel(List<LatLng> locationList,
                               List<Double> heartrateList,
                               List<Double> altitudeList,
                               List<Double> stepFrequencyList,
                               List<Double> paceList,
                               List<KilometerListItem> kilometerList,
                               double totalDistance,
                               double totalCalorie,
                               int totalTime,
                               String planName,
                               int planPackageOrder,
                               int startTime,
                               LatLng startLatLng) {
        this.locationList = new ArrayList<>();
        for (LatLng location : locationList) {
            this.locationList.add(location);
        }
        this.heartrateList = heartrateList;
        this.altitudeList = altitudeList;
        this.stepFrequencyList = stepFrequencyList;
        this.paceList = paceList;
        this.kilometerList = kilometerList;
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.planName = planName;
        this.startTime = startTime;
        this.planPackageOrder = planPackageOrder;
        this.startLatLng = startLatLng;

        // The mean is taken over every sample, and an empty list leaves it 0 rather than dividing
        // by zero. For example, 160, 170 and 180 give 510 / 3 = 170.
        for (double f : stepFrequencyList) {
            averageStepFrequency += f;
        }
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency = averageStepFrequency / stepFrequencyList.size();
        }

        // The heart-rate mean follows the same rule. This constructor keeps it as computed,
        // whereas the file constructor overwrites it from the details object.
        for (double f : heartrateList) {
            averageHeartrate += f;
        }
        if (heartrateList.size() > 0) {
            averageHeartrate = averageHeartrate / heartrateList.size();
        }
    }

    /**
     * 从文件中读取数据
     */
    public FinishActivityModel(String fileName, Context context) {
        // Every list starts empty and the plan name has a default, so a section missing from the
        // file leaves an empty value rather than null.
        this.fileName = fileName;
        locationList = new ArrayList<>();
        heartrateList = new ArrayList<>();
        altitudeList = new ArrayList<>();
        stepFrequencyList = new ArrayList<>();
        paceList = new ArrayList<>();
        kilometerList = new ArrayList<>();
        planName = "自由锻炼";

        // This starts as an empty object. If the file is missing, unreadable or not JSON, each
        // lookup below throws JSONException inside its own try block and the defaults stay.
        JSONObject jsonObject = new JSONObject();
        try {
            String fileContent = FileUtils.readFile(fileName, context);
            if (fileContent != null) {
                jsonObject = new JSONObject(FileUtils.readFile(fileName, context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // Route points are stored as "lat,lng" strings, the form saveToFile writes. For
            // example, "30.5,114.3" becomes LatLng(30.5, 114.3).
            JSONArray routeList = (JSONArray) jsonObject.get(ROUTE_LIST);
            for (int i = 0; i < routeList.length(); i++) {
                String coordinate = (String) routeList.get(i);
                String[] values = coordinate.split(",");
                Double lat = Double.parseDouble(values[0]);
                Double lng = Double.parseDouble(values[1]);
                LatLng latlng = new LatLng(lat, lng);
                locationList.add(latlng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray heartRateListJSONArray = jsonObject.getJSONArray(HEARTRATE_LIST);
            for (int i = 0; i < heartRateListJSONArray.length(); i++) {
                Double heartRate = heartRateListJSONArray.getDouble(i);
                heartrateList.add(heartRate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray altitudeListJSONArray = jsonObject.getJSONArray(ALTITUDE_LIST);
            for (int i = 0; i < altitudeListJSONArray.length(); i++) {
                Double altitude = altitudeListJSONArray.getDouble(i);
                altitudeList.add(altitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray stepFrequencyListJSONArray = jsonObject.getJSONArray(STEP_FREQUENCY_LIST);
            for (int i = 0; i < stepFrequencyListJSONArray.length(); i++) {
                Double stepFrequency = stepFrequencyListJSONArray.getDouble(i);
                stepFrequencyList.add(stepFrequency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONArray paceListJSONArray = jsonObject.getJSONArray(PACE_LIST);
            for (int i = 0; i < paceListJSONArray.length(); i++) {
                Double pace = paceListJSONArray.getDouble(i);
                paceList.add(pace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Cadence is averaged before the smoothing below, so the mean uses the raw samples.
        // Average heart rate is not computed here but read from the details object further down.
        for (double f : stepFrequencyList) {
            averageStepFrequency += f;
        }
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency = averageStepFrequency / stepFrequencyList.size();
        }

        // Each series is smoothed in place, so the getters return the smoothed lists.
        smoothen(heartrateList);
        smoothen(altitudeList);
        smoothen(stepFrequencyList);
        smoothen(paceList);

        try {
            // The details fields are read in this order, and the first missing or mistyped key
            // skips all later ones. Fields read before it stay set, while later ones (for example
            // the altitudes) keep 0.
            JSONObject detailsMap = (JSONObject) jsonObject.get(DETAILS_MAP);
            planName = detailsMap.getString("planname");
            startTime = detailsMap.getInt("runstamp");
            totalCalorie = detailsMap.getDouble("heat");
            totalDistance = detailsMap.getDouble("distance");
            totalTime = detailsMap.getInt("duration");
            maximumPace = detailsMap.getDouble("pacemax");
            averageHeartrate = detailsMap.getDouble("heartrateavg");
            maximumHeartrate = detailsMap.getDouble("heartratemax");
            altitudeRaise = detailsMap.getDouble("altituderaise");
            altitudeFall = detailsMap.getDouble("altitudefall");
            maximumAltitude = detailsMap.getDouble("altitudemax");
            minimumAltitude = detailsMap.getDouble("altitudemin");
            // Average pace is recomputed here rather than read from the stored paceavg value. For
            // example, totalTime 1800 and totalDistance 5000 give 1800 / 60 / 5 = 6.0. A distance
            // at or below 0.00001 leaves it 0.
            if (totalDistance > 0.00001){
                averagePace = totalTime / 60.0 / (totalDistance / 1000.0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            // Each split object is handed to KilometerListItem as it stands. If one element fails,
            // the loop stops and the splits already added are kept.
            JSONArray kilometerListJSONArray = jsonObject.getJSONArray(KILOMETER_LIST);
            for (int i = 0; i < kilometerListJSONArray.length(); i++) {
                JSONObject kilometer = kilometerListJSONArray.getJSONObject(i);
                kilometerList.add(new KilometerListItem(kilometer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // A missing planorder key leaves planPackageOrder at 0.
            planPackageOrder = jsonObject.getInt(PLAN_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // startLatLng stays null when the key is absent, which is the case when saveToFile had
            // a null start point. It also stays null when the string has fewer than two
            // comma-separated parts.
            String startLatLngStr = jsonObject.getString(START_LATLNG);
            if (startLatLngStr != null) {
                String[] startLatLngArr = startLatLngStr.split(",");
                if (startLatLngArr != null && startLatLngArr.length >= 2)
                    startLatLng = new LatLng(Double.parseDouble(startLatLngArr[0]), Double.parseDouble(startLatLngArr[1]));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据的信号平滑处理
     *
     * @param data 接收的数据
     */
    private void smoothen(List<Double> data) {
        // This is a symmetric nine-tap window whose weights sum to 5.0, so a run of equal values
        // is unchanged. For example, nine tens give 50 / 5 = 10.
        double[] weight = {0.2, 0.4, 0.6, 0.8, 1, 0.8, 0.6, 0.4, 0.2};
        // Lists with fewer than five entries return at once. Lists with fewer than ten entries are
        // also left untouched in effect, because the loop below then has no index to visit.
        if ((data == null) || (data.size() < (weight.length / 2 + 1))) {
            return;
        }
        double sumWeight = 0;
        for (int i = 0; i < weight.length; i++) {
            sumWeight += weight[i];
        }

        // Only indices 4 through size - 6 are rewritten, so the first four and the last five
        // entries keep their raw values; size 12, for example, updates indices 4 to 6. Each window
        // reads the list as already updated, so its left half holds smoothed values.
        for (int i = weight.length / 2; i < data.size() - 1 - weight.length / 2; i++) {
            double result = 0;
            for (int j = 0; j < weight.length; j++) {
                result += weight[j] * data.get(i - weight.length / 2 + j);
            }
            data.set(i, result / sumWeight);
        }
    }

    /**
     * Writes every list as it stands, plus a freshly derived details object, to fileName through
     * FileUtils. A JSONException is only logged, and whatever was put into the object before it is
     * still written. IOException is not caught and reaches the caller.
     */
    public void saveToFile(String fileName, Context context) throws IOException {
        JSONObject resultObj = new JSONObject();
        try {
            // Each point becomes a "lat,lng" string, which the file constructor splits on the
            // comma.
            ArrayList<String> routeList = new ArrayList<>();
            for (LatLng latlng : locationList) {
                String location = "";
                location += latlng.latitude;
                location += ",";
                location += latlng.longitude;
                routeList.add(location);
            }

            Map<String, Object> detailsMap = getDetailsMap();

            // Each split goes through toHashMap and then JSONObject, so the file holds one JSON
            // object per split, the form the reading constructor passes to KilometerListItem.
            List<Map<String, Object>> kilometerMapList = new ArrayList<>();
            for (int i = 0; i < kilometerList.size(); i++) {
                kilometerMapList.add(kilometerList.get(i).toHashMap());
            }
            List<JSONObject> kilometerMapListJSONArrayList = new ArrayList<>();
            for (Map<String, Object> map : kilometerMapList) {
                kilometerMapListJSONArrayList.add(new JSONObject(map));
            }

            resultObj.put(ROUTE_LIST, new JSONArray(routeList));
            resultObj.put(DETAILS_MAP, new JSONObject(detailsMap));
            resultObj.put(PACE_LIST, new JSONArray(paceList));
            resultObj.put(HEARTRATE_LIST, new JSONArray(heartrateList));
            resultObj.put(ALTITUDE_LIST, new JSONArray(altitudeList));
            resultObj.put(STEP_FREQUENCY_LIST, new JSONArray(stepFrequencyList));
            resultObj.put(KILOMETER_LIST, new JSONArray(kilometerMapListJSONArrayList));
            resultObj.put(PLAN_ORDER, planPackageOrder);
            // The start point is written only when it is known, so a saved file may lack this key.
            if (startLatLng != null) {
                resultObj.put(START_LATLNG,
                        startLatLng.latitude + "," + startLatLng.longitude);
            }
        } catch (JSONException e) {
            AppLog.i(TAG, "JSONException :" + e);
            e.printStackTrace();
        }
        FileUtils.saveToFile(resultObj.toString(), fileName, context);
    }

    /**
     * 由平滑后的数据计算详情(海拔、心率、配速等)
     */
    private Map<String, Object> getDetailsMap() {
        // Smoothing works on copies, so the model's own lists are not changed. For a model loaded
        // from a file, those lists were already smoothed on load, so this is a second pass.
        List<Double> tempAltitudeList = new ArrayList<>(altitudeList);
        List<Double> tempHeartrateList = new ArrayList<>(heartrateList);
        List<Double> tempPaceList = new ArrayList<>(paceList);

        smoothen(tempAltitudeList);
        smoothen(tempHeartrateList);
        smoothen(tempPaceList);

        double altiMin = 0;
        double altiMax = 0;
        double altiFall = 0;
        double altiRaise = 0;
        // Finds the minimum, maximum, and total climb and descent over the smoothed altitudes. The
        // first step compares the first sample with itself and adds nothing. For example, 10, 12,
        // 11, 15 give min 10, max 15, raise 6 and fall 1.
        if (tempAltitudeList != null && tempAltitudeList.size() > 0) {
            altiMin = tempAltitudeList.get(0);
            altiMax = tempAltitudeList.get(0);
            double lastAlti = tempAltitudeList.get(0);
            for (double alti : tempAltitudeList) {
                if (alti < altiMin) altiMin = alti;
                if (alti > altiMax) altiMax = alti;
                if (lastAlti < alti) {
                    altiRaise += (alti - lastAlti);
                }
                if (lastAlti > alti) {
                    altiFall += (lastAlti - alti);
                }
                lastAlti = alti;
            }
        }

        // An empty series reports 0 for both the maximum and the average.
        double heartrateMax = 0;
        double heartrateAvg = 0;
        if (tempHeartrateList != null && tempHeartrateList.size() > 0) {
            heartrateMax = tempHeartrateList.get(0);
            double aggr = 0;
            for (double heartRate : tempHeartrateList) {
                aggr += heartRate;
                if (heartRate > heartrateMax) heartrateMax = heartRate;
            }
            heartrateAvg = aggr / tempHeartrateList.size();
        }

        double maxPace = 0; //最大配速是最快的配速,配速越少,说明配速越快
        double avgPace = 0;
        // The fastest pace is the smallest value above 0.0001, so zero samples are skipped. The
        // search is seeded with the first positive value, or with the first sample if none is
        // positive. For example, 0, 6.5, 5.8, 0 give pacemax 5.8, while paceavg counts the zeros:
        // 12.3 / 4 = 3.075.
        if (tempPaceList != null && tempPaceList.size() > 0) {
            maxPace = tempPaceList.get(0);
            for (double pace : tempPaceList) {
                if (pace > 0.0001) {
                    maxPace = pace;
                    break;
                }
            }
            double aggr = 0;
            for (double pace : tempPaceList) {
                aggr += pace;
                if (pace < maxPace && pace > 0.0001) maxPace = pace;
            }
            avgPace = aggr / tempPaceList.size();
        }

        // These keys match those the file constructor reads, except paceavg, which that
        // constructor ignores because it recomputes averagePace.
        Map<String, Object> detailsMap = new HashMap<>();
        detailsMap.put("runstamp", startTime);
        detailsMap.put("altitudemin", altiMin);
        detailsMap.put("altitudemax", altiMax);
        detailsMap.put("altitudefall", altiFall);
        detailsMap.put("altituderaise", altiRaise);
        detailsMap.put("heartratemax", heartrateMax);
        detailsMap.put("paceavg", avgPace);
        detailsMap.put("pacemax", maxPace);
        detailsMap.put("heat", totalCalorie);
        detailsMap.put("distance", totalDistance);
        detailsMap.put("duration", totalTime);
        detailsMap.put("heartrateavg", heartrateAvg);
        detailsMap.put("planname", planName);

        tempAltitudeList.clear();
        tempHeartrateList.clear();
        tempPaceList.clear();
        return detailsMap;
    }

    /**
     * The getters return the model's own lists, so a caller that modifies one changes what
     * saveToFile later writes.
     */
    public List<LatLng> getLocationList() {
        return locationList;
    }

    public List<Double> getHeartrateList() {
        return heartrateList;
    }

    public List<Double> getAltitudeList() {
        return altitudeList;
    }

    public List<Double> getStepFrequencyList() {
        return stepFrequencyList;
    }

    public List<Double> getPaceList() {
        return paceList;
    }

    public List<KilometerListItem> getKilometerList() {
        return kilometerList;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalCalorie() {
        return totalCalorie;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public String getPlanName() {
        return planName;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * This returns 0 for a model built from live data, because only the file constructor sets it;
     * the same holds for maximum pace, maximum heart rate and the altitude figures.
     */
    public double getAveragePace() {
        return averagePace;
    }

    public double getMaximumPace() {
        return maximumPace;
    }

    public double getAverageHeartrate() {
        return averageHeartrate;
    }

    public double getMaximumHeartrate() {
        return maximumHeartrate;
    }

    public double getAltitudeRaise() {
        return altitudeRaise;
    }

    public double getAltitudeFall() {
        return altitudeFall;
    }

    public double getMaximumAltitude() {
        return maximumAltitude;
    }

    public double getMinimumAltitude() {
        return minimumAltitude;
    }

    public double getAverageStepFrequency() {
        return averageStepFrequency;
    }

    public String getFileName() {
        return fileName;
    }

    public int getPlanPackageOrder() {
        return planPackageOrder;
    }

    public LatLng getStartLatLng() {
        return startLatLng;
    }
}
