/*
 * Backs an expandable list of offline-map provinces and their cities from OfflineMapManager. The
 * province list reference is taken once in the constructor, and group and child counts are read
 * from it, while each city row looks its record up again by name on every bind. Child rows keep a
 * ViewHolder in the view's tag.
 */
package com.eldevik.library.offlinemap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.List;

/**
 * The adapter for the whole city list: one group per province, one child per city.
 */
public class CityListExpandableAdapter extends BaseExpandableListAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<OfflineMapProvince> provinceList;
    private OfflineMapManager amapManager;

    public CityListExpandableAdapter(Context context, OfflineMapManager amapOfflineManager) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        amapManager = amapOfflineManager;
        provinceList = amapManager.getOfflineMapProvinceList();
    }

    public int getGroupCount() {
        return provinceList.size();
    }

    public int getChildrenCount(int groupPosition) {
        return provinceList.get(groupPosition).getCityList().size();
    }

    public OfflineMapProvince getGroup(int groupPosition) {
        return provinceList.get(groupPosition);
    }

    public OfflineMapCity getChild(int groupPosition, int childPosition) {
        return provinceList.get(groupPosition).getCityList().get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only positions and children restart at 0 in each group, which is why
        // hasStableIds reports false.
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled: a new group view is inflated only when there is none to reuse, and
        // the text and arrow are reset on every call.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.offline_map_adapter_parent, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.parent_textview)).setText(getGroup(groupPosition).getProvinceName());
        ((ImageView) convertView.findViewById(R.id.arrow)).setBackgroundResource(
                isExpanded ? R.drawable.offlinemap_arrow_up : R.drawable.offlinemap_arrow_down);
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.offline_map_adapter_child, parent, false);
            // The holder is made once per inflated child row and stays in its tag, so a recycled
            // row reuses it and only setData runs.
            convertView.setTag(new ViewHolder(convertView, context));
        }
        // the manager's current record, so the row shows the latest state and progress
        OfflineMapCity city = amapManager.getItemByCityName(getChild(groupPosition, childPosition).getCity());
        ((ViewHolder) convertView.getTag()).setData(context, city, amapManager);
        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True so the list passes child taps on to its child click listener.
        return true;
    }
}
