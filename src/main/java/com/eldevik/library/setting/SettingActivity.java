/*
 * Runs the settings screen, which shows the user's profile fields in a list and offers password,
 * device binding, logout, offline map, about and help entries. Each profile row opens a dialog
 * built by setDialogView on the one shared AlertDialog.Builder. Confirming the dialog writes the
 * value into the UserInfo singleton, marks it as not uploaded, commits it and queues an upload
 * through tryUploadUserInfo. onResume first checks a stored session-expired flag, then syncs user
 * info from the server at most once per entry; results return through the implemented callback
 * interfaces. Logout wipes the database, files and preferences before queuing the logout request,
 * and a concrete subclass supplies toWelcomeActivity.
 */
package com.eldevik.library.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.BaseActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.offlinemap.OfflineMapActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.syncmodel.GetUserInfoSync;
import com.eldevik.syncmodel.GetUserInfoSync.GetUserInfoInterface;
import com.eldevik.syncmodel.LogoutSync;
import com.eldevik.syncmodel.LogoutSync.LogoutModelInterface;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.library.sync.SetUserInfoSync.SetUserInfoInterface;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract because toWelcomeActivity has no body here; the sync objects receive this activity and
 * report back through the three callback methods at the end of the class.
 */
public abstract class SettingActivity extends BaseActivity implements OnClickListener,
		SetUserInfoInterface, LogoutModelInterface,
		GetUserInfoInterface {
	/**
	 * Dialog kinds for setDialogView; they are one higher than the list positions that open them
	 * (position 0 opens NICKNAME, which is 1).
	 */
	private final static int NICKNAME = 1;
	private final static int SEX = 2;
	private final static int HEIGHT = 3;
	private final static int WEIGHT = 4;
	private final static int BIRTHDAY = 5;

	private ListView userinfoListView;

	private SettingAdapter userinfoAdapter;

	/**
	 * Holds the most recently created profile dialog; every Cancel and Okay handler dismisses
	 * through this field, so it must be assigned before the dialog can be tapped.
	 */
	private AlertDialog setUserinfoDialog;
	/**
	 * Created once in onCreate and reused by every profile dialog, so each setDialogView call
	 * overwrites the title and each show method overwrites the view before create().
	 */
	private AlertDialog.Builder setUserinfoBuilder;
	/**
	 * The visibility of the bind and unbind views is the screen's only record of binding state;
	 * onClick reads unbindTextView to decide which dialog to open.
	 */
	private TextView unbindTextView;
	private TextView bindTextView;

	private ImageView bindImageView;
	private ImageView unbindImageView;

	public final static String BINDING_RECEIVER = "BindingReceiver";

	private ProgressDialog getUserInfoDialog;// 同步用户数据的进度条
	private ProgressDialog logoutingDialog;// 退出登录的进度条

	/**
	 * Static, so the double-press state is shared by all instances; volatile because a Timer
	 * thread resets it while the UI thread reads it.
	 */
	private static volatile Boolean isExit = false;// 第一次按返回键的标志位

	@SuppressLint("HandlerLeak")
	public Handler macScannerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 扫描绑定设备成功
			case 1:
				bindTextView.setVisibility(View.INVISIBLE);
				bindImageView.setVisibility(View.INVISIBLE);
				unbindTextView.setVisibility(View.VISIBLE);
				unbindImageView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);

		userinfoListView = findViewById(R.id.contentListView);
		// Rows are mapped to dialogs by position below, so the adapter's row order must stay
		// nickname, sex, height, weight, birthday.
		userinfoAdapter = new SettingAdapter(this);
		userinfoListView.setAdapter(userinfoAdapter);
		userinfoListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						switch (position) {
						case 0:
							showUsernameDialog();
							break;

						case 1:
							showSexPickerViewDialog();
							break;

						case 2:
							showHeightPickerViewDialog();
							break;

						case 3:
							showWeightPickerViewDialog();
							break;

						case 4:
							showTimePickerViewDialog();
							break;

						default:
							break;
						}
					}
				});

		// Called after setAdapter so the helper has the adapter's rows to measure.
		HeightUtils.setListViewHeightBasedOnChildren(userinfoListView);

		RelativeLayout modifyPasswordLayout = findViewById(R.id.modifyPasswordLayout);
		RelativeLayout bindLayout = findViewById(R.id.bindLayout);
		RelativeLayout logoutLayout = findViewById(R.id.logoutLayout);
		RelativeLayout offlineMapLayout = findViewById(R.id.offlineMapLayout);
		RelativeLayout aboutLayout = findViewById(R.id.aboutLayout);
		RelativeLayout helpCenterLayout = findViewById(R.id.helpCenterLayout);

		unbindTextView = findViewById(R.id.unbindTextView);
		bindTextView = findViewById(R.id.bindTextView);

		modifyPasswordLayout.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		offlineMapLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		helpCenterLayout.setOnClickListener(this);

		bindImageView = findViewById(R.id.bindImageView);
		unbindImageView = findViewById(R.id.unbindImageView);

		setUserinfoBuilder = new AlertDialog.Builder(this);
	}

	@Override
	protected void onStart() {
		// Set before super.onStart() so that the base class already sees the value 2 when its
		// onStart runs.
		activityType = 2;
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An empty stored MAC means no device is bound; any other value shows the unbind state.
		UserInfo userInfo = UserInfo.getUserinfo();

		if (userInfo.getBindMac().equals("")) {
			bindTextView.setVisibility(View.VISIBLE);
			bindImageView.setVisibility(View.VISIBLE);
			unbindTextView.setVisibility(View.INVISIBLE);
			unbindImageView.setVisibility(View.INVISIBLE);
		} else if (!userInfo.getBindMac().equals("")) {
			bindTextView.setVisibility(View.INVISIBLE);
			bindImageView.setVisibility(View.INVISIBLE);
			unbindTextView.setVisibility(View.VISIBLE);
			unbindImageView.setVisibility(View.VISIBLE);
		}

		// 检测是否由于session过期而重新登录
		SharedPreferences lastSyncTimePref = getSharedPreferences(
				"SyncTimePref", Context.MODE_PRIVATE);
		// The flag lives in SyncTimePref and defaults to 0 when absent; only the value 1 triggers
		// the forced re-login.
		int isSessionExpired = lastSyncTimePref
				.getInt("is_session_expired", 0);
		// finish() does not end this method, so it returns here: a sync without the session would
		// mark the cleared preferences expired again.
		if (1 == isSessionExpired) {
			Toast.makeText(this, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
			// Clearing local data also wipes SyncTimePref, including this flag, so the next launch
			// does not come straight back here.
			clearLocalData();
			toWelcomeActivity();
			finish();
			return;
		}

		// 如果有网络连接，则同步用户信息
		if (isSettingFirstInOrFromBackground) {
			isSettingFirstInOrFromBackground = false;
			if (NetworkUtils.isConnected(this)) {
				// 弹出进度条
				getUserInfoDialog = new ProgressDialog(this);
				getUserInfoDialog.setMessage("正在同步用户信息");
				getUserInfoDialog.show();
				// 实例化同步对象
				GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
				CookieRequest request = getUserInfoSync
						.getGetUserInfoModel(this);
				// The request reports to onGetUserInfoFinished because this activity was passed to
				// the sync object as its listener.
				MyApp.get().getRequestQueue().add(request);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Gives pending profile changes another upload attempt each time the screen is left;
		// nothing is queued when the sync object returns no request.
		tryUploadUserInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.modifyPasswordLayout) {
			startActivity(new Intent(this, ChangePasswordActivity.class));
		} else if (v.getId() == R.id.logoutLayout) {
			OnClickListener cancelListener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			};

			OnClickListener okListener = new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Local data is wiped before the logout request is sent, so it is gone
					// whatever the server answers.
					clearLocalData();

					// 弹出进度条
					logoutingDialog = new ProgressDialog(SettingActivity.this);
					logoutingDialog.setMessage("正在退出登录");
					// Not cancelable, so it stays up until onLogoutFinished dismisses it and
					// leaves the screen.
					logoutingDialog.setCancelable(false);
					logoutingDialog.show();
					LogoutSync logoutSync = new LogoutSync(SettingActivity.this);
					MyApp.get().getRequestQueue().add(logoutSync.getLogoutModel());
				}
			};

			DialogUtil.getSingleTextViewDialog(this,
					"退出登录", "是否退出登录？", okListener, cancelListener).show();
		} else if (v.getId() == R.id.bindLayout) {
			// Uses the current visibility as the binding state, which onResume, the handler and
			// the unbind dialog keep in step.
			if (unbindTextView.getVisibility() == View.VISIBLE) {
				showUnbindDialog();
			} else {
				showBindDialog();
			}
		} else if (v.getId() == R.id.offlineMapLayout) {
			Intent intent = new Intent(this, OfflineMapActivity.class);
			// 标识跳转来源为设置界面
			intent.putExtra("from", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.aboutLayout) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (v.getId() == R.id.helpCenterLayout) {
			startActivity(new Intent(this, HelpCenterActivity.class));
		}
	}

	/*
	 * 弹出绑定对话框
	 */
	private void showBindDialog() {
		// The success callback posts message 1 instead of touching views, leaving the view change
		// to macScannerHandler.
		BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(this, new OnBindSuccessListenerImpl() {
			@Override
			public void onBindSuccess(String bindWeCoachMac) {
				super.onBindSuccess(bindWeCoachMac);
				// 绑定成功，切换为已绑定的显示
				macScannerHandler.sendEmptyMessage(1);
			}
		});
		bindWecoachService.showDialog();
	}

	/*
	 * 弹出解除绑定对话框
	 */
	private void showUnbindDialog() {
		OnClickListener okListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				UserInfo userInfo = UserInfo.getUserinfo();
				// Clearing the MAC and setting isupload to 0 marks the profile as changed locally;
				// commit comes before the upload so the request is built from the saved values.
				userInfo.setBindMac("");
				// 未同步
				userInfo.setIsupload(0);
				userInfo.commit();

				tryUploadUserInfo();

				// 更改布局显示
				unbindTextView.setVisibility(View.INVISIBLE);
				unbindImageView.setVisibility(View.INVISIBLE);
				bindTextView.setVisibility(View.VISIBLE);
				bindImageView.setVisibility(View.VISIBLE);
			}
		};

		OnClickListener cancelListener = new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				return;
			}
		};

		AlertDialog unbindDialog = DialogUtil.getSingleTextViewDialog(this,
				"解除绑定", "是否解除绑定？", okListener, cancelListener);
		unbindDialog.show();
	}

	/**
	 * Wipes the database tables, files and preferences, then resets isActive to 0; it runs on both
	 * logout and session expiry.
	 */
	private void clearLocalData() {
		// 删除数据库数据
		clearDatabase();
		// 删除Files目录下的数据
		clearFiles();
		// 删除SharedPreferences数据
		clearSharedPreferences();
		// 清除当前活动状态
		isActive = 0;
	}

	/**
	 * 清除sharedpreferences数据
	 */
	private void clearSharedPreferences() {
		SharedPreferences settings = getSharedPreferences("SyncTimePref",
				Context.MODE_PRIVATE);
		settings.edit().clear().commit();
		settings = getSharedPreferences("CustomizedActionPref",
				Context.MODE_PRIVATE);
		settings.edit().clear().commit();
		settings = getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
		settings.edit().clear().commit();
		// Runs right after UserinfoPref is cleared, so the reload reads the emptied preferences.
		UserInfo.reloadUserInfo();
		settings = getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
		settings.edit().clear().commit();
	}

	private void clearFiles() {
		FileUtils.deleteAllFiles(this);
	}

	private void clearDatabase() {
		Cursor.deleteAllCursors();
		RecordPackage.deleteAllRecordPackages();
	}

	/**
	 * Reads the current UserInfo into the adapter and redraws the list, so each row shows the
	 * latest committed values.
	 */
	private void resetAdapter() {
		UserInfo userInfo = UserInfo.getUserinfo();
		userinfoAdapter.refreshData(userInfo);
		userinfoAdapter.notifyDataSetChanged();
	}

	/**
	 * getSetUserInfoModel may return null, in which case nothing is queued; the answer arrives in
	 * onSetUserInfoFinished, which does nothing with it.
	 */
	private void tryUploadUserInfo() {
		// 上传个人信息
		SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
		CookieRequest request = setUserInfoSync.getSetUserInfoModel(this);

		if (request != null) {
			MyApp.get().getRequestQueue().add(request);
		}
	}

	/*
	 * 根据dialogType返回对应类型的dialog
	 */
	@SuppressLint("InflateParams")
	private View setDialogView(int dialogType) {
		int dialogLayout = 0;
		String title = "";
		String unit = "";
		switch (dialogType) {
		case NICKNAME:
			title = "修改昵称";
			dialogLayout = R.layout.dialog_nick;
			break;
		case SEX:
			title = "性别";
			dialogLayout = R.layout.dialog_sexpickerview;
			break;
		case HEIGHT:
			title = "身高";
			dialogLayout = R.layout.dialog_pickerview;
			unit = "cm";
			break;
		case WEIGHT:
			title = "体重";
			dialogLayout = R.layout.dialog_pickerview;
			unit = "kg";
			break;
		case BIRTHDAY:
			title = "生日";
			dialogLayout = R.layout.dialog_three_pickerview;
			break;
		default:
			break;
		}

		// Inflated without a parent because the dialog builder becomes its container through
		// setView.
		View userView = getLayoutInflater().inflate(dialogLayout, null);
		userView.setBackgroundColor(Color.WHITE);

		LayoutInflater inflaterDl = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogue_title = inflaterDl.inflate(R.layout.dialog_title, null);
		TextView diglogueTextTitle = (TextView) dialogue_title
				.findViewById(R.id.diglogueTextTitle);
		diglogueTextTitle.setText(title);
		// Stored on the shared builder, so this title applies to whichever dialog is created next.
		setUserinfoBuilder.setCustomTitle(dialogue_title);

		// Only height and weight set a unit, so only their layout needs a unitTextView; the other
		// layouts are never searched for it.
		if (!unit.equals("")) {
			TextView unitTextView = (TextView) userView
					.findViewById(R.id.unitTextView);
			unitTextView.setText(unit);
		}

		Button Cancel = userView.findViewById(R.id.ButtonCancel);
		Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses through the field, which the calling show method assigns right after
				// this view is built.
				setUserinfoDialog.dismiss();
			}
		});

		return userView;
	}

	@SuppressLint("InflateParams")
	private void showUsernameDialog() {
		getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);

		View userView = setDialogView(NICKNAME);

		final EditText edit = (EditText) userView
				.findViewById(R.id.edittext);

		Button Okay = userView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: empty, then the allowed characters through Httpcode, then a
				// maximum of 20 characters; the first failure shows a toast and keeps the dialog
				// open.
				String aString = edit.getText().toString();
				// 如果用户昵称为"",返回提示
				if (aString.equals("")) {
					Toast.makeText(SettingActivity.this, "昵称不能为空",
							Toast.LENGTH_SHORT).show();
				} else if (!Httpcode.isUserNameValid(aString)) {
					Toast.makeText(SettingActivity.this,
							"昵称只能含有中文、数字、英文字母或下划线", Toast.LENGTH_SHORT)
							.show();
				} else if (aString.length() > 20) {
					Toast.makeText(SettingActivity.this, "昵称过长",
							Toast.LENGTH_SHORT).show();
				} else {
					// 保存用户输入的昵称
					String newname = edit.getText().toString();
					UserInfo userInfo = UserInfo.getUserinfo();
					userInfo.setNickname(newname);
					userInfo.setIsupload(0);
					userInfo.commit();

					tryUploadUserInfo();

					resetAdapter();
					setUserinfoDialog.dismiss();
				}

			}
		});

		setUserinfoBuilder.setView(userView);
		setUserinfoDialog = setUserinfoBuilder.create();
		setUserinfoDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showSexPickerViewDialog() {
		// The stored gender is used directly as the picker index, so 0 selects the first entry and
		// 1 the second.
		final UserInfo userInfo = UserInfo.getUserinfo();
		final int initPosition = userInfo.getGender();

		View sexPickerView = setDialogView(SEX);

		final SexPickerView sexPicker = (SexPickerView) sexPickerView
				.findViewById(R.id.firstPicker);

		// The list order must match the gender codes written on Okay: the first entry is saved as
		// 0 and the second as 1.
		List<String> data = new ArrayList<String>();
		data.add("女");
		data.add("男");

		sexPicker.setData(data);
		sexPicker.setmCurrentSelected(initPosition);

		Button Okay = sexPickerView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int i;
				if(sexPicker.getLastSelect() == "女"){
					i = 0;
				}else{
					i = 1;
				}

				userInfo.setGender(i);
				userInfo.setIsupload(0);
				userInfo.commit();

				tryUploadUserInfo();

				resetAdapter();
				setUserinfoDialog.dismiss();
			}
		});

		setUserinfoBuilder.setView(sexPickerView);
		setUserinfoDialog = setUserinfoBuilder.create();
		setUserinfoDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showHeightPickerViewDialog() {
		final UserInfo userInfo = UserInfo.getUserinfo();
		final int currentHeight = userInfo.getHeight();

		View heightPickerView = setDialogView(HEIGHT);

		final PickerView heightPicker = (PickerView) heightPickerView
				.findViewById(R.id.firstPicker);

		List<String> data = new ArrayList<String>();
		// Builds 180 entries from 50 to 229 cm, so a height maps to index height minus 50; for
		// example, 170 cm selects index 120.
		for (int i = 0; i <= 179; i++)
			data.add("" + (i + 50));
		heightPicker.setData(data);
		heightPicker.setmCurrentSelected(currentHeight - 50);

		Button Okay = heightPickerView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker hands back the shown string, which is parsed back to the height in
				// cm.
				int newHeight = Integer.valueOf(heightPicker
						.getLastSelect());

				userInfo.setHeight(newHeight);
				userInfo.setIsupload(0);
				userInfo.commit();

				tryUploadUserInfo();

				resetAdapter();
				setUserinfoDialog.dismiss();
			}
		});

		setUserinfoBuilder.setView(heightPickerView);
		setUserinfoDialog = setUserinfoBuilder.create();
		setUserinfoDialog.show();
	}

	@SuppressLint("InflateParams")
	private void showWeightPickerViewDialog() {
		final UserInfo userInfo = UserInfo.getUserinfo();
		final int currentWeight = userInfo.getWeight();

		View weightPickerView = setDialogView(WEIGHT);

		final PickerView weightPicker = (PickerView) weightPickerView
				.findViewById(R.id.firstPicker);

		List<String> data = new ArrayList<String>();
		// Builds 210 entries from 20 to 229 kg; for example, 65 kg selects index 45.
		for (int i = 0; i <= 209; i++)
			data.add("" + (i + 20));
		weightPicker.setData(data);
		weightPicker.setmCurrentSelected(currentWeight - 20);

		Button Okay = weightPickerView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int newWeight = Integer.valueOf(weightPicker
						.getLastSelect());

				userInfo.setWeight(newWeight);
				userInfo.setIsupload(0);
				userInfo.commit();

				tryUploadUserInfo();

				resetAdapter();
				setUserinfoDialog.dismiss();
			}
		});

		setUserinfoBuilder.setView(weightPickerView);
		setUserinfoDialog = setUserinfoBuilder.create();
		setUserinfoDialog.show();
	}

	/*
	 * 生日设置滑动条列表
	 */
	@SuppressLint("InflateParams")
	private void showTimePickerViewDialog() {
		final UserInfo userInfo = UserInfo.getUserinfo();
		String birthday = userInfo.getBirthday();
		// Expects three dash-separated numbers of year, month and day, the same layout that Okay
		// writes back below.
		String[] s = birthday.split("-");
		int birthYear, birthMonth, birthDate;
		birthYear = Integer.parseInt(s[0]);
		birthMonth = Integer.parseInt(s[1]);
		birthDate = Integer.parseInt(s[2]);

		View BirthPickerView = setDialogView(BIRTHDAY);

		final PickerView yearPicker = (PickerView) BirthPickerView
				.findViewById(R.id.firstPicker);
		final PickerView monthPicker = (PickerView) BirthPickerView
				.findViewById(R.id.secondPicker);
		final PickerView dayPicker = (PickerView) BirthPickerView
				.findViewById(R.id.thirdPicker);

		// 年或月变化时，按当月天数重建日期列表
		PickerView.onSelectListener listener = new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Rebuilds the day list whenever the year or month changes, keeping the chosen day
				// when it still fits the new month.
				int selectedyear = Integer.parseInt(yearPicker.getLastSelect());
				int selectedmonth = Integer.parseInt(monthPicker
						.getLastSelect());
				// Defaults to day 1 when the day list is still empty, as on the first call made
				// below.
				int selectedday = 1;
				if (dayPicker.getmDataList() != null
						&& dayPicker.getmDataList().size() > 0) {
					selectedday = Integer.parseInt(dayPicker.getLastSelect());
				}

				Calendar cal = Calendar.getInstance();
				// Calendar months count from zero, so the chosen month is reduced by one;
				// getActualMaximum then gives 29 for February of a leap year and 28 otherwise.
				cal.set(selectedyear, selectedmonth - 1, 1);
				int dayCount = cal.getActualMaximum(Calendar.DATE);
				List<String> data3 = new ArrayList<String>();
				for (int i = 1; i <= dayCount; i++)
					data3.add("" + i);
				dayPicker.setData(data3);
				if (selectedday <= dayCount)
					dayPicker.setSelected(selectedday - 1);
			}
		};

		// Offers years from 1900 through the current year; the index is the birth year minus 1900,
		// so 1990 selects index 90.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));

		List<String> data = new ArrayList<String>();
		for (int i = 1900; i <= cal.get(Calendar.YEAR); i++)
			data.add("" + i);
		yearPicker.setData(data);
		yearPicker.setmCurrentSelected(birthYear - 1900);
		yearPicker.setOnSelectListener(listener);

		List<String> data2 = new ArrayList<String>();
		for (int i = 1; i <= 12; i++)
			data2.add("" + i);
		monthPicker.setData(data2);
		monthPicker.setmCurrentSelected(birthMonth - 1);
		monthPicker.setOnSelectListener(listener);

		// Called once by hand to fill the day list for the stored year and month; the stored day
		// index is set only afterwards, so it lands in the rebuilt list.
		listener.onSelect("");
		dayPicker.setmCurrentSelected(birthDate - 1);

		Button Okay = BirthPickerView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int lastyear = Integer.valueOf(yearPicker.getLastSelect());
				int lastmonth = Integer.valueOf(monthPicker.getLastSelect());
				int lastday = Integer.valueOf(dayPicker.getLastSelect());
				// A birthday after today is refused with a toast and the dialog stays open; today
				// itself is accepted.
				if (hasExceededToday(lastyear, lastmonth, lastday)) {
					Toast.makeText(SettingActivity.this, "请保证生日早于当前日期",
							Toast.LENGTH_SHORT).show();
				} else {
					// Pads month and day to two digits, so month 3 becomes "03", which keeps the
					// stored birthday in the layout that the split above reads.
					NumberFormat format = NumberFormat.getInstance();
					format.setMaximumIntegerDigits(2);
					format.setMinimumIntegerDigits(2);
					String newBirthday = lastyear + "-"
							+ format.format(lastmonth) + "-"
							+ format.format(lastday);

					userInfo.setBirthday(newBirthday);
					userInfo.setIsupload(0);
					userInfo.commit();

					tryUploadUserInfo();

					resetAdapter();
					setUserinfoDialog.dismiss();
				}
			}
		});

		setUserinfoBuilder.setView(BirthPickerView);
		setUserinfoDialog = setUserinfoBuilder.create();
		setUserinfoDialog.show();
	}

	/**
	 * Compares year first, then month, then day, and returns true only when the given date is
	 * strictly later than today's date from the device clock.
	 */
	protected boolean hasExceededToday(int lastYear, int lastMonth,
			int lastDay) {
		// 获得当前日期
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));

		int currentYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH返回值比月份小一，所以加一
		int currentMonth = cal.get(Calendar.MONTH) + 1;
		int currentDate = cal.get(Calendar.DATE);

		if (currentYear < lastYear) {
			return true;
		} else if (currentYear == lastYear) {
			if (lastMonth > currentMonth) {
				return true;
			} else if (lastMonth == currentMonth) {
				if (lastDay > currentDate) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回键，连按两次才退出
		boolean value = false;
		// Only the back key is consumed; every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
			value = true;
		}
		return value;
	}

	private void exitBy2Click() {
		// The first press arms the flag and schedules a reset after 2000 ms; a second press inside
		// that window sends the app to the home screen without finishing this activity.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {
					isExit = false; // 取消退出
					// The Timer runs this single task and is then cancelled, so its thread ends
					// after the reset.
					tExit.cancel();
				}
			}, 2000);
		} else {
			// 模拟退出：回到桌面
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}
	}

	@Override
	public void onSetUserInfoFinished(int code, String warnInfo) {
	}

	@Override
	public void onLogoutFinished(int code, String warnInfo) {
		// Runs whatever code the server returned, since local data was already cleared before the
		// request.
		logoutingDialog.dismiss();
		toWelcomeActivity();
		finish();
	}

	public abstract void toWelcomeActivity();

	@Override
	public void onGetUserInfoFinished(int code, String warnInfo) {
		// Refreshes the list only while the sync dialog is still up; it is created in onResume
		// before the request is queued.
		if (getUserInfoDialog.isShowing()) {
			resetAdapter();
			getUserInfoDialog.dismiss();
		}
	}
}
