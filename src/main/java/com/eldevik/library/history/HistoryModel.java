/*
 * Loads every stored record package and turns each one into a HistoryItem for display, in the
 * order the query returns them. The list is built once in the constructor and can be rebuilt with
 * refreshData; HistoryAdapter then groups it by date.
 */
package com.eldevik.library.history;

import android.content.Context;

import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录的逻辑model
 */
public class HistoryModel {

    private List<HistoryItem> historyDetailList;

    public HistoryModel(Context context) {
        refreshData(context);
    }

    public void refreshData(Context context) {
        // Queries with "DESC" order. HistoryAdapter merges only adjacent equal dates, so this
        // ordering decides how days are grouped.
        List<RecordPackage> recordPackageList = RecordPackage.selectAllRecordPackages("DESC");
        historyDetailList = convertToHistoryDetailList(recordPackageList);
        // Clearing the source list does not touch the result, which is a separate list of items
        // already built from it.
        recordPackageList.clear();
    }

    private List<HistoryItem> convertToHistoryDetailList(List<RecordPackage> recordPackageList) {
        List<HistoryItem> result = new ArrayList<>();
        if (recordPackageList != null) {
            for (RecordPackage recordPackage : recordPackageList) {
                HistoryItem item = new HistoryItem();
                item.calorie = recordPackage.getRecordPackageHeat();
                // Numbers become text through string concatenation. HistoryDayAdapter parses
                // distance and duration back, and fileName is the record id, which HistoryAdapter
                // parses as an int to download.
                item.distance = recordPackage.getRecordPackageDistance() + "";
                item.duration = recordPackage.getRecordPackageDuration() + "";
                item.date = recordPackage.getRecordPackageDate() + "";
                item.frequency = recordPackage.getRecordPackageCadence() + "";
                item.heartRate = recordPackage.getRecordPackageHeart() + "";
                item.speed = recordPackage.getRecordPackageSpeedavg() + "";
                item.fileName = recordPackage.getRecordPackageId() + "";
                // The icon set depends on the application's package name: one containing "run"
                // uses run images for the plan name, and any other uses bike images.
                if (FileUtils.getPackageName(MyApp.get()).contains("run")) {
                    item.imageIdentifier = Plan.getRunImageIdentifier(recordPackage.getRecordPackagePlanname());
                } else {
                    item.imageIdentifier = Plan.getBikeImageIdentifier(recordPackage.getRecordPackagePlanname());
                }
                
                result.add(item);
            }
        }
        return result;
    }

    public List<HistoryItem> getHistoryDetailList() {
        return historyDetailList;
    }
}
