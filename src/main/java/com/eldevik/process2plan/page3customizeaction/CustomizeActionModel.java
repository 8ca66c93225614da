/*
 * Holds the custom exercise's type and target value, and persists both the target and the
 * selectable value lists in SharedPreferences, keeping separate keys for speed and cadence. The
 * type drives every lookup: getAmountKey and getListKey map the two known type strings to their
 * preference keys and any other type to an empty key, for which the amount falls back to "0".
 * Lists are stored as JSON array strings, with defaults generated when nothing is stored. The
 * limit getters turn the amount into a lower bound with Integer.MAX_VALUE as the upper bound.
 * Callers pass the preference file into each method rather than the model keeping it.
 */
package com.eldevik.process2plan.page3customizeaction;

import android.content.SharedPreferences;

import com.eldevik.bike.R;
import com.eldevik.library.sync.MyApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * CustomizeActionModel封装了自定义锻炼的目标类型等参数
 */
public class CustomizeActionModel {
	public static final String CADENCE_TRAINING_AMOUNT = "cadenceTrainingAmount";
	public static final String SPEED_TRAINING_AMOUNT = "speedTrainingAmount";
	public static final String CADENCE_TRAINING_LIST = "cadenceTrainingList";
	public static final String SPEED_TRAINING_LIST = "speedTrainingList";
	public static final String CURRENT_MODE = "currentMode";

	/**
	 * Compared by exact string against 速度训练 and 踏频训练, and any other value gets no unit, an empty
	 * key and -1 limits.
	 */
	private String type;
	private String amount;
	/**
	 * Keyed by SPEED_TRAINING_LIST and CADENCE_TRAINING_LIST; filled by the constructor and
	 * updated by updateSelectionList, while getSelectionList reads preferences directly instead of
	 * this map.
	 */
	private Map<String,List<String>> listMap = new HashMap<>();

    /**
     * 构造方法（1）：读取设备自定义运动参数，并构造对象。
     * @param customizeActionPref  SharePreference
     */
	public CustomizeActionModel(SharedPreferences customizeActionPref) {
		listMap.put(SPEED_TRAINING_LIST, getAmountPickerDataList( customizeActionPref,SPEED_TRAINING_LIST) );
		listMap.put(CADENCE_TRAINING_LIST, getAmountPickerDataList( customizeActionPref,CADENCE_TRAINING_LIST) );
		// Falls back to the speed type when no mode is stored.
		type = customizeActionPref.getString(CURRENT_MODE, "速度训练");
		// Must come after the type is set, because the amount key depends on the type.
		amount = getTrainingAmount(customizeActionPref);
	}


    /**
     * 构造方法（2）：读取设备自定义运动参数，并构造对象。
     * @param customizeActionPref  SharePreference
     * @param modeName 当前的运动模式
     */
    public CustomizeActionModel(SharedPreferences customizeActionPref,String modeName)
    {
    	this(customizeActionPref);
    	// Replaces the stored type with the given mode, and the amount is read again because the
    	// one loaded by the first constructor belonged to the stored type.
    	type = modeName;
    	amount = getTrainingAmount(customizeActionPref);
    }


    /**
     * 返回自定义运动类型的中文名-带单位
     * @return 速度训练或踏频训练时返回类型名加单位，否则返回类型名本身
     */
    public String getTypeWithUnitName()
    {
    	if(type.equals("速度训练"))
    		return type + MyApp.get().getResources().getString(R.string.speed_unit_bracket) ; //单位
    	else if(type.equals("踏频训练"))
    		return type + MyApp.get().getResources().getString(R.string.cadence_unit_bracket) ; //单位
    	else
    		return type;
    }
	/*
	 * 返回锻炼目标类型
	 */
	public String getType() {
		return type;
	}

    /**
     * 返回自定义运动目标值
     * @return 当前运动模式训练目标具体值
     */
    public String getAmount() {
		return amount;
	}

    /**
     * 返回自定义运动目标值+单位
     * @return 当前运动模式训练目标具体值+单位
     */
    public String getIntensityAmountWithUnit()
    {
    	if(type.equals("速度训练"))
    		return amount + MyApp.get().getResources().getString(R.string.speed_unit) ; //单位
    	else if(type.equals("踏频训练"))
    		return amount + MyApp.get().getResources().getString(R.string.cadence_unit) ; //单位
    	else
    		return amount;
    }

	/**
	 * 返回自定义运动目标下拉列表
	 * @return 训练目标具体值数据列表
	 */
	public Map<String,List<String>> getListMap() {
		return listMap;
	}


    /**
     * 获取目标时长（如果没有此项目标，返回-1）
     * @return 目标时长
     */
	public int getDuration() {
		// A fixed -1 means a custom exercise never sets this target, and the same holds for the
		// distance, calorie and heart-rate getters below.
		return -1;
	}

    /**
     * 获取目标距离（如果没有此项目标，返回-1）
     * @return 目标距离
     */
	public int getDistance() {
		return -1;
	}

    /**
     * 获取目标消耗（如果没有此项目标，返回-1）
     * @return 目标消耗
     */
	public int getCalorie() {
		return -1;
	}


    /**
     * 获取心率下限（如果没有此项目标，返回-1）
     * @param age 年龄
     * @return 心率下限
     */
	public int getHeartRateLowerLimit(int age) {
		return -1;
	}


