/*
 * Shows the history as one row per date, and each row holds a nested list of that day's records.
 * The constructor splits the model's flat list into day groups, and getView binds each group to a
 * HistoryDayAdapter and a click listener. A click opens the detail screen at once when the
 * record's file reads back non-null. Otherwise it starts a download and shows a progress dialog;
 * the download callbacks post messages to UIHandler, which closes the dialog and, on success,
 * opens the screen. The fileName field carries the clicked record's id between these steps.
 */
package com.eldevik.library.history;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.sync.OssDownloadSync;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录的适配器
 */
public class HistoryAdapter extends BaseAdapter implements OssDownloadSync.OssDownloadInterface {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Groups of consecutive items that share the same date string. Every group the constructor
     * builds has at least one item, which getView relies on when it reads the title from the first
     * entry.
     */
    private List<List<HistoryItem>> historyDayList;
    /**
     * Set only when a download starts; UIHandler checks it to decide whether a result message
     * still applies.
     */
    private ProgressDialog progressDialog;

    /**
     * Id of the record clicked last, as text. The delayed launch in startActivity reads it, so the
     * most recent click wins.
     */
    private String fileName;
    private UIHandler uiHandler;

    public HistoryAdapter(Context context, HistoryModel historyDetailModel) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // Each adapter has its own handler, so a download ends in the adapter that started it even
        // after the list was rebuilt; the weak reference lets an old adapter be collected.
        uiHandler = new UIHandler(this);
        this.historyDayList = new ArrayList<>();
        List<HistoryItem> historyDetailList = historyDetailModel.getHistoryDetailList();
        // A null or empty list leaves historyDayList empty, so getCount returns 0.
        if (historyDetailList != null && historyDetailList.size() > 0) {
            String lastDate = historyDetailList.get(0).date;
            List<HistoryItem> day = new ArrayList<>();
            for (HistoryItem item : historyDetailList) {
                // Only adjacent items are merged: dates A, A, B, A give three groups [A, A], [B],
                // [A]. The list must already be ordered by date to get one row per day.
                if (!item.date.equals(lastDate)) {
                    historyDayList.add(day);
                    lastDate = item.date;
                    day = new ArrayList<>();
                }
                day.add(item);
            }
            // Adds the last group, which the loop never adds because no date change follows it.
            if (day.size() > 0) {
                historyDayList.add(day);
            }
        }
    }

    @Override
    public int getCount() {
        return historyDayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        ViewHolder viewHolder;
        final List<HistoryItem> dayItemList = historyDayList.get(position);

        // Reuses a recycled row and its holder when one is offered, and inflates and tags a new
        // row only when it is not.
        if (convertView == null) {
            v = layoutInflater.inflate(R.layout.history_detail_day, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.weekTitle = v.findViewById(R.id.weekTitle);
            viewHolder.dayListView = v.findViewById(R.id.historyDetailDayListView);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.weekTitle.setText(dayItemList.get(0).date);
        // A fresh inner adapter and listener are attached on each bind, so a recycled row never
        // keeps the previous day's records.
        HistoryDayAdapter historyDayAdapter = new HistoryDayAdapter(dayItemList, layoutInflater);
        viewHolder.dayListView.setAdapter(historyDayAdapter);
        viewHolder.dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Stores the clicked record's id in the shared field before either branch, because
                // both the immediate launch and the later download callback read it from there.
                fileName = dayItemList.get(arg2).fileName;
                try {
                    String content = FileUtils.readFile(fileName, context);
                    // Null content means the record's file is not available locally, so it is
                    // fetched by its numeric id and a dialog shows until a callback arrives.
                    if (content == null) {
                        OssDownloadSync downloadSync = new OssDownloadSync(context, HistoryAdapter.this);
                        downloadSync.asyncDownload(context, Integer.parseInt(fileName));
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在下载，请稍候");
                        progressDialog.show();
                    } else {
                        startActivity();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        // Runs after the adapter is set, so it works from this day's rows.
        HeightUtils.setListViewHeightBasedOnChildren(viewHolder.dayListView);

        return v;
    }

    @SuppressLint("ShowToast")
    private void startActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast toast = new Toast(context);
        toast.setView(Toast.makeText(context, "", Toast.LENGTH_SHORT).getView());
        toast.setText("正在绘制，请稍候");
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        // The Runnable reads fileName when it runs, not when it is posted, so a click within the
        // 100 ms delay changes which record opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putInt("from", 2);
                Intent intent = new Intent(context, FinishActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }, 100);
    }

    private static class ViewHolder {
        TextView weekTitle;
        ListView dayListView;
    }

    /**
     * Success sends message 1, which opens the detail screen; failure sends message 2, which only
     * closes the dialog, as there is no file to show. The handler runs them on the thread that
     * created the adapter.
     */
    @Override
    public void onAsyncDownloadSuccess(int fileNameId) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onAsyncDownloadFailure(int fileNameId) {
        uiHandler.sendEmptyMessage(2);
    }

    private static class UIHandler extends Handler {

        private WeakReference<HistoryAdapter> adapterWeakRef;

        public UIHandler(HistoryAdapter adapter) {
            this.adapterWeakRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryAdapter adapter = adapterWeakRef.get();
            if (adapter != null) {
                // Messages are acted on only while the dialog is still showing, so a result that
                // arrives after the dialog was closed opens nothing.
                if (adapter.progressDialog.isShowing()) {
                    switch (msg.what) {
                        case 1:
                            adapter.progressDialog.dismiss();
                            adapter.startActivity();
                            break;
                        case 2:
                            adapter.progressDialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
