/*
 * Fragment that hosts the history ListView and fills it with a HistoryAdapter built from a fresh
 * HistoryModel. It also implements the download callbacks itself. Either result opens
 * FinishActivity, through its own startActivity, for the record id the callback reports.
 */
package com.eldevik.process3history.page1history;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssDownloadSync;

public class HistoryListFragment extends Fragment implements OssDownloadSync.OssDownloadInterface {

    private static final String TAG = HistoryListFragment.class.getName();
    private ListView contentListView;
    /**
     * Starts as MyApp.get(), so refreshData can run without setContext; setContext replaces it.
     */
    private Context context = MyApp.get();
    /**
     * Set only by the download callbacks, as the int id turned to text, and read by startActivity.
     */
    private String fileName;

    public void setContext(Context context) {
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.history_list_fragment, container, false);
        contentListView = fragment.findViewById(R.id.contentListView);
        refreshData();

        return fragment;
    }

    /**
     * Does nothing before onCreateView has found the list; each call rereads all records and sets
     * a new adapter.
     */
    public void refreshData() {
        if (contentListView != null && context != null) {
            HistoryModel historyModel = new HistoryModel(context);
            HistoryAdapter adapter = new HistoryAdapter(context, historyModel);
            BikeLog.i("HistoryListFragment", "getCount:" + adapter.getCount());
            contentListView.setAdapter(adapter);
        }
    }

    /**
     * Unlike the adapter's version, opens FinishActivity at once, with no toast or delay, through
     * the Fragment's own startActivity.
     */
    private void startActivity() {
        BikeLog.i("RouteFragment", "time:" + System.currentTimeMillis());

        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", 2);
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onAsyncDownloadSuccess(int fileName) {
         // Success and failure both open FinishActivity, for the record the download was for.
         this.fileName = "" + fileName;
         startActivity();
    }

    @Override
    public void onAsyncDownloadFailure(int fileName) {
        this.fileName = "" + fileName;
        startActivity();
    }
}
