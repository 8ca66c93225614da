/*
 * A screen for downloading offline maps. It creates one OfflineMapManager with itself as the
 * download listener and hands it to two fragments: one lists all cities and the other lists
 * downloaded ones. A radio group swaps the fragments in the container, and the package name picks
 * run or bike icons and colours. Each download callback logs its status and posts UPDATE_LIST, and
 * the handler then refreshes both fragments' lists.
 */
package com.eldevik.library.offlinemap;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.library.sdk.utils.FileUtils;

public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener {
    private static final int UPDATE_LIST = 0;

    private CityListFragment cityListFragment;
    private DownloadedListFragment downloadedListFragment;
    private FragmentManager fragmentManager;
    private OfflineMapManager amapManager = null;// 离线地图下载控制器


    /**
     * Created during construction on the main thread, so the no-argument constructor binds it to
     * the main looper. List refreshes therefore run there, whatever thread the download callback
     * came from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case UPDATE_LIST://更新列表
                    cityListFragment.notifyDataSetChanged();
                    downloadedListFragment.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragments are made anew below with the manager they take, so the framework is not
        // handed the old ones to rebuild after a rotation: it has no constructor to build them by.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlinemap);
        // The second argument makes this activity the listener, so the manager reports progress
        // through onDownload.
        amapManager = new OfflineMapManager(this, this);

        // Both fragments are kept in fields and reused, so switching tabs puts the same instance
        // back rather than a new one.
        cityListFragment = new CityListFragment(amapManager,this);
        downloadedListFragment = new DownloadedListFragment(amapManager,this);

        // 装入初始的“全部城市”列表
        fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, cityListFragment);
        // Only the all-cities fragment is placed at first; the other appears when its tab is
        // checked.
        fragmentTransaction.commit();

        // 用RadioGroup设置按钮组，点击改变Fragment页面内容
        RadioGroup group = this.findViewById(R.id.tab_group);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // An id that matches neither tab commits an empty transaction and leaves the
                // current fragment in place.
                if (checkedId == R.id.city_list_radiobutton) {
                    fragmentTransaction.replace(R.id.fragment_container,cityListFragment);
                }else if (checkedId == R.id.downloaded_list_radiobutton){
                    fragmentTransaction.replace(R.id.fragment_container,downloadedListFragment);
                }
                fragmentTransaction.commit();
            }
        });
        //根据包名设置图标和颜色
        View divider = this.findViewById(R.id.divider);
        ImageView iconImageView = findViewById(R.id.iconImageView);
        RadioButton cityListButton = findViewById(R.id.city_list_radiobutton);
        RadioButton downloadedButton = findViewById(R.id.downloaded_list_radiobutton);
        // Any package name containing "run" gets the run drawables and colour; every other name
        // gets the bike set.
        if (FileUtils.getPackageName(this).contains("run")){
            Drawable drawable_cityList= getResources().getDrawable(R.drawable.run_offlinemap_checkbox_citylist);
            Drawable drawable_downloaded= getResources().getDrawable(R.drawable.run_offlinemap_checkbox_downloaded);
            cityListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable_cityList, null, null);
            downloadedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable_downloaded, null, null);
            iconImageView.setBackgroundResource(R.drawable.finish_run);
            divider.setBackgroundColor(getResources().getColor(R.color.run_main_color));
        }else{
            Drawable drawable_cityList= getResources().getDrawable(R.drawable.bike_offlinemap_checkbox_citylist);
            Drawable drawable_downloaded= getResources().getDrawable(R.drawable.bike_offlinemap_checkbox_downloaded);
            cityListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable_cityList, null, null);
            downloadedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable_downloaded, null, null);
            iconImageView.setBackgroundResource(R.drawable.finish_bike);
            divider.setBackgroundColor(getResources().getColor(R.color.bike_main_color));
        }

    }

    @Override
    public void onDownload(int status, int completeCode, String downName) {
        switch (status) {
            case 102://EXCEPTION_AMAP
                Log.e("amap-download","download:  EXCEPTION_AMAP " + downName);

                break;
            case 101://EXCEPTION_NETWORK_LOADING
                Log.e("amap-download","download:  EXCEPTION_NETWORK_LOADING " + downName);
                // A network failure shows a toast and pauses the manager; the other failure codes
                // are only logged.
                Toast.makeText(OfflineMapActivity.this, "网络异常", 1000).show();
                amapManager.pause();
                break;
            case 103://EXCEPTION_SDCARD
                Log.e("amap-download","download:  EXCEPTION_SDCARD " + downName);

                break;
            case -1://ERROR
                Log.e("amap-download","download:  ERROR " + downName);

                break;
            case 0://下载中
                Log.d("amap-download","download: " + completeCode + "%," + downName);

                break;
            case 3://暂停
                Log.d("amap-unzip","pause: " + completeCode + "%," + downName);
                break;
            case 1://解压中
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);

                break;
            default:
                break;
        }
        // Every status, unknown ones included, posts a refresh, so each progress callback redraws
        // both lists.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    /**
     * Update checks and removals are only logged; neither refreshes the lists.
     */
    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        Log.i("amap-demo", "onCheckUpdate " + name + " : " + hasNew);
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        Log.i("amap-demo", "onRemove " + name + " : " + success + " , " + describe);
    }

}
