/*
 * Runs the live riding screen. It collects AMap location fixes and Bluetooth readings, hands them
 * to RunningActivityModel, and redraws the map and figures when the model calls back through
 * refreshDisplayedData. onCreate must set up the widgets before the location proxy and the camera
 * use them. For stored plans it marks the plan's cursor as started and saves the plan id in
 * preferences. A tap toggles pause, while a long press or the back key asks for confirmation.
 * Finishing opens FinishActivity, and onDestroy releases location, Bluetooth and the floating
 * window.
 */
package com.eldevik.process1start.page2running;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.GroundOverlay;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.algorithm.Algorithm;
import com.eldevik.bike.BikeLog;
import com.eldevik.bike.R;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.gps.GPSUtils;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.sync.SetUserInfoSync;

import java.util.Locale;

public class RunningActivity extends BaseActivity implements AMapLocationListener,RunningActivityModel.RunningActivityModelInterface,SetUserInfoSync.SetUserInfoInterface {
	private TextView heartRateTextView;//心率
	private TextView stepFrequencyTextView;//频率
	private TextView currentTimeTextView;//当前时间
	private TextView currentDistanceTextView;//距离
	private TextView runningSpeedTextView;//速度
	private TextView calorieTextView;//消耗热量
	private ImageView GPSImageView;//GPS Signal
	private ImageView batteryImageView;//电量
	private ImageView bluetoothImageView;//蓝牙连接情况
	private MapView mapView;//地图
	private TextView rechargeTextView;//充电
	private ImageButton backButton;
	private AMap aMap;
	/**
	 * Nulled in onDestroy after its updates are removed.
	 */
	private LocationManagerProxy locationManagerProxy;
	/**
	 * Stays null when no device MAC is bound, which is why every use checks it.
	 */
	private BlueToothController blueToothController;
	private RunningActivityModel runningActivityModel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_running);
		// Views and aMap must exist before GPSUtils receives the GPS icon and changeCamera is
		// called below.
		setWidgets(savedInstanceState);
		Algorithm.heartInitAlg();
		Algorithm.heartInitAlg2();
		isHistoryRefreshingNeeded = true;
		int planId=getIntent().getExtras().getInt("planId");
		String mode = getIntent().getExtras().getString("modeName");
		runningActivityModel=new RunningActivityModel(this, this, planId, mode);

		locationManagerProxy=GPSUtils.initLocationMangerProxy(this, this, GPSImageView);
		// Only warns; tracking is still set up and fixes arrive once GPS is available.
		if(!locationManagerProxy.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Toast.makeText(this, "GPS连接断开，请检查网络", Toast.LENGTH_SHORT).show();
		}
		//连接蓝牙
		UserInfo userInfo = UserInfo.getUserinfo();
		// With no bound device the bind dialog is shown and blueToothController remains null for
		// this screen.
		if(userInfo.getBindMac().equals("")){
			BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this,new OnBindSuccessListenerImpl());
			bindWecoachService.showDialog();
		}else{
			blueToothController=new BlueToothController(this);
			blueToothController.connect();
		}
		
		// Zoom 1 gives a wide view until the first accurate fix recentres the map at zoom 18.
		changeCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(new LatLng(34.341568, 108.940174),1f,0f,0f)));//Default Location
		// Only stored plans (not 0 or -1) keep a cursor. A missing one is inserted with an id
		// taken from the current Unix seconds and package order 0. An existing one is marked
		// started and not uploaded.
		if (planId!=-1&&planId!=0) {
			Cursor cursor=Cursor.selectByPlanId(planId);
			if(cursor==null){
				cursor = new Cursor();
				cursor.setCursorId((int)(System.currentTimeMillis()/1000));
				cursor.setCursorIsstart(1);
				cursor.setCursorIsupload(0);
				cursor.setCursorPlanid(planId);
				cursor.setCursorHascurrentplanpackagefinished(0);
				cursor.setCursorPlanpackageorder(0);
				cursor.setCursorUpdatetime(0);
				cursor.insert();
			}else{
				cursor.setCursorIsstart(1);
				cursor.setCursorIsupload(0);
				cursor.update();
			}
			SharedPreferences accountPreferences = getSharedPreferences("AccountPref",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = accountPreferences.edit();
			editor.putInt("currentPlanId", planId);
			editor.commit();
		}
		// The floating window stays shown for the ride; onDestroy sends OPERATION_HIDE.
		Intent floatingIntent=new Intent(this,FloatingWindowService.class);
		floatingIntent.putExtra("operation", FloatingWindowService.OPERATION_SHOW);
		startService(floatingIntent);
		SharedPreferences sharedPreferences = getSharedPreferences("AccountPref",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("isHistoryRefreshingNeeded", 1);
		editor.commit();
	}
	private void setWidgets(Bundle savedInstanceState){
		heartRateTextView = findViewById(R.id.heartRateTextView);
		stepFrequencyTextView = findViewById(R.id.stepFrequencyTextView);
		currentTimeTextView = findViewById(R.id.currentTimeTextView);
		currentDistanceTextView = findViewById(R.id.currentDistanceTextView);
		runningSpeedTextView = findViewById(R.id.runningSpeedTextView);
		calorieTextView = findViewById(R.id.calorieTextView);
		bluetoothImageView = findViewById(R.id.bluetoothImageView);
		batteryImageView = findViewById(R.id.batteryImageView);
		rechargeTextView = findViewById(R.id.rechargeTextView);
		// Hidden until the first battery report makes the icon visible; the recharge hint appears
		// only at low battery.
		batteryImageView.setVisibility(View.INVISIBLE);
		rechargeTextView.setVisibility(View.INVISIBLE);
		GPSImageView = findViewById(R.id.GPSImageView);
		mapView=findViewById(R.id.map);
		// Must receive the saved state before getMap is used on the next line.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		backButton=findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap toggles pause, and the button then shows the action that the next tap will
				// take.
				if(!runningActivityModel.isPaused()){
					runningActivityModel.pause();
					backButton.setBackgroundResource(R.drawable.running_button_resume);
				}
				else{
					runningActivityModel.resume();
					backButton.setBackgroundResource(R.drawable.running_button_pause);
				}
				
			}
		});
		backButton.setOnLongClickListener(new View.OnLongClickListener() {		
			@Override
			public boolean onLongClick(View v) {
				showFinishTrainingDialog();
				// Consumed, so releasing the button delivers no click that would toggle pause.
				return true;
			}
		});

	}
	@Override
	protected void onStart() {
		activityType = 4;
		super.onStart();
		BikeLog.i("RunningActivity", "6: "+System.currentTimeMillis());
	}
	/**
	 * 更新地图
	 */
	private void changeCamera(CameraUpdate update) {
		aMap.moveCamera(update);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// The screen is kept on only while the ride is in the foreground; onPause clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		BikeLog.i("RunningActivity", "7: "+System.currentTimeMillis());
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		if(locationManagerProxy!=null){
			// The listener is unregistered first, then the proxy is torn down and the field
			// nulled.
			locationManagerProxy.removeUpdates(this);
			locationManagerProxy.destory();
		}
		locationManagerProxy=null;
		if(blueToothController!=null){
			blueToothController.disconnect();
			blueToothController.release();
		}
		// Stops the timer and the speaker if the ride was left without finishing; a no-op after it.
		runningActivityModel.quitTraining();
		Intent floatingIntent=new Intent(RunningActivity.this,FloatingWindowService.class);
		floatingIntent.putExtra("operation", FloatingWindowService.OPERATION_HIDE);
		startService(floatingIntent);
	}
	/**
	 * Plain Android callback from the listener interface; fixes are handled in the AMapLocation
	 * overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	/**
	 * The single marker for the latest position, replaced on each accepted fix.
	 */
	Circle lastCircle;
	@Override
	public void onLocationChanged(AMapLocation newLocation) {
		if(newLocation!=null){
			// AMap accuracy is in metres, so fixes worse than 20 m are dropped entirely: neither
			// drawn nor passed to the model.
			if(newLocation.getAccuracy()>20){
				return;
			}
			// The previous accepted point, or null before the first one.
			LatLng lastLocation=runningActivityModel.getCurrentLocation();
			if (lastLocation!=null) {
				LatLng startLatLng = lastLocation;
				LatLng newLatLng=new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
				// A jump of more than 1e6 m (1000 km) from the last point is discarded as a bad
				// fix.
				if(AMapUtils.calculateLineDistance(startLatLng, newLatLng)>1e6)
					return;
				// Removing the old circle first leaves only one position marker on the map.
				if(lastCircle!=null)
					lastCircle.remove();
				lastCircle=aMap.addCircle(new CircleOptions().center(newLatLng).radius(1).strokeColor(Color.argb(50, 1, 1, 1))
						.fillColor(Color.argb(50, 1, 1, 1)).strokeWidth(25));
				// Each accepted fix draws one segment from the previous point, so the track builds
				// up piece by piece beneath the start image.
				aMap.addPolyline(new PolylineOptions()
						.add(startLatLng,newLatLng)
						.color(getResources().getColor(R.color.bike_main_color))
						.width(30).zIndex(0));
				runningActivityModel.LocationUpdate(newLocation);
				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(newLatLng,18f,0,0)));
			} else{
				LatLng newLatLng=new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
				// On the first fix, a start image 20 m wide marks the origin, kept above the track
				// by z-index 1 while segments use 0.
				GroundOverlay groundOverlay = aMap.addGroundOverlay(new GroundOverlayOptions()
				.anchor(0.5f, 0.5f).transparency(0.1f).image(BitmapDescriptorFactory.fromResource(R.drawable.running_start)).position(newLatLng, 20));
				groundOverlay.setZIndex(1);
				runningActivityModel.LocationUpdate(newLocation);
				// The first view is rotated to a bearing of 30 degrees; later fixes use bearing 0.
				changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(newLatLng,18f,0,30)));
			}
		}
	}
	
	/**
	 * Values other than the three constants leave the icon image unchanged, although it still
	 * becomes visible.
	 */
	public void updateBatteryData(int power){
		batteryImageView.setVisibility(View.VISIBLE);
		switch(power){
		case BlueToothController.HIGH_BATTERY:
			batteryImageView.setBackgroundResource(R.drawable.high_battery);
			rechargeTextView.setVisibility(View.INVISIBLE);
			break;
		case BlueToothController.MEDIUM_BATTERY:
			batteryImageView.setBackgroundResource(R.drawable.medium_battery);
			rechargeTextView.setVisibility(View.INVISIBLE);
			break;
		case BlueToothController.LOW_BATTERY:
			batteryImageView.setBackgroundResource(R.drawable.low_battery);
			rechargeTextView.setVisibility(View.VISIBLE);
			break;
		}
	}
	private void showFinishTrainingDialog(){
		View.OnClickListener okListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing is handed to the model; in this code the screen closes only when the
				// model calls finishTrainingActivityModel.
				runningActivityModel.finishTrainingCountSeconds();
			}
		};
		//如果点击取消按钮，则返回，不结束锻炼
		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves the ride running.
				return;
			}
		};
		DialogUtil.getSingleTextViewDialog(this, "结束训练",
				"是否结束训练？", okListener, cancelListener).show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is consumed and turned into the confirmation dialog, so one press cannot leave the
		// ride; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handle = true;
			showFinishTrainingDialog();
		}
		return handle;
	}
	@Override
	public void finishTrainingActivityModel(String fileUrl) {
		// Passes the model's file URL as "fileName" and from = 1, then finishes so that going back
		// does not return to the ride.
		Intent intent=new Intent(this,FinishActivity.class);
		Bundle bundle = new Bundle();
        bundle.putString("fileName", fileUrl);
        bundle.putInt("from", 1);
        intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	@Override
	public void refreshDisplayedData(double heartRate, double stepFrequency,
			int currentTime, double currentDistance, double currentSpeed,
			double calorie) {
		heartRateTextView.setText(""+String.format("%.0f", heartRate));
		stepFrequencyTextView.setText(""+String.format("%.0f", stepFrequency));
		// Seconds are shown as hh:mm:ss: 3725 becomes 01:02:05.
		String timeString = String.format(Locale.PRC, "%02d:%02d:%02d",currentTime/(60*60), (currentTime/60)%60,currentTime%60);
		currentTimeTextView.setText(timeString);
		// Metres are shown as kilometres with two decimals: 1234 gives 1.23km.
		currentDistanceTextView.setText(String.format("%.2f", currentDistance/1000)+"km");
		runningSpeedTextView.setText(""+String.format("%.2f", currentSpeed));
		// Shown divided by 1000 with one decimal: 45200 gives 45.2.
		calorieTextView.setText(""+String.format("%.1f", calorie/1000));
		BikeLog.i("RunningActivity", "stepFrequency: "+stepFrequency);
	}
	public void updateBlueToothData(float cadence,float heartRate){
		runningActivityModel.updateBlueToothData(cadence,heartRate);
	}
	/**
	 * This float overload only logs the value; the icon is updated by the int overload.
	 */
	public void updateBatteryData(float power) {
		System.out.println("battery: "+power);
	}
	@Override
	public void tryReconnect() {
		BikeLog.i("RunningActivity", "tryReconnect");
		// Without a bound device there is no controller, so nothing is retried.
		if(blueToothController!=null)
			blueToothController.tryReconnect();
	}
	@Override
	public void onSetUserInfoFinished(int result, String message) {
		
	}
	public void updateBlueToothConnectionState(boolean connected){
		// The model is told of the state first, then the icon follows it.
		runningActivityModel.updateBlueToothData(connected);
		if(connected){
			bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_connected);
		}else{
			bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_disconnected);
		}
	}
}
