/*
 * Adapter for the records of a single day, used as the inner list of each HistoryAdapter row.
 * getView reuses rows through a ViewHolder tag and formats distance, calories and duration from
 * the HistoryItem fields.
 */
package com.eldevik.process3history.page1history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.history.HistoryItem;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class HistoryDayAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<HistoryItem> dayItemList;

    private static class ViewHolder {
        ImageView historyItemImageView;
        TextView distanceTextView;
        TextView calorieTextView;
        TextView durationTextView;
    }

    /**
     * Keeps a reference to the given list; the count and rows come straight from it.
     */
    public HistoryDayAdapter(List<HistoryItem> dayItemList, LayoutInflater layoutInflater) {
        this.dayItemList = dayItemList;
        this.layoutInflater = layoutInflater;

    }

    @Override
    public int getCount() {
        return dayItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem historyItem = dayItemList.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            /* get view and set view holder */
            convertView = layoutInflater.inflate(R.layout.history_detail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.historyItemImageView = convertView.findViewById(R.id.historyItemImageView);
            viewHolder.distanceTextView = convertView.findViewById(R.id.distanceTextView);
            viewHolder.calorieTextView = convertView.findViewById(R.id.calorieTextView);
            viewHolder.durationTextView = convertView.findViewById(R.id.durationTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /* put value to view and return it */
        viewHolder.historyItemImageView.setBackgroundResource(historyItem.imageIdentifier);
        DecimalFormat df = new DecimalFormat("0.00");
        // distance is text, parsed as a double and divided by 1000 with two decimals, so "1500"
        // shows as 1.50km; text that is not a number throws here.
        viewHolder.distanceTextView.setText(df.format(Double.parseDouble(historyItem.distance) / 1000) + "km");
        DecimalFormat df1 = new DecimalFormat("0.0");
        // calorie is divided by 1000.0 and shown with one decimal, so 2500 shows as 2.5kcal.
        viewHolder.calorieTextView.setText(df1.format(historyItem.calorie / 1000.0) + "kcal");

        // duration is seconds as text; 3725 becomes 01:02:05, and hours are not wrapped, so 90000
        // shows as 25:00:00.
        int duration = Integer.parseInt(historyItem.duration);
        String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", duration / 3600, (duration / 60) % 60, duration % 60);
        viewHolder.durationTextView.setText(durationStr);

        return convertView;
    }


}
