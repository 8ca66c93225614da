/*
 * Hosts one ListView over a CityListAdapter built from the shared OfflineMapManager. The adapter
 * exists only once onCreateView has run, and a new one is made each time the view is created; item
 * taps and outside refreshes both end in the adapter's refresh.
 */
package com.eldevik.library.offlinemap;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

/**
 * Downloaded list fragment for {@link OfflineMapActivity}: the downloaded cities followed by those
 * still downloading; tapping one pauses or resumes it.
 */
public class DownloadedListFragment extends Fragment {

    private ListView listView;
    private CityListAdapter downloadedAdapter;

    private OfflineMapManager amapManager;// 离线地图下载控制器
    private Context context;

    public DownloadedListFragment(OfflineMapManager amapOfflineManager, Context context) {
        amapManager = amapOfflineManager;
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_downloaded_list_fragment, container, false);

        downloadedAdapter = new CityListAdapter(amapManager, context);
        listView = view.findViewById(R.id.listview);
        listView.setAdapter(downloadedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Looked up by position in the adapter's current lists, before the refresh below
                // can change them.
                OfflineMapCity city = downloadedAdapter.getItem(position);
                ViewHolder.onCityClick(city, amapManager);
                // Refreshed right after the tap so the row shows its new state without waiting for
                // the next download callback.
                downloadedAdapter.refresh();
            }
        });
        return view;
    }

    /**
     * 更新列表: fetches the lists again, so a city that finished or started shows up. The
     * activity calls this on every download callback, also before this fragment was first shown.
     */
    public void notifyDataSetChanged() {
        // Null until the first onCreateView, so an early call does nothing and the list loads its
        // data when it is created.
        if (downloadedAdapter != null) {
            downloadedAdapter.refresh();
        }
    }
}
