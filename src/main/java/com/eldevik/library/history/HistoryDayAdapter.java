/*
 * Binds one day's records to rows that show an image, distance, calories and duration, turning the
 * stored text and numbers into display strings. HistoryAdapter creates one for each day row and
 * supplies the day's group and its inflater.
 */
package com.eldevik.library.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sync.MyApp;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 历史记录某一天的记录的适配器
 */
public class HistoryDayAdapter extends BaseAdapter {

    private List<HistoryItem> dayItemList;
    private LayoutInflater layoutInflater;

    public HistoryDayAdapter(List<HistoryItem> dayItemList, LayoutInflater layoutInflater) {
        this.dayItemList = dayItemList;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return dayItemList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        ViewHolder viewHolder;
        HistoryItem item = dayItemList.get(position);

        if (convertView == null) {
            v = layoutInflater.inflate(R.layout.history_detail_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.historyItemImageView = v.findViewById(R.id.historyItemImageView);
            viewHolder.distanceTextView = v.findViewById(R.id.distanceTextView);
            viewHolder.calorieTextView = v.findViewById(R.id.calorieTextView);
            viewHolder.durationTextView = v.findViewById(R.id.durationTextView);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
        }

        // imageIdentifier is a drawable resource id that HistoryModel sets from the plan name.
        viewHolder.historyItemImageView.setBackgroundResource(item.imageIdentifier);

        DecimalFormat df = new DecimalFormat("0.00");
        // The distance text is divided by 1000 and shown with two decimals plus the km string, so
        // "1500" gives 1.50. A non-numeric value throws NumberFormatException.
        viewHolder.distanceTextView.setText(df.format(Double.parseDouble(item.distance)/1000) + MyApp.get().getString(R.string.km));

        DecimalFormat df1 = new DecimalFormat("0.0");
        // The calorie value is divided by 1000.0 and shown with one decimal, so 25300 gives 25.3
        // followed by the kcal string.
        viewHolder.calorieTextView.setText(df1.format(item.calorie/1000.0) + MyApp.get().getString(R.string.kcal));

        // The duration text is in seconds, so 3725 gives 01:02:05. Hours are not wrapped, so 90000
        // gives 25:00:00.
        int duration = Integer.parseInt(item.duration);
        String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
        viewHolder.durationTextView.setText(durationStr);
        return v;
    }

    private static class ViewHolder {
        ImageView historyItemImageView;
        TextView distanceTextView;
        TextView calorieTextView;
        TextView durationTextView;
    }

}
