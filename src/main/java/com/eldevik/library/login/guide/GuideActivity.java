/*
 * Shows a swipeable guide of full-screen images, choosing a bike or run image set from the app's
 * package name, with a row of dots marking the current page. The last page's start button hides
 * the pager and dots and reveals login and register buttons. Those buttons open LoginActivity or
 * RegisterActivity for a result, and whatever result code comes back is passed on as this
 * activity's own result before it finishes. Back presses are intercepted, so a second press within
 * two seconds sends the user to the home screen.
 */
package com.eldevik.library.login.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldevik.library.login.login.LoginActivity;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Request codes for the two screens; onActivityResult treats both the same way.
	 */
	public static final int GUIDE_TO_LOGIN = 0;
	public static final int GUIDE_TO_REGISTER = 1; // 跳转至注册页面

	private ViewPager vp;
	private GuidePagerAdapter vpAdapter;
	private List<View> views;

	/* 引导图片资源名 */
	private ArrayList<String> pics;
	/**
	 * One dot per picture; the disabled dot marks the current page.
	 */
	private ImageView[] dots; // 导航小点集合
	private int currentIndex; // 记录当前页
	private LinearLayout pageDots;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		final Button loginButton = findViewById(R.id.loginButton);
		final Button registerButton = findViewById(R.id.registerButton);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// Both buttons stay hidden until the last page's start button is pressed.
		loginButton.setVisibility(View.INVISIBLE);
		registerButton.setVisibility(View.INVISIBLE);
		pics = new ArrayList<String>();
		// Five bike images when the package name contains "bike", otherwise four run images.
		if (FileUtils.getPackageName(this).contains("bike")) {
			pics.add("guide_viewpager_bike_1");
			pics.add("guide_viewpager_bike_2");
			pics.add("guide_viewpager_bike_3");
			pics.add("guide_viewpager_bike_4");
			pics.add("guide_viewpager_bike_5");
		}else {
			pics.add("guide_viewpager_run_1");
			pics.add("guide_viewpager_run_2");
			pics.add("guide_viewpager_run_3");
			pics.add("guide_viewpager_run_4");
		}
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.guide_viewpager_page, null);
			view.setLayoutParams(mParams);
			String picname = pics.get(i);
			// Drawables are looked up by name in a fixed package, switched to the bike package
			// under the same "bike" check, so the name list and package always match.
			int picResId = getResources().getIdentifier(picname,
					"drawable", "com.eldevik.run");
			if (FileUtils.getPackageName(this).contains("bike")) {
				picResId = getResources().getIdentifier(picname,
						"drawable", "com.eldevik.bike");
			}
			view.setBackgroundResource(picResId);
			Button startButton = view.findViewById(R.id.start);
			// Only the final page keeps its start button; with five bike pictures, for example,
			// pages 0 to 3 hide it and page 4 wires it.
			if (i < pics.size() - 1) {
				startButton.setVisibility(View.INVISIBLE);
			} else {
                startButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						vp.setVisibility(View.INVISIBLE);
						pageDots.setVisibility(View.INVISIBLE);
						loginButton.setVisibility(View.VISIBLE);
						registerButton.setVisibility(View.VISIBLE);
					}
				});
			}
			views.add(view);
		}
		vp = findViewById(R.id.viewpager);
		vpAdapter = new GuidePagerAdapter(views);
		vp.setAdapter(vpAdapter);
		// Page changes reach onPageSelected, which moves the dot.
		vp.setOnPageChangeListener(this);
		initDots();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loginButton) {
			startActivityForResult(new Intent(this, LoginActivity.class), GUIDE_TO_LOGIN);
		} else if (v.getId() == R.id.registerButton) {
			startActivityForResult(new Intent(this, RegisterActivity.class), GUIDE_TO_REGISTER);
		}
	}

	// 从登录或注册页面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 将返回码作为本页面的结果返回
		setResult(resultCode);
		// Finishes for any request code, and the returned data is dropped.
		finish();
	}

	// 连续按两次返回键退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here; other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return false;
	}
	
	/**
	 * Static, so it is shared by every instance; it stays true for two seconds after the first
	 * back press.
	 */
	private static volatile Boolean isExit = false;
	
	private void exitBy2Click() {
		// The first press arms the flag and a timer clears it after 2000 ms; a second press inside
		// that window starts the home intent but does not finish this activity.
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					// The timer cancels itself after its one run so its thread ends.
					tExit.cancel();
				}
			}, 2000); // 2秒后取消退出状态
		} else {
			Intent i = new Intent();
	        i.setAction(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        startActivity(i);
		}
	}

	private void initDots() {
		pageDots = findViewById(R.id.page_dots);

		// Sized from pics, so there is one dot for each guide page.
		dots = new ImageView[pics.size()];

		/*
		 * 循环取得小点图片
		 */
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < pics.size(); i++) {
			dots[i] = new ImageView(this);
			dots[i].setImageResource(R.drawable.page_indicator_bg);
			dots[i].setLayoutParams(mParams);
			dots[i].setPadding(10, 0, 10, 0);
			dots[i].setEnabled(true);// 导航圆点
			dots[i].setOnClickListener(this);// 注册监听事件
			dots[i].setTag(i);

			pageDots.addView(dots[i]);
		}

		// Page 0 starts as current, so its dot starts disabled.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position); // 更改指示器图片

	}
	
	/**
	 * 设置当前圆点的位置
	 */
	private void setCurDot(int positon) {
		// Ignores out-of-range positions and the page already current; moving from 0 to 2, for
		// example, disables dot 2, re-enables dot 0 and sets currentIndex to 2.
		if (positon < 0 || positon > pics.size() - 1
				|| currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
}
