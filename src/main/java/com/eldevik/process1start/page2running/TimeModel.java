/*
 * Tracks a running workout's timeline: a caller passes updateTimeInfo the elapsed second count
 * with the current location and sensor readings. Every 10 seconds the model saves those readings
 * into whole-session and current-kilometer lists, and it recomputes speed from the distance
 * between saved positions. finishCurrentAction and finishCurrentKilometer mark boundaries by
 * recording the current second count as the new start, and the kilometer call also empties the
 * per-kilometer lists. getInstruction and getMonitoringInstruction turn the plan's ActionTarget
 * and the latest samples into spoken-style text, and boolean flags make each message come out once
 * until its state resets.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.sdk.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeModel  {

    /**
     * Set by getInstruction on the first call for an action and cleared by finishCurrentAction, so
     * announcement text is produced once per action.
     */
    private boolean currentActionStarted;
    /**
     * Becomes true after the first action announcement and is never cleared here, so it chooses
     * between the opening prefix and the follow-up prefix.
     */
    private boolean currentPackageStarted;
    public int finishTime;

    /**
     * These flags alternate: a low-speed warning sets the first and clears the second, and the
     * recovery message does the reverse, so a message can repeat only after the other one has been
     * given.
     */
    private boolean hasSpokenLowSpeed = false;
    private boolean hasSpokenNormalSpeed = false;

    // 行走数据
    private double currentSpeed; // 每10秒更新一次
    
    //每10秒保存的数据
	private List<Double> heartrateList;
	private List<Double> altitudeList;
    private List<Double> stepFrequencyList;
    private List<Double> speedList;
    
    // 时间相关
    private int startTime = 0;
    private int currentActionStartSecondCount;
    private int currentKilometerStartSecondCount;
    private int currentSecondCount;

    private List<Double> currentKilometerStepFrequencyList; // 当前这公里所有的步频
    private List<Double> currentKilometerHeartrateList;    // 当前这公里所有的心率

    private LatLng lastSpeedCalculationLocation; // 上次计算时刻的位置

    private static final int SAVE_DATA_TIME_INTERVAL = 10;   // 每隔多少秒保存一次数据
    private static final int SPEED_CALCULATION_TIME_INTERVAL = 10; // 每隔多少秒算一次速度

    /**
     * Counts getMonitoringInstruction calls made while below the speed limit; it resets only when
     * the warning is produced.
     */
    private int lowSpeedSecondCount;

    public TimeModel(){
    	setHeartRateList(new ArrayList<>());
        altitudeList = new ArrayList<>();
        stepFrequencyList = new ArrayList<>();
        speedList = new ArrayList<>();
        currentKilometerStepFrequencyList = new ArrayList<>();
        currentKilometerHeartrateList = new ArrayList<>();
        
        // Epoch seconds at construction, truncated to int.
        startTime = (int) (System.currentTimeMillis() / 1000);
        currentActionStartSecondCount = 0; 		// 当前动作开始时刻（单位为秒）
        currentKilometerStartSecondCount = 0; 	// 当前公里开始时刻

        currentSecondCount = 0;
    }

    public void updateTimeInfo(LatLng newLocation, double heartRate, double speed, double altitude, double stepFrequency, int currentSecondCount) {
        this.currentSecondCount = currentSecondCount;
        // Sampling fires when the count is a multiple of 10, including second 0, so a count passed
        // in twice appends duplicate samples.
        if (currentSecondCount % SAVE_DATA_TIME_INTERVAL == 0){
        	heartrateList.add(heartRate);
            altitudeList.add(altitude);
            stepFrequencyList.add(stepFrequency);
            speedList.add(speed);
        	
            currentKilometerStepFrequencyList.add(stepFrequency);
            currentKilometerHeartrateList.add(heartRate);
        }

        if (currentSecondCount % SPEED_CALCULATION_TIME_INTERVAL == 0) {
	        // calculateLineDistance gives meters, and dividing by 1000 gives km; the 10-second
	        // interval is 10/3600 hours, so 30 m between samples gives 0.03 / 0.002778 = 10.8
	        // km/h. If either location is null, the previous speed is kept.
	        if (lastSpeedCalculationLocation != null && newLocation != null)
	        	currentSpeed = (AMapUtils.calculateLineDistance(lastSpeedCalculationLocation, newLocation) / 1000.0) / (SPEED_CALCULATION_TIME_INTERVAL / 3600.0);
	        // Stored even when null, so after a null fix or pause() the next sample only records a
	        // position and computes no speed.
	        lastSpeedCalculationLocation = newLocation;
        }
    }

    public boolean isCurrentActionFinished(ActionTarget actionTargetInstance) {
        int duration = actionTargetInstance.getDuration();
        if (duration > 0) {
            // The comparison is strict: with a duration of 60 and the action started at second 0,
            // the action counts as finished from second 61. A duration of zero or less never
            // finishes by time.
            if (currentSecondCount - currentActionStartSecondCount > duration)
                return true;
        }
        return false;
    }
    
    public double getCurrentKilometerStepFrequency() {
    	double stepFrequency = 0;
    	if (currentKilometerStepFrequencyList != null && currentKilometerStepFrequencyList.size() != 0) {
        	for (double value : currentKilometerStepFrequencyList) {
        		stepFrequency += value;
        	}
        	// The average is truncated to a whole number but returned as a double; an empty list
        	// yields 0.
        	stepFrequency = (int)(stepFrequency / currentKilometerStepFrequencyList.size());
    	}

    	return stepFrequency;
    }
    
    public int getCurrentKilometerHeartrate() {
    	int heartrate = 0;
    	if (currentKilometerHeartrateList != null && currentKilometerHeartrateList.size() != 0) {
    		double sum = 0;
        	for (double value : currentKilometerHeartrateList) {
        		sum += value;
        	}
        	heartrate = (int)(sum / currentKilometerHeartrateList.size());
    	}

    	return heartrate;
    }

    /**
     * The lists are cleared so the per-kilometer averages cover only the new kilometer.
     */
    public void finishCurrentKilometer() {
    	currentKilometerStartSecondCount = currentSecondCount;
        
    	currentKilometerStepFrequencyList.clear();
    	currentKilometerHeartrateList.clear();
    }

    public void finishCurrentAction() {
        // Clearing the flag lets the next getInstruction call announce the following action.
        currentActionStartSecondCount = currentSecondCount;
        currentActionStarted = false;
    }

    public String getInstruction(ActionTarget actionTarget, int planId) {
        String instruction = "";
        // Later calls for the same action return an empty string.
        if (!currentActionStarted) {
            currentActionStarted = true;
            
            // For plan ids 0 and -1 no text is built, but the action is still marked as started.
            if (planId == 0) {

            } else if (planId == -1) {

            } else {
	            int actionType = actionTarget.getActionType();

	            int distance = actionTarget.getDistance();
	            int duration = actionTarget.getDuration();

	            if (!currentPackageStarted) {
	                instruction += "首先，";
	                currentPackageStarted = true;
	            } else {
	                instruction += "接下来，";
	            }
	
	            // Types outside 1 to 7 add no activity word, which leaves only the prefix and the
	            // target.
	            switch (actionType) {
	            case 1: {
	                instruction += "走路";
	                break;
	            }
	            case 2: {
	                instruction += "跑步";
	                break;
	            }
	            case 3: {
	                instruction += "快走";
	                break;
	            }
	            case 4: {
	                instruction += "休息";
	                break;
	            }
	            case 5: {
	                instruction += "加速跑";
	                break;
	            }
	            case 6: {
	                instruction += "慢跑";
	                break;
	            }
	            case 7: {
	            	instruction += "快跑";
	            	break;
	            }
	            }
	
	            // Distance wins over duration when both are set. Duration is in seconds and is
	            // integer-divided to minutes, so 90 becomes 1.
	            if (distance != ActionTarget.UNDEFINED)
	                instruction += String.format("%s米", NumberUtils.intToString(distance));
	            else if (duration != ActionTarget.UNDEFINED)
	                instruction += String.format("%s分钟", NumberUtils.intToString(duration / 60));
            }
        }

        return instruction;
    }
    
    public String getMonitoringInstruction(ActionTarget actionTarget) {
        String instruction = "";
        double currentSpeed = 0;
        // Reads the latest saved speed sample that the caller passed in, not the currentSpeed
        // field computed from locations.
        if (speedList.size() > 0)
        	currentSpeed = speedList.get(speedList.size() - 1);

        int speedLowerLimit = actionTarget.getSpeedLowerLimit();

        // The warning needs three calls below the limit before it fires, and the counter carries
        // over between calls.
        if (speedLowerLimit != ActionTarget.UNDEFINED && currentSpeed < speedLowerLimit && hasSpokenLowSpeed == false) {
            lowSpeedSecondCount += 1;
            if (lowSpeedSecondCount >= 3) {
            	instruction += String.format("当前时速为%s公里每小时，目标速度%s公里每小时，加油", NumberUtils.doubleToString(currentSpeed), NumberUtils.intToString(speedLowerLimit));
            	hasSpokenLowSpeed = true;
            	hasSpokenNormalSpeed = false;
            	lowSpeedSecondCount = 0;
            }
        } else if (speedLowerLimit != ActionTarget.UNDEFINED && currentSpeed > speedLowerLimit && hasSpokenLowSpeed == true && hasSpokenNormalSpeed == false) {
            // Only reached after a warning and with speed strictly above the limit; a speed equal
            // to the limit triggers neither message.
            instruction += String.format("当前时速为%s公里每小时，很好，请继续保持", NumberUtils.doubleToString(currentSpeed));
            hasSpokenNormalSpeed = true;
            hasSpokenLowSpeed = false;
        }

        return instruction;
    }

    public void pause() {
        // Dropping the last position means the first sample after a pause only records a fix, so
        // distance covered while paused does not count toward speed.
        lastSpeedCalculationLocation = null;
    }

    public void resume() {

    }
    
     public double getCurrentSpeed() {
        return currentSpeed;
    }

    /**
     * These getters return the live lists, so changes made through them affect the later averages.
     */
    public List<Double> getHeartRateList() {
        return heartrateList;
    }

    public void setHeartRateList(List<Double> heartrateList) {
        this.heartrateList = heartrateList;
    }

    public int getStartTime() {
        return startTime;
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

    public int getCurrentKilometerStartSecondCount() {
        return currentKilometerStartSecondCount;
    }

    public int getAverageStepFrequency() {
    	int stepFrequency = 0;
    	if (stepFrequencyList != null && stepFrequencyList.size() != 0) {
    		double sum = 0;
        	for (double value : stepFrequencyList) {
        		sum += value;
        	}
        	// Averages all session step-frequency samples, truncated to int; returns 0 when there
        	// are none.
        	stepFrequency = (int)(sum / stepFrequencyList.size());
    	}
    	return stepFrequency;
    }
}
