/*
 * Loads every stored RecordPackage and turns each into a HistoryItem for the history screens,
 * keeping the result until refreshData runs again. The constructor loads at once, so a new model
 * is already filled.
 */
package com.eldevik.process3history.page1history;

import android.content.Context;

import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.history.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryModel {

    private List<HistoryItem> historyDetailList;

    public HistoryModel(Context context) {
        refreshData(context);
    }

    public void refreshData(Context context) {
        // The "DESC" argument is passed to the query as is; HistoryAdapter groups dates in
        // whatever order this list has.
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("DESC");
        historyDetailList=convertToHistoryDetailList(recordPackageList);
        recordPackageList.clear();
    }

    private List<HistoryItem> convertToHistoryDetailList(List<RecordPackage> recordPackageList) {
        List<HistoryItem> result = new ArrayList<>();
        // A null query result gives an empty list rather than null.
        if (recordPackageList != null) {
            for (RecordPackage recordPackage : recordPackageList) {
                HistoryItem item = new HistoryItem();
                item.calorie = recordPackage.getRecordPackageHeat();
                // Numbers are stored as text; HistoryDayAdapter parses distance and duration back,
                // so they must stay numeric strings.
                item.distance = "" + recordPackage.getRecordPackageDistance();
                item.duration = "" + recordPackage.getRecordPackageDuration();
                item.date = "" + recordPackage.getRecordPackageDate();
                item.frequency = "" + recordPackage.getRecordPackageCadence();
                item.heartRate = "" + recordPackage.getRecordPackageHeart();
                item.speed = "" + recordPackage.getRecordPackageSpeedavg();
                // The record id doubles as the file name that HistoryAdapter reads and downloads.
                item.fileName = "" + recordPackage.getRecordPackageId();
                item.imageIdentifier = Plan.getImageIdentifier(recordPackage.getRecordPackagePlanname());

                result.add(item);
            }
        }
        return result;
    }

    public List<HistoryItem> getHistoryDetailList() {
        return historyDetailList;
    }
}
