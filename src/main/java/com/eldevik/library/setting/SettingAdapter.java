/*
 * Feeds the profile rows of SettingDataModel into a list view, one inflated row per position
 * showing an icon, a label and a value. The model is built from the current user info when the
 * adapter is created; refreshData rewrites the row texts in place, and the list shows them once it
 * redraws.
 */
package com.eldevik.library.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.R;

/**
 * 设置listview的adapter
 */
public class SettingAdapter extends BaseAdapter {
    private SettingDataModel dataModel;
    private LayoutInflater layoutInflater;

    public SettingAdapter(Context context) {
        dataModel = new SettingDataModel(context);
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataModel.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        // No row object is returned; the position, also used as the id, is what identifies a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingListItem item = dataModel.getDataList().get(position);
        View view;
        
        // A new row view is inflated on every call and convertView is ignored, which the
        // ViewHolder lint suppression covers; false leaves attaching to the list itself.
        view = layoutInflater.inflate(R.layout.personal_information_list_item, parent,false);
        
        ImageView personalInformationImageView = view.findViewById(R.id.personalInformationImageView);

        personalInformationImageView.setBackgroundResource(item.imageIdentifier);
        TextView personalInformationItemNameTextView = view.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);
        TextView personalInformationTextView = view.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);
        return view;
    }

    public void refreshData(UserInfo userInfo) {
        dataModel.refreshDataList(userInfo);
    }
}
