/*
 * Hosts the history list and fills it with a fresh HistoryModel and HistoryAdapter whenever
 * refreshData runs. It also receives download callbacks, and for either outcome opens the detail
 * screen for the record whose id came back.
 */
package com.eldevik.library.history;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.OssDownloadSync;

public class HistoryListFragment extends Fragment implements OssDownloadSync.OssDownloadInterface {

    private ListView contentListView;
    private String fileName;
    /**
     * Starts as the application context; setContext can replace it, and refreshData does nothing
     * while it is null.
     */
    private Context context = MyApp.get();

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

    public void refreshData() {
        // A call before onCreateView has found the list view does nothing; onCreateView calls this
        // itself once the view exists.
        if (contentListView != null && context != null) {
            // Each refresh reads every record again and replaces the adapter rather than updating
            // the old one.
            HistoryModel historyModel = new HistoryModel(context);
            HistoryAdapter adapter = new HistoryAdapter(context, historyModel);
            contentListView.setAdapter(adapter);
        }
    }

    private void startActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", 2);
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtras(bundle);
        // Uses the fragment's own startActivity, with no notice and no delay, unlike
        // HistoryAdapter.
        startActivity(intent);
    }

    /**
     * Both download outcomes open the detail screen, for the record the download was for.
     */
    @Override
    public void onAsyncDownloadSuccess(int fileNameId) {
        // Turns the id back into the text form that HistoryModel uses for fileName.
        fileName = "" + fileNameId;
        startActivity();
    }

    @Override
    public void onAsyncDownloadFailure(int fileNameId) {
        fileName = "" + fileNameId;
        startActivity();
    }
}
