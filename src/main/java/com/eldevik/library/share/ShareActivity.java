/*
 * Builds a shareable image of a finished workout and opens a share dialog for it. onCreate loads
 * the record named by the "fileName" extra through FinishActivityModel, hands its series and
 * totals to a route fragment and a line-graph fragment, and shows a progress dialog for 2.9
 * seconds. Three seconds in, a posted task draws the scroll view into shareBmp and asks the route
 * fragment for a map screenshot. onMapScreenShot then paints the map, top bar, plan icon and
 * summary onto shareBmp, compresses it and shows the share dialog. Cancelling that dialog or
 * pressing back finishes the activity, and onDestroy recycles the kept bitmaps.
 */
package com.eldevik.library.share;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.finish.LineGraphFragment;
import com.eldevik.library.finish.RouteFragment;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.DensityUtils;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.shareutil.sharedialog.shareDialogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

public class ShareActivity extends Activity implements AMap.OnMapScreenShotListener,shareDialogUtil.shareDialogUtilInterface{
	private static final String TAG = "ShareActivity"; 

	// 注册到新浪微博和微信的APP_ID
	public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Both identifiers go to the share dialog; being static, a value assigned in onCreate stays in
	 * place for every later instance in the same process.
	 */
	public static String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

	private RouteFragment routeFragment;// 地图Fragment
	private LineGraphFragment lineGraphFragment;// 图表Fragment
	private FragmentManager fragmentManager;

	private List<Double> paceList;// 配速List
	private List<Double> altitudeList;// 高度List
	private List<Double> heartrateList;// 心率List
	private List<Double> stepFrequencyList;// 步频List

	private List<LatLng> locationList;// 位置List

	private double averagePace;// 平均配速
	private double totalDistance;
	private double totalCalorie;
	private double averageHeartrate;
	private double averageStepFrequency;
	
	private int totalTime;// 总时间

	private String planName;

	private int startTime;

	private ProgressDialog progressDialog;

	private FinishActivityModel finishActivityModel;

	private ImageView planImageView;

	private ImageView titleImageView;
	
	/**
	 * Starts as the scroll-view capture, becomes the canvas for the composite, then is replaced by
	 * its compressed copy; recycled in onDestroy.
	 */
	private Bitmap shareBmp;
	private RelativeLayout summaryLayout;
	private RelativeLayout topBarLayout;
	
	private Bitmap icon;   //图标位图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		// init must run first, since setWidgets commits the fragments and uses the fragment
		// manager that init creates.
		init();
		setWidgets();
		showProgressDialog();
		
		//根据不同包名进行计算
		String parentPath = FileUtils.getParentPath(this); 
		if(parentPath.contains("run") ) {
			WECHAT_APP_ID = "YOUR_WECHAT_RUN_APP_ID";
		}
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在生成图片，请稍候");
		progressDialog.setCancelable(false);
		progressDialog.show();
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {// 创建一个Runnable对象  
			public void run() {  
				progressDialog.dismiss();
		}};  

