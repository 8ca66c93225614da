/*
 * Accumulates a ride's GPS track and derives distance, calorie and per-kilometre records from it.
 * insertLocation appends each fix and adds the new segment's length to the running total and to
 * the current action's counters. It raises a flag when the total crosses a whole kilometre. The
 * caller then reads getKilometerInstruction and calls finishCurrentKilometer, which records the
 * split and clears the flag. finishCurrentAction resets only the per-action counters, and while
 * paused, points are still stored but their segments count as zero distance.
 */
package com.eldevik.process1start.page2running;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationModel {
	private boolean isPaused=false;
	private List<LatLng> locationList;//移动轨迹点
	private double totalDistance;//总运动距离
	/**
	 * Distance and calorie since the last finishCurrentAction, compared against an ActionTarget by
	 * isCurrentActionFinished.
	 */
	private double currentActionDistance;
	private double currentActionCalorie;
	/**
	 * Set by insertLocation when a kilometre is crossed and cleared only by
	 * finishCurrentKilometer.
	 */
	private boolean currentKilometerFinished;
	private List<KilometerListItem> kilometerList;
	private int weight;
	private double currentAltitude;
	/**
	 * Initialize LocationModel
	 * 		without Loading local file
	 */
	public LocationModel(int weight){
		locationList=new ArrayList<LatLng>();
		totalDistance=0;
		currentActionDistance=0;
		kilometerList=new ArrayList<KilometerListItem>();
		currentAltitude=0;
		currentActionCalorie=0;
		this.weight = weight;
		currentKilometerFinished = false;
	}
	public void insertLocation(AMapLocation location){
		// The point is stored even while paused, so the first segment after resuming is measured
		// from the last paused position rather than spanning the whole pause.
		locationList.add(new LatLng(location.getLatitude(),location.getLongitude()));
		currentAltitude = location.getAltitude();
		if(locationList.size()>=2){
			LatLng startPoint=locationList.get(locationList.size()-2);
			LatLng endPoint=locationList.get(locationList.size()-1);
			double newDistance=AMapUtils.calculateLineDistance(startPoint, endPoint);
			if(isPaused)
				newDistance = 0;
			// Whole-kilometre counts before and after the segment are compared: with 990 m so far
			// and a 15 m segment, 1005/1000 = 1 exceeds 990/1000 = 0, so the flag is set.
			if((int)(totalDistance+newDistance)/1000>(int)(totalDistance)/1000){
				currentKilometerFinished = true;
			}
			totalDistance+=newDistance;
			currentActionDistance+=newDistance;
			// Calorie grows linearly with weight and distance; getTotalCalorie applies the same
			// factor to totalDistance, so the per-action sums add up to it.
			currentActionCalorie+=weight*newDistance*0.4265;
		}
	}
	/**
	 * An action ends when whichever defined target, distance or calorie, is reached first; with
	 * both UNDEFINED it never ends.
	 */
	public boolean isCurrentActionFinished(ActionTarget actionTarget) {
		if(actionTarget.getDistance()!=ActionTarget.UNDEFINED&&currentActionDistance>=actionTarget.getDistance())
			return true;
		if(actionTarget.getCalorie()!=ActionTarget.UNDEFINED&&currentActionCalorie>=actionTarget.getCalorie())
			return true;
		return false;
	}
	public boolean isCurrentKilometerFinished(){
		return currentKilometerFinished;
	}
	public void finishCurrentKilometer(int currentKilometerDuration, int currentKilometerAverageHeartrate){
		KilometerListItem kilometerItem=new KilometerListItem();
		// Minutes per kilometre: a 300 s kilometre stores 5.0.
		kilometerItem.averagePace=currentKilometerDuration/60.0;
		kilometerItem.duration=currentKilometerDuration;
		// 1-based position of this split in the list.
		kilometerItem.index=kilometerList.size()+1;
		kilometerItem.averageHeartrate=currentKilometerAverageHeartrate;
		kilometerList.add(kilometerItem);
		currentKilometerFinished = false;
	}
	public void finishCurrentAction(){
		currentActionDistance = 0;
		currentActionCalorie = 0;
	}
	public double getCurrentAltitude() {
		return currentAltitude;
	}
	public void setCurrentAltitude(double currentAltitude) {
		this.currentAltitude = currentAltitude;
	}
	/**
	 * Returns an empty string unless a kilometre was just crossed. The completed count is the list
	 * size plus one, so this must be read before finishCurrentKilometer adds the split.
	 */
	public String getKilometerInstruction(ActionTarget actionTarget, int currentKilometerduration, double currentKilometerStfrequency, int duration){
		StringBuilder sb = new StringBuilder("");
		if(currentKilometerFinished){
			sb.append(String.format("当前已完成%s公里，", NumberUtils.intToString(kilometerList.size()+1)));
			sb.append(String.format("本公里用时%s分钟%s秒", NumberUtils.intToString(currentKilometerduration/60), NumberUtils.intToString(currentKilometerduration%60)));
			sb.append(String.format("本公里平均踏频为%s，", NumberUtils.intToString((int)currentKilometerStfrequency)));
			// duration is in seconds: 3725 splits into 1 hour, 2 minutes and 5 seconds, and the
			// hour part is spoken only when it is non-zero.
			int hour = duration/3600;
			int minute = (duration%3600)/60;
			int second = duration%60;
			if(hour>0)
				sb.append(String.format("总用时%s小时%s分钟%s秒，", NumberUtils.intToString(hour), NumberUtils.intToString(minute), NumberUtils.intToString(second)));
			else
				sb.append(String.format("总用时%s分钟%s秒，",NumberUtils.intToString(minute),NumberUtils.intToString(second)));
			// Metres per second times 3.6 gives km/h: 5000 m over 1000 s gives 18.0.
			double speed = 3.6*totalDistance/duration;
			sb.append(String.format("平均速度%.1f公里每小时，", speed));
		}
		return sb.toString();
	}
	//对外接口
	public LatLng getCurrentLocation(){
		// null before the first fix.
		return locationList.size()>0?locationList.get(locationList.size()-1):null;
	}
	public List<LatLng> getLocationList() {
		// The internal list itself is returned, so callers see points added later.
		return locationList;
	}
	public double getTotalDistance() {
		return totalDistance;
	}
	public List<KilometerListItem> getKilometerList() {
		return kilometerList;
	}
	public double getTotalCalorie(){
		return weight*totalDistance*0.4265;
	}
	public void pause(){
		isPaused = true;
	}
	public void resume(){
		isPaused = false;
	}
}
