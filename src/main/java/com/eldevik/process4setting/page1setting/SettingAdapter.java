/*
 * Shows the five profile rows held by a SettingDataModel in a list view. The row count comes from
 * the model's list. Each row is built from the item at that position: its icon, its label and its
 * value text. refreshData only rewrites the item texts inside the model, and a row shows the new
 * text the next time getView builds it.
 */
package com.eldevik.process4setting.page1setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.data.UserInfo;

public class SettingAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private SettingDataModel dataModel;

    public SettingAdapter(Context context) {
        this.dataModel = new SettingDataModel(context);
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.dataModel.getDataList().size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read straight from the model in getView, so no item object is handed out here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions. The list order is fixed by SettingDataModel, so position 0 is
        // always the nickname row.
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingListItem item = dataModel.getDataList().get(position);
        // A new row is inflated on every call and convertView is never reused, which is what the
        // ViewHolder suppression covers. Passing parent with attachToRoot false gives the row its
        // layout params without adding it to the list twice.
        View view = layoutInflater.inflate(R.layout.personal_information_list_item, parent, false);

        ImageView personalInformationImageView = view.findViewById(R.id.personalInformationImageView);
        // imageIdentifier is a drawable resource id, and it is set as the background, not as the
        // image source.
        personalInformationImageView.setBackgroundResource(item.imageIdentifier);

        TextView personalInformationItemNameTextView = view.findViewById(R.id.personalInformationItemNameTextView);
        personalInformationItemNameTextView.setText(item.itemName);

        TextView personalInformationTextView = view.findViewById(R.id.personalInformationTextView);
        personalInformationTextView.setText(item.itemText);

        return view;
    }

    public void refreshData(UserInfo userInfo) {
        this.dataModel.refreshDataList(userInfo);
    }
}
