/*
 * Holds the views of one offline map city row and fills them from the city's download state.
 * setData asks the manager for the city's current state by name. setProgress then shows the
 * widgets for that state, and setProgressBarWidth sizes the bar to the percentage done. The static
 * onCityClick reads the same state and turns a tap into a pause, resume or start. That way, the
 * row's look and the action of a tap follow one state number.
 */
package com.eldevik.library.offlinemap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.library.sdk.utils.DensityUtils;

class ViewHolder {
    View progress;
    TextView progressTextView;
    ImageView downloadImage;
    TextView cityName;
    TextView citySize;
    TextView stateTextView;

    /**
     * The child views are found once here and reused each time the row is bound.
     */
    public ViewHolder(View convertView, Context context) {
        cityName = convertView.findViewById(R.id.name);
        citySize = convertView.findViewById(R.id.name_size);
        progressTextView = convertView.findViewById(R.id.download_progress_status);
        progress = convertView.findViewById(R.id.progress);
        downloadImage = convertView.findViewById(R.id.download_image);
        stateTextView = convertView.findViewById(R.id.stateTextView);
}

    public static boolean onCityClick(OfflineMapCity city, OfflineMapManager amapManager) {
        // The state comes from the manager's own entry for the name, not from the passed city
        // object, so a row from an older search list still acts on the current state.
        int state = amapManager.getItemByCityName(city.getCity()).getState();
        // Downloaded, waiting and unzipping rows do nothing and return true.
        if (state == 4) {//已下载

        } else if (state == 0) {//下载中，暂停.
            // Tapping a downloading city calls the manager's pause(), which is given no city name.
            amapManager.pause();
        } else if (state == 2) {//等待
        } else if (state == 1) {//解压中
        } else if (state == 3) {//暂停状态点击，继续下载
            try {
                String cityName = city.getCity();
                amapManager.downloadByCityName(cityName);
            } catch (AMapException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // Any state not listed above starts a download. A failure is printed and gives false.
            try {
                String cityName = city.getCity();
                amapManager.downloadByCityName(cityName);
            } catch (AMapException e) {
                e.printStackTrace();
                return false;
            }
        }
        // Returns true unless starting or resuming the download failed.
        return true;
    }

    public void setData(Context context, OfflineMapCity city, OfflineMapManager amapManager) {
        int completeCode = city.getcompleteCode();
        int state = amapManager.getItemByCityName(city.getCity()).getState();
        setProgress(context, state, completeCode);
        cityName.setText(city.getCity());
        // Sizes are divided by 1048576, so 52428800 bytes shows as "50.00 MB".
        citySize.setText(String.format("%.2f MB", city.getSize() / 1048576f));//将文件大小换算后显示在界面
    }

    private void setProgress(Context context, int state, int completeCode) {
        // Every widget is hidden and the bar colour reset first; otherwise a recycled row keeps
        // the previous city's widgets. Each branch then turns on only what its state needs.
        progress.setVisibility(View.INVISIBLE);
        progress.setBackgroundColor(Color.parseColor("#1ED278"));
        downloadImage.setVisibility(View.INVISIBLE);
        progressTextView.setVisibility(View.INVISIBLE);
        stateTextView.setVisibility(View.INVISIBLE);
        if(state == 4) {//已下载
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText("已下载");
        } else if (state == 0) {//下载中
            progress.setVisibility(View.VISIBLE);

            progress.setBackgroundColor(Color.rgb(30, 210, 120));
            downloadImage.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setTextColor(Color.rgb(30, 210, 120));
            setProgressBarWidth(context,progress,completeCode);

            downloadImage.setBackgroundResource(R.drawable.offlinemap_pause_download);
            progressTextView.setText(completeCode + "%");
        } else if (state == 2) {//等待
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText("等待中");
        } else if (state == 1) {//解压中
            // The unzip state keeps the colour set at the top, since this branch sets none.
            progress.setVisibility(View.VISIBLE);
            stateTextView.setVisibility(View.VISIBLE);
            setProgressBarWidth(context,progress,completeCode);
            stateTextView.setText("正在解压");
        } else if (state == 3) {//暂停
            progress.setVisibility(View.VISIBLE);
            progress.setBackgroundColor(Color.rgb(249, 109, 103));
            downloadImage.setVisibility(View.VISIBLE);

            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setTextColor(Color.rgb(249, 109, 103));
            setProgressBarWidth(context,progress,completeCode);
            downloadImage.setBackgroundResource(R.drawable.offlinemap_resume_download);
            progressTextView.setText(completeCode + "%");
        } else {
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setBackgroundResource(R.drawable.offlinemap_start_download);
        }
    }

    private void setProgressBarWidth(Context context, View progress, int completeCode) {
        progress.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = progress.getLayoutParams();
        int widthPixels = DensityUtils.dip2px(context, 360);
        // Multiplying before dividing keeps integer precision. If 360dp came to 1080px, 45 percent
        // gives 45 * 1080 / 100 = 486px, and 100 gives the full width.
        lp.width = completeCode * widthPixels / 100;
        progress.setLayoutParams(lp);
    }

}