		// The dismissal is timed, not tied to the capture: it fires 100 ms before the 3000 ms
		// capture task posted in init.
		handler.postDelayed(runnable, 2900);
	}

	private void setWidgets() {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container1, routeFragment);
		fragmentTransaction.add(R.id.fragment_container2, lineGraphFragment);
		
		fragmentTransaction.commit();
		
		topBarLayout = findViewById(R.id.top_bar_layout);
		
		
		titleImageView = findViewById(R.id.titleImageView);
		//根据不同包名进行计算
		String packageName = FileUtils.getPackageName(this);
		 

		// A package name containing "bike" picks the bike title icon; any other name falls back to
		// the run icon.
		if(packageName.contains("bike") ) 
		{
			titleImageView.setBackgroundResource(R.drawable.top_bar_icon_bike);
		}
		else
		{
			titleImageView.setBackgroundResource(R.drawable.top_bar_icon_run);
		}
	}

	private void init() {
		Bundle bundle = this.getIntent().getExtras();   
        // A "fileName" extra is required; started with no extras, getExtras returns null and this
        // line throws.
        String fileName = bundle.getString("fileName");

        finishActivityModel = new FinishActivityModel(fileName,this);
        
        paceList = finishActivityModel.getPaceList();
		altitudeList = finishActivityModel.getAltitudeList();
		heartrateList = finishActivityModel.getHeartrateList();
		stepFrequencyList = finishActivityModel.getStepFrequencyList();
		totalTime = finishActivityModel.getTotalTime();
		locationList = finishActivityModel.getLocationList();
		averagePace = finishActivityModel.getAveragePace();
		totalCalorie = finishActivityModel.getTotalCalorie();
		totalDistance = finishActivityModel.getTotalDistance();
		startTime = finishActivityModel.getStartTime();
		
		planName = finishActivityModel.getPlanName();
		averageHeartrate = finishActivityModel.getAverageHeartrate();
		averageStepFrequency = finishActivityModel.getAverageStepFrequency();
		
		routeFragment = new RouteFragment();
		routeFragment.setData(this, locationList, averagePace, totalCalorie,
				totalDistance, startTime, totalTime,planName, averageStepFrequency, averageHeartrate,finishActivityModel.getStartLatLng());

		lineGraphFragment = new LineGraphFragment();
		lineGraphFragment.setData(paceList, altitudeList, heartrateList,
				stepFrequencyList, totalTime);

		fragmentManager = this.getFragmentManager();

		View.OnClickListener shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		};
		View.OnClickListener backClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Left or closed before the capture: nothing to capture or share.
				if (isFinishing()) {
					return;
				}
				//截屏
				ScrollView scrollView = findViewById(R.id.scrollView1);
				// The capture happens before the map screenshot is requested because
				// onMapScreenShot draws onto shareBmp and needs it to exist.
				shareBmp = getBitmapByView(scrollView);
				icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wecoach); //赋予图标图片
				routeFragment.screenShot(ShareActivity.this);
			}

		}, 3000);

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(shareBmp != null && !shareBmp.isRecycled())
			shareBmp.recycle();
		if(icon != null && !icon.isRecycled())
			icon.recycle();
	}
	
	public static Bitmap getBitmapByView(ScrollView scrollView) {
	    // The height is the sum of the children's heights, so the bitmap covers the whole
	    // scrollable content rather than the visible part; each child also gets a gray background
	    // that stays on screen.
	    int h = 0;
	    for (int i = 0; i < scrollView.getChildCount(); i++) {
	        h += scrollView.getChildAt(i).getHeight();
	        scrollView.getChildAt(i).setBackgroundColor(
	                Color.parseColor("#E8E8EA"));        
	    } 
	    // RGB_565 uses two bytes per pixel and no alpha, so a 1080 by 2400 capture takes about 5.2
	    // MB; a zero width or height makes createBitmap throw.
	    Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(),h, Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    scrollView.draw(canvas);
	    return bitmap;
	}
	
	//截图回调函数
	@Override
	public void onMapScreenShot(Bitmap mapBmp) {
		planImageView = routeFragment.getPlanImageView();//计划图标
		summaryLayout = routeFragment.getSummaryLayout();
		// Drawing caches are enabled so each view yields a bitmap of its current appearance to
		// paint over the map.
		topBarLayout.setDrawingCacheEnabled(true);
		planImageView.setDrawingCacheEnabled(true);
		summaryLayout.setDrawingCacheEnabled(true);
		
		Bitmap topBarLayoutBmp = topBarLayout.getDrawingCache();
		Bitmap planImageViewBmp = planImageView.getDrawingCache();//计划所用的图标
		Bitmap summaryLayoutBmp = summaryLayout.getDrawingCache();
		
		Canvas canvas = new Canvas(shareBmp);
		canvas.drawBitmap(mapBmp,0,0,new Paint());

		canvas.drawBitmap(topBarLayoutBmp, 0, 0, new Paint());
		// The plan icon sits 24 dp from the left and 70 dp above the map's bottom edge; the
		// summary sits 214 dp in from the map's right edge and 81 dp above its bottom.
		canvas.drawBitmap(planImageViewBmp, DensityUtils.dip2px(this, 24),mapBmp.getHeight()-DensityUtils.dip2px(this,70), new Paint());
		canvas.drawBitmap(summaryLayoutBmp, mapBmp.getWidth()-DensityUtils.dip2px(this, 214),mapBmp.getHeight()-DensityUtils.dip2px(this, 81), new Paint());
	
		//保存所有图层
	    canvas.save(Canvas.ALL_SAVE_FLAG);
	    canvas.restore();
	    planImageViewBmp.recycle();
	    summaryLayoutBmp.recycle();
	    topBarLayoutBmp.recycle();
	    planImageView.setDrawingCacheEnabled(false);
		summaryLayout.setDrawingCacheEnabled(false);
		topBarLayout.setDrawingCacheEnabled(false);
		
		// The shared image is the decoded JPEG copy, not the composite drawn above.
		shareBmp = compressImage(shareBmp);
		//显示分享弹窗
		new shareDialogUtil(this).showShareDialog(this, this, WECHAT_APP_ID, WEIBO_APP_KEY, shareBmp,icon);
	}
	//取消分享后，销毁activity
	@Override
	public void onshareDialogUtilCancel() {
		finish();
	}
	
	 /**
     * 监听回退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back always finishes and reports the key handled; any other key returns false without
        // reaching the superclass.
        switch (keyCode) {
         case KeyEvent.KEYCODE_BACK: //返回键
        	 finish();    
        	 result = true;
        	 break;
         default:
          
         	break;
         }
        return result; 
    }
    
    /**
     * 压缩
     * 
     * @param image
     * @return
     */
    private static Bitmap compressImage(Bitmap image) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中

            // The size is compared in whole kilobytes, so an encoding of up to 154,623 bytes
            // counts as 150 and ends the loop.
            while (baos.toByteArray().length / 1024 > 150) { //循环判断如果压缩后图片是否大于150kb,大于继续压缩
                    baos.reset();// 重置baos即清空baos
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                    // Each pass encodes at the current quality and only then lowers it, so a 300
                    // KB first result is re-encoded at 100, then 90, 80 and so on; after the pass
                    // at 10 the value drops to 0 and the loop stops even if the image is still
                    // over 150 KB.
                    options -= 10;// 每次都减少10

                    if(options < 10)
                    	break;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }
	
}
