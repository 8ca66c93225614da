/*
 * Holds the data of one finished activity and moves it between memory and a JSON file. One
 * constructor takes the live lists collected during the activity, turning each location into a
 * LatLng and averaging cadence and heart rate. The other reads a file through FileUtils, smooths
 * the loaded series with smoothen and takes summary figures from its details object. saveToFile
 * writes the same keys the file constructor reads, building the details object with getDetailsMap
 * from smoothed copies of the lists. Getters expose the fields, including the lists themselves.
 */
package com.eldevik.process1start.page3finish;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.eldevik.bike.BikeLog;
import com.eldevik.process1start.page2running.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinishActivityModel {
    private static final String TAG = "FinishActivityModel";

    /**
     * Top-level keys of the saved JSON object; saveToFile writes each one and the file constructor
     * reads each one back.
     */
    private static final String ROUTE_LIST = "route";
    private static final String DETAILS_MAP = "details";
    private static final String SPEED_LIST = "pace";
    private static final String HEARTRATE_LIST = "heartrate";
    private static final String ALTITUDE_LIST = "altitude";
    private static final String STEP_FREQUENCY_LIST = "cadence";
    private static final String KILOMETER_LIST = "fragments";
    private static final String PLAN_ORDER = "planorder";

    private String fileName;
    /**
     * Route points as latitude/longitude pairs, saved as one "lat,lng" string per point.
     */
    private List<LatLng> locationList;
    private List<Double> heartrateList;
    private List<Double> altitudeList;
    private List<Double> stepFrequencyList;
    private List<Double> speedList;
    private List<KilometerListItem> kilometerList;
    private double totalDistance;
    private double totalCalorie;
    private int totalTime;
    private String planName;

    /**
     * Of the fields below, the live-data constructor sets only startTime, planPackageOrder,
     * averageHeartrate and averageStepFrequency; the rest stay 0 unless read from a file's details
     * object.
     */
    private int startTime;
    private double averageSpeed;
    private double maximumSpeed;
    private double averageHeartrate;
    private double maximumHeartrate;
    private double altitudeRaise;
    private double altitudeFall;
    private double maximumAltitude;
    private double minimumAltitude;
    private double averageStepFrequency;
    private int planPackageOrder;

    /**
     * Builds the model from live data and leaves fileName null. The double lists and kilometerList
     * are stored as given, not copied, so later changes by the caller show up here and in
     * saveToFile. locationList, stepFrequencyList and heartrateList must not be null because they
     * are iterated here.
     */
    public FinishActivityModel(List<AMapLocation> locationList,
                               List<Double> heartrateList, List<Double> altitudeList,
                               List<Double> stepFrequencyList, List<Double> speedList,
                               List<KilometerListItem> kilometerList,
                               double totalDistance, double totalCalorie,
                               int totalTime, String planName, int planPackageOrder, int startTime) {

        // Only latitude and longitude are kept from each AMapLocation.
        this.locationList = new ArrayList<LatLng>();
        for (AMapLocation location : locationList) {
            LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
            this.locationList.add(latlng);
        }

        this.heartrateList = heartrateList;
        this.altitudeList = altitudeList;
        this.stepFrequencyList = stepFrequencyList;
        this.speedList = speedList;
        this.kilometerList = kilometerList;
        this.totalDistance = totalDistance;
        this.totalCalorie = totalCalorie;
        this.totalTime = totalTime;
        this.planName = planName;
        this.startTime = startTime;
        this.planPackageOrder = planPackageOrder;

        // Arithmetic mean, e.g. cadence 170 and 180 gives 175; an empty list leaves it 0 instead
        // of dividing by zero.
        for (double stepFrequency : stepFrequencyList) {
            averageStepFrequency += stepFrequency;
        }
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency /= stepFrequencyList.size();
        }

        for (double heartrate : heartrateList) {
            averageHeartrate += heartrate;
        }
        if (heartrateList.size() > 0) {
            averageHeartrate /= heartrateList.size();
        }
    }

    /**
     * Rebuilds a model from a file written by saveToFile. Each section sits in its own try block,
     * so a missing key or wrong JSON type only leaves that part empty or at 0 and the rest still
     * loads.
     */
    public FinishActivityModel(String fileName, Context context) {
        //新建变量
        this.fileName = fileName;
        locationList = new ArrayList<LatLng>();
        heartrateList = new ArrayList<Double>();
        altitudeList = new ArrayList<Double>();
        stepFrequencyList = new ArrayList<Double>();
        speedList = new ArrayList<Double>();
        kilometerList = new ArrayList<KilometerListItem>();

        //读取json文件
        JSONObject jsonObject = new JSONObject();
        try {
            String fileContent = FileUtils.readFile(fileName, context);
            if(fileContent != null) {
                jsonObject = new JSONObject(FileUtils.readFile(fileName, context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //读取路线
        try {
            // Each entry is a "lat,lng" string as written by saveToFile, e.g. "30.5,114.3" gives
            // LatLng(30.5, 114.3).
            JSONArray routeList = (JSONArray)jsonObject.get(ROUTE_LIST);
            for (int i = 0; i < routeList.length(); i++) {
                String coordinate = (String)routeList.get(i);
                String[] values = coordinate.split(",");
                Double lat = Double.parseDouble(values[0]);
                Double lng = Double.parseDouble(values[1]);
                LatLng latlng = new LatLng(lat, lng);
                locationList.add(latlng);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //读取心跳
        try {
            JSONArray heartRateListJSONArray = jsonObject.getJSONArray(HEARTRATE_LIST);
            for (int i = 0; i < heartRateListJSONArray.length(); i++) {
                Double heartRate = heartRateListJSONArray.getDouble(i);

                heartrateList.add(heartRate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loaded series are smoothed right away, so the getters and graphs see smoothed
        // values, and a later saveToFile writes these smoothed lists.
        smoothen(heartrateList);

        //读取高度
        try {
            JSONArray altitudeListJSONArray = jsonObject.getJSONArray(ALTITUDE_LIST);
            for (int i = 0; i < altitudeListJSONArray.length(); i++) {
                Double altitude = altitudeListJSONArray.getDouble(i);

                altitudeList.add(altitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smoothen(altitudeList);

        //读取频率
        try {
            JSONArray stepFrequencyListJSONArray = jsonObject.getJSONArray(STEP_FREQUENCY_LIST);
            for (int i = 0; i < stepFrequencyListJSONArray.length(); i++) {
                Double stepFrequency = stepFrequencyListJSONArray.getDouble(i);

                stepFrequencyList.add(stepFrequency);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smoothen(stepFrequencyList);

        //读取速度
        try {
            JSONArray speedListJSONArray = jsonObject.getJSONArray(SPEED_LIST);
            for (int i = 0; i < speedListJSONArray.length(); i++) {
                Double speed = speedListJSONArray.getDouble(i);

                speedList.add(speed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smoothen(speedList);

        //细节
        try {
            // Fields are assigned in order, so if a key is missing, the fields before it keep
            // their read values and the rest stay at defaults. Average heart rate comes from here
            // rather than from the list, unlike the live constructor.
            JSONObject detailsMap = (JSONObject)jsonObject.get(DETAILS_MAP);

            planName = detailsMap.getString("planname");
            startTime = detailsMap.getInt("runstamp");
            totalCalorie = detailsMap.getDouble("heat");
            totalDistance = detailsMap.getDouble("distance");
            totalTime = detailsMap.getInt("duration");
            maximumSpeed = detailsMap.getDouble("pacemax");
            averageHeartrate = detailsMap.getDouble("heartrateavg");
            maximumHeartrate = detailsMap.getDouble("heartratemax");
            altitudeRaise = detailsMap.getDouble("altituderaise");
            altitudeFall = detailsMap.getDouble("altitudefall");
            maximumAltitude = detailsMap.getDouble("altitudemax");
            minimumAltitude = detailsMap.getDouble("altitudemin");

            // Average speed is derived, not stored: distance divided by 1000 over time divided by
            // 3600, e.g. 5000 and 1800 give 5 / 0.5 = 10. A near-zero distance leaves it 0.
            if (totalDistance > 0.00001) {
                averageSpeed = (totalDistance / 1000) / ((double)totalTime / 3600);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        //读取公里
        try {
            JSONArray kilometerListJSONArray = jsonObject.getJSONArray(KILOMETER_LIST);
            for (int i = 0; i < kilometerListJSONArray.length(); i++) {
                JSONObject kilometer = kilometerListJSONArray.getJSONObject(i);
                kilometerList.add(new KilometerListItem(kilometer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //读取计划序号
        try {
            // Plan order sits at the top level, outside the details object.
            planPackageOrder = jsonObject.getInt(PLAN_ORDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Average cadence is never stored in the file, so it is recomputed here from the smoothed
        // cadence list.
        for (double stepFrequency : stepFrequencyList) {
            averageStepFrequency += stepFrequency;
        }
        if (stepFrequencyList.size() > 0) {
            averageStepFrequency /= stepFrequencyList.size();
        }
    }

    /**
     * Smooths a series in place with a 9-point triangular weighted average whose weights sum to
     * 5.0. Only indices 4 through size-6 are rewritten, so lists shorter than 10 come back
     * unchanged and the first four and last five values are never altered. Because each result is
     * written back before the next window is read, later windows include already smoothed earlier
     * values. Example: a window of all zeros except 10 at its centre gives 10 × 1.0 / 5 = 2.
     */
    private void smoothen(List<Double> list) {
        double[] weight = {0.2, 0.4, 0.6, 0.8, 1.0, 0.8, 0.6, 0.4, 0.2};
        if (list == null || list.size() < weight.length / 2 + 1) {
            return;
        }
        double sumWeight = 0;
        for (int j = 0; j < weight.length; j++) {
            sumWeight += weight[j];
        }
        for (int i = weight.length / 2; i < list.size() - 1 - weight.length / 2; i++) {
            double result = 0;
            for (int j = 0; j < weight.length; j++) {
                result += weight[j] * list.get(i - weight.length / 2 + j);
            }
            list.set(i, result / sumWeight);
        }
    }

    /**
     * Writes the model as one JSON object through FileUtils.saveToFile. A JSONException while
     * building is logged and whatever the object holds by then is still saved, so the file can
     * lack some or all keys.
     */
    public void saveToFile(String fileName, Context context)  throws IOException{
        JSONObject resultObj = new JSONObject();
        try {
            ArrayList<String> routeList = new ArrayList<>();
            // Latitude and longitude are joined with a comma, the format the file constructor
            // splits on.
            for (LatLng latlng : locationList) {
                String location = "";
                location += latlng.latitude;
                location += ",";
                location += latlng.longitude;
                routeList.add(location);
            }

            Map<String, Object> detailsMap = getDetailsMap();

            // Each kilometer item goes through its toHashMap into a JSON object.
            List<JSONObject> kilometerMapList = new ArrayList<JSONObject>();
            for (int i = 0; i < kilometerList.size(); i++) {
                Map<String, Object> item = kilometerList.get(i).toHashMap();
                kilometerMapList.add(new JSONObject(item));
            }

            resultObj.put(ROUTE_LIST, new JSONArray(routeList));
            resultObj.put(DETAILS_MAP, new JSONObject(detailsMap));
            resultObj.put(SPEED_LIST, new JSONArray(speedList));
            resultObj.put(HEARTRATE_LIST, new JSONArray(heartrateList));
            resultObj.put(ALTITUDE_LIST, new JSONArray(altitudeList));
            resultObj.put(STEP_FREQUENCY_LIST, new JSONArray(stepFrequencyList));
            resultObj.put(KILOMETER_LIST, new JSONArray(kilometerMapList));
            resultObj.put(PLAN_ORDER, planPackageOrder);
        } catch (JSONException e) {
            BikeLog.i(TAG, "JSONException :" + e);
            e.printStackTrace();
        }
        FileUtils.saveToFile(resultObj.toString(), fileName, context);
    }

    /**
     * Computes the summary written under the details key from smoothed copies of the altitude,
     * heart rate and speed lists, so the model's own lists are not changed. Empty lists leave the
     * matching figures at 0. Cadence is not included; the file constructor recomputes it from the
     * list. paceavg holds the mean of the speed list, while the file constructor derives average
     * speed from distance and duration instead.
     */
    private Map<String, Object> getDetailsMap() {
        List<Double> tempAltitudeList = new ArrayList<>(altitudeList);
        List<Double> tempHeartrateList = new ArrayList<>(heartrateList);
        List<Double> tempSpeedList = new ArrayList<>(speedList);

        smoothen(tempAltitudeList);
        smoothen(tempHeartrateList);
        smoothen(tempSpeedList);

        double altitudeMin = 0;
        double altitudeMax = 0;
        double altitudeFall = 0;
        double altitudeRaise = 0;

        if (tempAltitudeList != null && tempAltitudeList.size() > 0) {
            altitudeMin = tempAltitudeList.get(0);
            altitudeMax = tempAltitudeList.get(0);

            double lastAltitude = tempAltitudeList.get(0);

            // Rise and fall add up every step between neighbours, e.g. 10, 12, 11 gives rise 2,
            // fall 1, min 10, max 12; the first element is compared with itself and adds nothing.
            for (double altitude : tempAltitudeList) {
                if(altitude < altitudeMin) {
                    altitudeMin = altitude;
                }
                if(altitude > altitudeMax) {
                    altitudeMax = altitude;
                }

                if(lastAltitude < altitude) {
                    altitudeRaise += altitude - lastAltitude;
                }
                if(lastAltitude > altitude) {
                    altitudeFall += lastAltitude - altitude;
                }

                lastAltitude = altitude;
            }
        }

        double heartrateMax = 0;
        double heartrateAvg = 0;
        if (tempHeartrateList != null && tempHeartrateList.size() > 0) {
            heartrateMax = tempHeartrateList.get(0);
            double heartrateSum = 0;
            for (double heartrate : tempHeartrateList) {
                heartrateSum += heartrate;
                if (heartrate > heartrateMax) {
                    heartrateMax = heartrate;
                }
            }
            heartrateAvg = heartrateSum / tempHeartrateList.size();
        }

        double speedMax = 0;
        double speedAvg = 0;
        if (tempSpeedList != null && tempSpeedList.size() > 0) {
            speedMax = tempSpeedList.get(0);
            double speedSum = 0;
            for (double speed : tempSpeedList) {
                speedSum += speed;
                if (speed > speedMax) {
                    speedMax = speed;
                }
            }
            speedAvg = speedSum / tempSpeedList.size();
        }

        // These keys must match those the file constructor reads from the details object, which
        // restores the maximum and altitude getters from them.
        Map<String, Object> detailsMap = new HashMap<String, Object>();

        detailsMap.put("runstamp", startTime);
        detailsMap.put("altitudemin", altitudeMin);
        detailsMap.put("altitudemax", altitudeMax);
        detailsMap.put("altitudefall", altitudeFall);
        detailsMap.put("altituderaise", altitudeRaise);
        detailsMap.put("heartratemax", heartrateMax);
        detailsMap.put("paceavg", speedAvg);
        detailsMap.put("pacemax", speedMax);
        detailsMap.put("heat", totalCalorie);
        detailsMap.put("distance", totalDistance);
        detailsMap.put("duration", totalTime);
        detailsMap.put("heartrateavg", heartrateAvg);
        detailsMap.put("planname", planName);

        tempAltitudeList.clear();
        tempHeartrateList.clear();
        tempSpeedList.clear();
        return detailsMap;
    }

    /**
     * Returns the internal list, so changes by the caller alter what saveToFile writes.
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

    public List<Double> getSpeedList() {
        return speedList;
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
     * Set only by the file constructor; 0 for a model built from live data.
     */
    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    /**
     * From the heart rate list for live data, or from the stored heartrateavg for a loaded file.
     */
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

    /**
     * Always the mean of the cadence list held by the model, which is smoothed when loaded from a
     * file.
     */
    public double getAverageStepFrequency() {
        return averageStepFrequency;
    }

    /**
     * Null for a model built from live data.
     */
    public String getFileName() {
        return fileName;
    }

    public int getPlanPackageOrder() {
        return planPackageOrder;
    }
}
