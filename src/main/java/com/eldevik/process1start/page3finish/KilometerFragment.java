/*
 * Shows one row per kilometer with its pace, elapsed time, average heart rate and a bar that grows
 * wider as the kilometer's duration shrinks. setData builds a new KilometerAdapter, which
 * onCreateView attaches to the list, so setData must be called before the view is created; a later
 * call does not reach a list already shown. The adapter works out a shared scale once in its
 * constructor and getView uses it to size each bar.
 */
package com.eldevik.process1start.page3finish;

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

import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.process1start.page2running.KilometerListItem;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KilometerFragment extends Fragment {
    private KilometerAdapter adapter;

    /**
     * Shared by all instances; every adapter constructor overwrites it with DensityUtils.dip2px
     * for 100 before it is used for sizing.
     */
    private static int maxLength = 400;

    public void setData(List<KilometerListItem> kilometerList, Context context) {
        adapter = new KilometerAdapter(kilometerList, context);
    }

    /**
     * Starts with an empty adapter on the context from MyApp.get() so the fragment can be shown
     * before any data is set.
     */
    public KilometerFragment() {
        adapter = new KilometerAdapter(new ArrayList<KilometerListItem>(), MyApp.get());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_kilometer_fragment, container, false);

        ListView listView = view.findViewById(R.id.contentListView);
        listView.setAdapter(adapter);

        return view;
    }

    class KilometerAdapter extends BaseAdapter {
        private List<KilometerListItem> dataList;
        private LayoutInflater layoutInflater;
        /**
         * Shortest positive kilometer duration times maxLength; dividing it by a row's duration
         * gives a width where the fastest kilometer is exactly maxLength wide.
         */
        private double barLengthMultiplier;

        public KilometerAdapter(List<KilometerListItem> dataList, Context context) {
            this.dataList = dataList;
            layoutInflater = LayoutInflater.from(context);
            maxLength = DensityUtils.dip2px(context, 100.0F);

            if (dataList == null || dataList.size() == 0) {
                barLengthMultiplier = 0;
                return;
            }

            // The first loop finds a positive duration to start from and the second keeps the
            // smallest positive one, so zero-length kilometers are skipped; if none is positive
            // the multiplier is 0 and every bar is 0 wide.
            int minDuration = dataList.get(0).getDuration();

            for (KilometerListItem datum : dataList) {
                BikeLog.i("KilometerFragment", "0minDuration: " + minDuration + "datumDuartion: " + datum.getDuration());
                if (datum.getDuration() > 0.0001) {
                    minDuration = datum.getDuration();
                    break;
                }
            }

            if (minDuration < 0.001) {
                barLengthMultiplier = 0;
                return;
            }

            for (KilometerListItem datum : dataList) {
                BikeLog.i("KilometerFragment", "1minDuration: " + minDuration + "datumDuartion: " + datum.getDuration());
                if (datum.getDuration() < minDuration && datum.getDuration() > 0.0001) {
                    minDuration = datum.getDuration();
                }
            }

            // Example: shortest 300 and maxLength 300 give 90000, so a 360 kilometer draws 250
            // wide.
            barLengthMultiplier = minDuration * maxLength;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the KilometerListItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list passes one in, and inflates only otherwise.
            if(convertView == null){
                convertView = layoutInflater.inflate(R.layout.kilometer_list_item,parent,false);
            }

            KilometerListItem item = dataList.get(position);

            TextView kilometerTextView = convertView.findViewById(R.id.kilometerTextView);
            TextView paceTextView = convertView.findViewById(R.id.paceTextView);
            TextView durationTextView = convertView.findViewById(R.id.durationTextView);
            TextView heartrateTextView = convertView.findViewById(R.id.heartrateTextView);
            ImageView paceHorizontalBar = convertView.findViewById(R.id.paceHorizontalBar);

            kilometerTextView.setText(item.getIndex() + "");

            int duration = item.getDuration();
            // Both columns come from the same duration and pace drops the hours, e.g. 3725 shows
            // as "02:05" here and "01:02:05" below.
            String paceStr = String.format(Locale.PRC, "%02d:%02d",  duration / 60 % 60, duration % 60);
            paceTextView.setText(paceStr);

            String durationStr = String.format(Locale.PRC, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
            durationTextView.setText(durationStr);

            heartrateTextView.setText(String.format("%dbpm", (int)item.getAverageHeartrate()));

            ViewGroup.LayoutParams para = paceHorizontalBar.getLayoutParams();

            // A zero duration gets width 0 rather than dividing by zero.
            if (duration > 0) {
                para.width = (int) (barLengthMultiplier / duration);
            } else {
                para.width = 0;
            }

            paceHorizontalBar.setLayoutParams(para);

            return convertView;
        }
    }
}
