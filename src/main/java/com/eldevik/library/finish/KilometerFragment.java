/*
 * Shows the per-kilometre splits of a finished workout as a list. Each row gives the split's
 * index, pace or speed, elapsed time and average heart rate, plus a bar scaled so the fastest
 * kilometre is longest. setData must run before the view is created, because onCreateView attaches
 * whatever adapter exists at that moment. When the app's package name contains "bike", the header
 * and the rows show speed in place of pace.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.running.KilometerListItem;
import com.eldevik.library.sdk.app.AppLog;
import com.eldevik.library.sdk.utils.DensityUtils;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.List;
import java.util.Locale;

/**
 * 结束界面配速tab页面fragment
 */

public class KilometerFragment extends Fragment {
    private KilometerAdapter adapter;
    /**
     * This is the bar width in pixels for the fastest kilometre. It is static and is overwritten
     * with 80 dp converted to pixels each time an adapter is built.
     */
    private static int maxLength = 400;

    /**
     * 设置页面要显示的数据
     */
    public void setData(List<KilometerListItem> kilometerList, Context activityContext) {
        // The adapter is built at once and holds the given list by reference.
        adapter = new KilometerAdapter(kilometerList, activityContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_kilometer_fragment, container, false);
        ListView listView = view.findViewById(R.id.contentListView);
        listView.setAdapter(adapter);

        TextView paceTextView = view.findViewById(R.id.paceTextView);

        // 若为单车项目，则平均速度
        if (FileUtils.getPackageName(getActivity()).contains("bike")) {
            paceTextView.setText(getResources().getString(R.string.average_speed_with_unit));
        } else {
            paceTextView.setText(getResources().getString(R.string.average_pace_with_unit));
        }

        return view;
    }

    /**
     * 每公里数据列表的适配器
     */
    class KilometerAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater;
        private List<KilometerListItem> dataList;
        /**
         * This is the fastest split's duration times maxLength. Each row's width is this value
         * divided by the row's own duration, so the fastest row gets exactly maxLength.
         */
        private double barLengthMultiplier = 0;  //条形长度乘子

        public KilometerAdapter(List<KilometerListItem> dataList, Context context) {
            this.dataList = dataList;
            layoutInflater = LayoutInflater.from(context);
            AppLog.i("KilometerFragment", "init");

            maxLength = DensityUtils.dip2px(context, 80);

            //计算barLengthMultiplier的过程.
            if (dataList == null || dataList.size() == 0) {
                barLengthMultiplier = 0;
                return;
            }
            // Zero durations are skipped when finding the fastest split. If every split is zero,
            // the multiplier stays 0 and every bar has zero width.
            int minDuration = dataList.get(0).getDuration();
            //获取最小的时间(速度最快)
            for (KilometerListItem item : dataList) {
                if (item.getDuration() > 0.0001) {
                    minDuration = item.getDuration();
                    break;
                }
            }
            if (minDuration < 0.001) {
                barLengthMultiplier = 0;
                return;
            }
            for (KilometerListItem item : dataList) {
                if (item.getDuration() < minDuration && item.getDuration() > 0.0001) {
                    AppLog.i("KilometerFragment", "minDuration: " + minDuration);
                    minDuration = item.getDuration();
                }
            }
            // For example, maxLength 240 and a fastest split of 300 give 72000, so a 400-second
            // kilometre draws a bar 72000 / 400 = 180 pixels wide.
            barLengthMultiplier = maxLength * minDuration;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // This returns the position itself rather than the split at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.kilometer_list_item, parent, false);
            }

            KilometerListItem item = dataList.get(position);
            TextView kilometerTextView = convertView.findViewById(R.id.kilometerTextView);
            TextView paceTextView = convertView.findViewById(R.id.paceTextView);
            TextView durationTextView = convertView.findViewById(R.id.durationTextView);
            TextView heartrateTextView = convertView.findViewById(R.id.heartrateTextView);
            ImageView paceHorizontalBar = convertView.findViewById(R.id.paceHorizontalBar);

            kilometerTextView.setText(item.getIndex() + "");
            int duration = item.getDuration();
            if (FileUtils.getPackageName(getActivity()).contains("bike")) {
                // Seconds per kilometre to km/h: 240 s gives 15.00; a zero duration shows 0.00.
                double speed = duration > 0 ? 1.0 * 60 * 60 / duration : 0;  //km/h
                String paceStr = String.format(Locale.PRC, "%.2f", speed);
                paceTextView.setText(paceStr);
            } else {
                // Formats the kilometre's duration as minutes and seconds, with minutes wrapping
                // at 60. For example, 330 gives 05'30''.
                String paceStr = String.format(Locale.PRC, "%02d'%02d''", (duration / 60) % 60, duration % 60);
                paceTextView.setText(paceStr);
            }
            // For example, a duration of 3725 gives 01:02:05.
            String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
            durationTextView.setText(durationStr);
            // The average heart rate is truncated to a whole number before the bpm suffix is
            // added.
            heartrateTextView.setText(String.format("%d" + getActivity().getResources().getString(R.string.bpm), (int) (item.getAverageHeartrate())));

            ViewGroup.LayoutParams para = paceHorizontalBar.getLayoutParams();
            // A zero-duration kilometre gets no bar.
            para.width = duration > 0 ? (int) (barLengthMultiplier / duration) : 0;
            paceHorizontalBar.setLayoutParams(para);

            return convertView;
        }
    }
}
