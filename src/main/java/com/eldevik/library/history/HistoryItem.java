/*
 * A plain holder with public fields and no logic; unset numbers stay 0 and unset strings null.
 */
package com.eldevik.library.history;

/**
 * 历史记录的一条运动记录，由HistoryModel从RecordPackage转换而来。
 * distance和duration以文本保存，HistoryDayAdapter再解析回数字；fileName是记录id。
 */
public class HistoryItem {
    public int calorie;
    public int imageIdentifier;
    public String distance;
    public String duration;
    public String date;
    public String frequency;
    public String heartRate;
    public String speed;
    public String fileName;
}
