/*
 * Shows every offline map city in an expandable list and lets the user search them by name. The
 * expandable adapter and a CityListAdapter for search results share the OfflineMapManager passed
 * in. A tap in either list goes to ViewHolder.onCityClick, which pauses or starts that city's
 * download. The owning activity calls notifyDataSetChanged as download progress arrives, which
 * refreshes both lists. Both adapters are built in onCreateView, so onStart and
 * notifyDataSetChanged rely on the view having been created.
 */
package com.eldevik.library.offlinemap;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * City list fragment for {@link OfflineMapActivity}.
 */
public class CityListFragment extends Fragment {

    private ExpandableListView expandableListView;
    private CityListExpandableAdapter cityListExpandableAdapter;
    private CityListAdapter searchResultAdapter;
    //搜索框
    private EditText searchEditText;
    private ImageButton searchButton;
    private ListView searchListView;

    private OfflineMapManager amapManager;// 离线地图下载控制器
    private Context context;

    /**
     * There is no no-argument constructor. The manager and context are held in fields for the
     * adapters made in onCreateView.
     */
    public CityListFragment(OfflineMapManager amapOfflineManager,Context context ) {
        amapManager = amapOfflineManager;
        this.context = context;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_list_fragment,container,false);

        //关于搜索框
        searchEditText = view.findViewById(R.id.searchEditText);

        //搜索按钮
        searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchContentString = searchEditText.getText().toString();
                search(searchContentString);
            }

        });

        searchListView = view.findViewById(R.id.searchListView);
        // Until a search runs, this adapter holds the downloaded and downloading cities, but its
        // list stays hidden.
        searchResultAdapter = new CityListAdapter(amapManager,context);
        searchListView.setAdapter(searchResultAdapter);
        searchListView.setVisibility(View.INVISIBLE);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                OfflineMapCity city = searchResultAdapter.getItem(position);

                ViewHolder.onCityClick(city, amapManager);
                // Only the expandable list is refreshed here; the search list picks up the new
                // state on the next notifyDataSetChanged.
                cityListExpandableAdapter.notifyDataSetChanged();
            }
        });

        // 设置城市列表
        cityListExpandableAdapter = new CityListExpandableAdapter(context,amapManager);

        expandableListView = view.findViewById(R.id.main_expandablelistview);
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(cityListExpandableAdapter);
        // ExpandableListView点击事件
        expandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) {
                        OfflineMapCity city = cityListExpandableAdapter
                                .getChild(groupPosition,childPosition);

                        ViewHolder.onCityClick(city, amapManager);
                        cityListExpandableAdapter.notifyDataSetChanged();
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
        return view;
    }

    public void onStart(){
        super.onStart();
        notifyDataSetChanged();
    }
    /**
     * 搜索
     */
    private void search(String searchContentString) {
        // Once a search runs, the expandable list stays hidden; nothing in this class shows it
        // again.
        expandableListView.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        List<OfflineMapCity> cityList = amapManager.getOfflineMapCityList();
        List<OfflineMapCity> arrayList = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : cityList) {
            // This is a case-sensitive substring match over all cities. An empty query matches
            // every city, because contains("") is true.
            if (city.getCity().contains(searchContentString)) {
                arrayList.add(city);
            }
        }
        searchResultAdapter.setData(arrayList);
    }
    /**
     * 更新列表
     */
    public void notifyDataSetChanged(){
        cityListExpandableAdapter.notifyDataSetChanged();
        searchResultAdapter.notifyDataSetChanged();
    }

}
