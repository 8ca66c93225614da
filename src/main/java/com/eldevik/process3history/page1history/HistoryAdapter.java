/*
 * Groups the stored history records into runs of the same date and shows each run as one row, with
 * a date title and a nested list built by HistoryDayAdapter. Clicking a record stores its fileName
 * and tries to read that file locally. If the file is there, startActivity opens FinishActivity
 * for it. If not, an OssDownloadSync download starts behind a progress dialog, and its callbacks
 * post message 1 or 2 to uiHandler, which closes the dialog and, on success, calls startActivity.
 */
package com.eldevik.process3history.page1history;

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

import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.sync.OssDownloadSync;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.history.HistoryItem;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements OssDownloadSync.OssDownloadInterface{


    private LayoutInflater layoutInflater;
    /**
     * One inner list per date run, each non-empty by construction and in the model's order;
     * getCount and getView index it by row position.
     */
    private List<List<HistoryItem>> historyDayList;
    private Context context;

    private ProgressDialog progressDialog;
    /**
     * One per adapter, so download callbacks reach the handler of the adapter that started the
     * download, even after the list was rebuilt.
     */
    private UIHandler uiHandler;
    /**
     * Record id of the most recently clicked row; startActivity reads it when its delayed task
     * runs, not at click time.
     */
    private String fileName;

    private static class ViewHolder {
        TextView weekTitle;
        ListView dayListView;
    }

    private static class UIHandler extends Handler {
        private WeakReference<HistoryAdapter> adapterWeakRef;

        public UIHandler(HistoryAdapter adapter) {
            adapterWeakRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryAdapter adapter = adapterWeakRef.get();
            // Messages act only while the dialog is still showing, so a callback that arrives
            // after the dialog has closed does nothing.
            if (adapter != null && adapter.progressDialog.isShowing()) {
                switch (msg.what) {

                    case 1: {
                        adapter.progressDialog.dismiss();
                        adapter.startActivity();
                    }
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


    /**
     * Splits the model's list into runs of equal date, comparing each item only with the current
     * run's date, so equal dates that are not adjacent become separate rows. Example: dates A, A,
     * B, A give [[A, A], [B], [A]], and getCount returns 3.
     */
    public HistoryAdapter(Context context, HistoryModel historyDetailModel) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        uiHandler = new UIHandler(this);

        historyDayList = new ArrayList<>();
        List<HistoryItem> historyDetailList=historyDetailModel.getHistoryDetailList();
        if (historyDetailList != null && historyDetailList.size() > 0) {
            String lastDate = historyDetailList.get(0).date;
            List<HistoryItem> day = new ArrayList<>();
            for (HistoryItem item : historyDetailList) {

                if (!item.date.equals(lastDate)) {
                    historyDayList.add(day);
                    lastDate = item.date;
                    day = new ArrayList<>();
                }
                day.add(item);
            }

            // A run is added only when the date changes, so the final run is added here after the
            // loop; an empty or null source list leaves historyDayList empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final List<HistoryItem> dayItemList = historyDayList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            /* get view and set view holder */
            convertView = layoutInflater.inflate(R.layout.history_detail_day, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.weekTitle = convertView.findViewById(R.id.weekTitle);
            viewHolder.dayListView = convertView.findViewById(R.id.historyDetailDayListView);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }


        /* put value to view and return it. */
        viewHolder.weekTitle.setText(dayItemList.get(0).date);

        // A new inner adapter and listener are set on every call, because a recycled row may have
        // shown another day.
        HistoryDayAdapter historyDayAdapter = new HistoryDayAdapter(dayItemList, layoutInflater);
        viewHolder.dayListView.setAdapter(historyDayAdapter);
        viewHolder.dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                fileName=dayItemList.get(i).fileName;
                try {
                    // A null result is taken to mean the file is not on the device; an IOException
                    // is only printed, and nothing opens.
                    String fileContent=FileUtils.readFile(fileName,context);
                    if(fileContent==null){
                        // record file not stored locally yet, download it first
                        OssDownloadSync ossDownloadSync=new OssDownloadSync(context,HistoryAdapter.this);
                        // The id is parsed as an int for the download, so fileName must hold
                        // digits, as HistoryModel fills it from the record id.
                        ossDownloadSync.asyncDownload(context,Integer.parseInt(fileName));
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在下载，请稍候");
                        progressDialog.show();
                    }else {
                        startActivity();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        HeightUtils.setListViewHeightBasedOnChildren(viewHolder.dayListView);


        return convertView;
    }
    /**
     * Dismisses any dialog, shows a short toast, then opens FinishActivity 100 ms later with the
     * stored fileName and from set to 2. The no-argument Handler binds to the calling thread's
     * Looper, which the click listener and UIHandler both have.
     */
    @SuppressLint("ShowToast")
    private void startActivity(){
        BikeLog.i("RouteFragment","time:"+System.currentTimeMillis());

        if(progressDialog!= null){
            progressDialog.dismiss();
        }

        Toast toast=new Toast(context);
        toast.setView(Toast.makeText(context,"",Toast.LENGTH_SHORT).getView());
        toast.setText("正在绘制，请稍候");
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle=new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putInt("from",2);
                Intent intent = new Intent(context,FinishActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        },100);
    }

    /**
     * The callbacks only post to uiHandler, so the dialog and the launch run on the thread that
     * created the handler, whatever thread reports the download.
     */
    @Override
    public void onAsyncDownloadSuccess(int fileName) {
        // Success sends message 1, which opens FinishActivity; failure sends message 2, which only
        // closes the dialog, as there is no file to show.
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onAsyncDownloadFailure(int fileName) {
        uiHandler.sendEmptyMessage(2);
    }
}
