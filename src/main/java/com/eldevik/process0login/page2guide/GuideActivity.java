/*
 * Shows a five-page swipeable introduction with a row of page dots. Tapping the start button on
 * the last page reveals the login and register buttons. The page views are built in onCreate
 * before the dots, and each page change goes through onPageSelected into setCurDot, which keeps
 * one dot disabled as the selected marker. A login or register screen that returns RESULT_OK makes
 * this screen pass RESULT_OK on and close. The back key never closes this screen; two presses
 * within two seconds open the home screen.
 */
package com.eldevik.process0login.page2guide;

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

import com.eldevik.bike.R;
import com.eldevik.library.login.guide.GuidePagerAdapter;
import com.eldevik.process0login.page3login.LoginActivity;
import com.eldevik.process0login.page4register.RegisterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GuideActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	// 启动登录、注册页面的请求码
	private static final int GUIDE_TO_LOGIN = 0;
	private static final int GUIDE_TO_REGISTER = 1;
	private ViewPager vp;
	private GuidePagerAdapter vpAdapter;
	private List<View> views;
	private ArrayList<String> pics;
	private LinearLayout pageDots;
	private ImageView[] dots;

	private Button loginButton;
	private Button registerButton;

	// 记录当前选中位置
	private int currentIndex;

	/**
	 * Static, so it is shared by every instance of this screen. The first back press sets it and a
	 * timer clears it after 2000 ms, so a second press counts only inside that window.
	 */
	private static volatile Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		// 登录与注册按钮
		loginButton = findViewById(R.id.loginButton);
		registerButton = findViewById(R.id.registerButton);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setVisibility(View.INVISIBLE);
		registerButton.setVisibility(View.INVISIBLE);

		// viewpager
		pics = new ArrayList<String>();
		// Each name is looked up below as a drawable in the com.eldevik.bike package. The size of
		// this list also sets the number of pages and the number of dots.
		pics.add("guide_viewpager_1");
		pics.add("guide_viewpager_2");
		pics.add("guide_viewpager_3");
		pics.add("guide_viewpager_4");
		pics.add("guide_viewpager_5");

		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.size(); i++) {
			View view = getLayoutInflater().inflate(
					R.layout.guide_viewpager_page, null);
			view.setLayoutParams(mParams);
			String picname = pics.get(i);
			// getIdentifier returns 0 when no drawable has this name, and setBackgroundResource(0)
			// then leaves the page with no background.
			int picResId = getResources().getIdentifier(picname,
					"drawable", "com.eldevik.bike");
			view.setBackgroundResource(picResId);

			Button startButton = view.findViewById(R.id.start);
			// Only the last page (index 4 of 5) keeps its start button visible and clickable;
			// every earlier page hides its button.
			if (i < pics.size() - 1) {
				startButton.setVisibility(View.INVISIBLE);
			} else {
				// The listener reads vp and pageDots when the button is tapped, not when the
				// listener is created. By then vp has been set further down in onCreate and
				// pageDots has been set by initDots.
				startButton.setOnClickListener(new View.OnClickListener() {
					// 在最后一页点击按钮时，隐藏引导页并显示登录与注册按钮
					@Override
					public void onClick(View v) {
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
		vp.setOnPageChangeListener(this);

		initDots();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginButton:
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivityForResult(intentLogin, GUIDE_TO_LOGIN);
			break;

		case R.id.registerButton:
			Intent intentRegister = new Intent(this, RegisterActivity.class);
			startActivityForResult(intentRegister, GUIDE_TO_REGISTER);
			break;
		}
	}

	/**
	 * Login、Register的返回处理函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		/*
		 * 如果返回OK
		 */
		if (resultCode == RESULT_OK) {
			/*
			 * 执行对应的流程：
			 */
			if (requestCode == GUIDE_TO_LOGIN || requestCode == GUIDE_TO_REGISTER) {
				// 登录或注册成功，返回上一个页面
				setResult(RESULT_OK);
				// The activity that started this one receives the RESULT_OK set just above. Any
				// other result code skips this step, so the guide and its buttons stay on screen.
				finish();
			}
		}

	}

	/**
	 * 监听回退键 双击退出程序，期间显示Toast提示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and passed to exitBy2Click. Every other key returns false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			return true;
		}
		return false;
	}

	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// After 2000 ms the task clears the flag and cancels its own Timer, which ends that
			// timer's background thread.
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			// A second press inside the window opens the home screen instead of calling finish, so
			// this activity stays in its task.
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		pageDots = findViewById(R.id.page_dots);

		// Creates one dot per picture and tags each with its page index. An enabled dot means
		// unselected and a disabled dot means selected.
		dots = new ImageView[pics.size()];
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 循环创建小点图片
		for (int i = 0; i < pics.size(); i++) {
			dots[i] = new ImageView(this); // 为每一页创建一个小点
			dots[i].setImageResource(R.drawable.page_indicator_bg);// 默认都设为灰色
			dots[i].setLayoutParams(mParams);// 设置图片宽高
			dots[i].setPadding(10, 0, 10, 0);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
			pageDots.addView(dots[i]);
		}

		// Page 0 is shown first, so its dot starts out selected.
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int positon) {
		setCurDot(positon);
	}

	/**
	 * 设置当前页面的圆点
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Ignores positions out of range and reselection of the current page. Example: moving from
		// page 0 to page 2 disables dots[2], re-enables dots[0] and sets currentIndex to 2.
		if (positon < 0 || positon > pics.size() - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
	}
}