    /**
     * 获取心率上限（如果没有此项目标，返回-1）
     * @param age 年龄
     * @return 心率上限
     */
	public int getHeartRateUpperLimit(int age) {
		return -1;
	}


    /**
     * 获取速度下限（如果没有此项目标，返回-1）
     * @return 速度下限
     */
	public int getSpeedLowerLimit() {
		// The target is a minimum only: an amount of "20" gives a lower limit of 20 and an upper
		// limit of Integer.MAX_VALUE, and the amount must be integer text for this parse.
		if (type.equals("速度训练"))
			return Integer.parseInt(amount);
		else
			return -1;
	}


    /**
     * 获取速度上限（如果没有此项目标，返回-1）
     * @return 速度上限
     */
	public int getSpeedHigherLimit() {
		if (type.equals("速度训练"))
			return Integer.MAX_VALUE;
		else
			return -1;
	}


	/**
	 * 获取踏频下限（如果没有此项目标，返回-1）
	 * @return 踏频下限
	 */
	public int getCadenceLowerLimit() {
		if (type.equals("踏频训练"))
			return Integer.parseInt(amount);
		else
			return -1;
	}


    /**
     * 获取踏频上限（如果没有此项目标，返回-1）
     * @return 踏频上限
     */
	public int  getCadenceUpperLimit() {
		if (type.equals("踏频训练"))
			return Integer.MAX_VALUE;
		else
			return -1;
	}


	private String getTrainingAmount(SharedPreferences customizeActionPref) {
		String key = getAmountKey();
		// When nothing is stored the defaults are 50 for cadence and 10 for speed, while other
		// types get "0" without reading preferences.
		if (key.equals(CADENCE_TRAINING_AMOUNT))
			return customizeActionPref.getString(key, "50");
		else if (key.equals(SPEED_TRAINING_AMOUNT))
			return customizeActionPref.getString(key, "10");
		else
			return "0";
	}

	private void setTrainingAmount(SharedPreferences customizeActionPref, String trainingAmount) {
		String key = getAmountKey();
		SharedPreferences.Editor editor = customizeActionPref.edit();
		editor.putString(key, trainingAmount);
		// commit writes synchronously, so a model built right afterwards sees the new value, and
		// the field is updated only after the write.
		editor.commit();
		amount = trainingAmount;
	}

	public String getAmountKey() {
		if (type.equals("踏频训练"))
			return CADENCE_TRAINING_AMOUNT;
		else if (type.equals("速度训练"))
			return SPEED_TRAINING_AMOUNT;
		else
			return "";
	}


	public String getListKey() {
		if (type.equals("踏频训练"))
			return CADENCE_TRAINING_LIST;
		else if (type.equals("速度训练"))
			return SPEED_TRAINING_LIST;
		else
			return "";
	}

	/*
	 * 保存预设的目标列表
	 */
	public void setSelectionList(SharedPreferences customizeActionPref, JSONArray jsonArrayList) {
		String key = getListKey();
		SharedPreferences.Editor editor = customizeActionPref.edit();
		editor.putString(key, jsonArrayList.toString());
		editor.commit();
	}

	private List<String> getAmountPickerDataList(SharedPreferences customizeActionPref, String listKey) {
		List<String> dataList = new ArrayList<>();
		// Uses the generated default list when the key is absent, and a key with no default list
		// yields an empty JSON array and so an empty list.
		String jsonString = customizeActionPref.getString(listKey, getDefaultList(listKey));
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				dataList.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataList;
	}

	private String getDefaultList(String listKey) {
		JSONArray jsonArray = new JSONArray();
        // Both default lists end with 自定义, which the activity treats as the command to type a
        // value; for example, speed gives 10, 15, 20, 30, 40, 自定义.
        if (listKey.equals(SPEED_TRAINING_LIST)) {
			jsonArray.put("10");
			jsonArray.put("15");
			jsonArray.put("20");
			jsonArray.put("30");
			jsonArray.put("40");
			jsonArray.put("自定义");
		} else if (listKey.equals(CADENCE_TRAINING_LIST)) {
			jsonArray.put("50");
			jsonArray.put("60");
			jsonArray.put("70");
			jsonArray.put("80");
			jsonArray.put("90");
			jsonArray.put("自定义");
		}
		return jsonArray.toString();
	}

	/*
	 * 保存当前目标
	 */
	public void saveSelection(SharedPreferences customizeActionPref, String selection) {
		setTrainingAmount(customizeActionPref, selection);
	}

	/*
	 * 获取预设列表
	 */
	public List<String> getSelectionList(SharedPreferences customizeActionPref) {
		String key = getListKey();
		return getAmountPickerDataList(customizeActionPref, key);
	}

	public void updateSelectionList(SharedPreferences customizeActionPref, String selection) {
		List<String> list = getSelectionList(customizeActionPref);
		// Inserting before the last entry keeps 自定义 at the end: adding 25 to the default speed
		// list gives 10, 15, 20, 30, 40, 25, 自定义, and entering 10 would add a second 10, since
		// duplicates are not checked.
		list.add(list.size() - 1, selection);
		// Keeps the in-memory map in step with the list about to be written to preferences.
		this.getListMap().put(getListKey(),list );
		JSONArray jsonArray = new JSONArray();
		for (String item : list) {
			jsonArray.put(item);
		}
		setSelectionList(customizeActionPref, jsonArray);
	}
}
