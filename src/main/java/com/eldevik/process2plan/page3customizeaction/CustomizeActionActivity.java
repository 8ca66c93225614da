/*
 * Shows one custom cycling exercise, either the speed or the cadence type, with its target value,
 * and lets the user change that value, reset it or start the workout. The mode name comes from the
 * launching intent. Together with the private preference file CustomizedActionPref, it builds a
 * CustomizeActionModel that every screen action reads and writes. The picker dialog offers the
 * stored value list for the current type, and choosing 自定义 swaps it for a free-entry dialog that
 * adds the typed number to that list. After any save, updateWidgets refreshes the target text, and
 * Start hands the mode name to CountdownActivity under the customized plan id.
 */
package com.eldevik.process2plan.page3customizeaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.bike.R;
import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.finish.Mode;
import com.eldevik.library.setting.PickerView;
import com.eldevik.process1start.page2countdown.CountdownActivity;

import java.util.List;

/**
 *  自定义运动锻炼界面
 */
public class CustomizeActionActivity extends Activity implements OnClickListener {

	/**
	 * Holds the current type, target value and value lists, and is replaced with a new model on
	 * reset, so the dialog listeners read this field at click time rather than a copy.
	 */
	private CustomizeActionModel customizeAction;
	/**
	 * Looked up once in setWidgets and rewritten by updateWidgets after every save or reset.
	 */
	private TextView intensityAmountTextView;
	/**
	 * Assigned just before show(), so its button and picker listeners, which can only fire after
	 * the dialog is showing, can dismiss it through this field.
	 */
	private AlertDialog setTypeAndAmountDialog;
	private AlertDialog customizeParameterDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.activity_customize_action);

		// Expects the launching intent to carry a modeName extra, which the model uses to override
		// the stored type.
		String modeName = this.getIntent().getExtras().getString("modeName");

		SharedPreferences customizeActionPref = this.getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
		customizeAction = new CustomizeActionModel(customizeActionPref,modeName);
		// setWidgets must run first, because it looks up the text view that updateWidgets writes
		// to.
		setWidgets();
		updateWidgets();
	}

	private void setWidgets()
	{
		RelativeLayout intensityLayout = this.findViewById(R.id.intensityLayout);
		Button intensityButton = this.findViewById(R.id.intensityButton);
		// Only the exact type string 踏频训练 gets the cadence label, and every other type, including
		// unknown ones, is labelled as speed.
		if(customizeAction.getType().equals("踏频训练"))
		{
			intensityButton.setText("踏频");
		}
		else
		{
			intensityButton.setText("速度");
		}
		Button startButton = this.findViewById(R.id.startButton);
		Button resetButton = this.findViewById(R.id.resetButton);
		intensityLayout.setOnClickListener(this);
		startButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		intensityAmountTextView = this.findViewById(R.id.intensityAmountTextView);

		String modeName = customizeAction.getType();
		// The image, the title and the introduction string resource all come from the Mode found
		// for this type name.
		Mode mode = Mode.getInstance(modeName);

		ImageView customizedActionImageView = (ImageView) this
				.findViewById(R.id.customizedActionImageView);
		customizedActionImageView.setBackgroundResource(mode
				.getImageIdentifier());

		TextView titleTextView = (TextView) this
				.findViewById(R.id.titleTextView);
		titleTextView.setText(mode.getName());

		TextView introductionTextView = (TextView) this
				.findViewById(R.id.introductionTextView);
		introductionTextView.setText(this.getResources().getString(
				mode.getIntroduction()));

	}

	private void updateWidgets()
	{
		// Shows the amount with a unit for the two known types, for example 10 followed by the
		// speed unit string, and shows the bare amount for any other type.
		intensityAmountTextView.setText(customizeAction.getIntensityAmountWithUnit());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {

		Intent intent;
		switch (view.getId() ) {
			case R.id.startButton:
				// The countdown screen receives only the customized plan id and the mode name,
				// while the target value itself is read from the preference file where it was
				// saved.
				Bundle bundle = new Bundle();
				bundle.putInt("planId",Plan.CUSTOMIZED_PLAN);
				bundle.putString("modeName", customizeAction.getType());
				intent = new Intent(CustomizeActionActivity.this,
						CountdownActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.intensityLayout:
				showPickerDialog();
				break;
			case R.id.resetButton:
				// Clearing the whole file drops the saved targets and added list entries for both
				// types, so the rebuilt model falls back to 50 for cadence, 10 for speed and the
				// default lists.
				SharedPreferences customizeActionPref = this.getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
				customizeActionPref.edit().clear().commit();
				// Rebuilt from the intent's mode name so the screen keeps the same type after the
				// reset.
				customizeAction = new CustomizeActionModel(customizeActionPref,this.getIntent().getExtras().getString("modeName"));
				updateWidgets();
			default:
				break;
		}
	}

	/**
	 * 显示dialog,设置目标类型和目标值
	 */
	@SuppressLint("InflateParams")
	private void showPickerDialog() {

		View view = this.getLayoutInflater().inflate(R.layout.customize_action_pickerview_dialog, null);
		view.setBackgroundColor(Color.WHITE);

		AlertDialog.Builder builder = new AlertDialog.Builder(CustomizeActionActivity.this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogue_title = inflater.inflate(R.layout.dialog_title, null);
		TextView diglogueTextTitle = dialogue_title.findViewById(R.id.diglogueTextTitle);
		// The title carries the unit for the speed and cadence types, so the listed numbers need
		// no unit of their own.
		diglogueTextTitle.setText(customizeAction.getTypeWithUnitName());

		builder.setCustomTitle(dialogue_title);

		final PickerView amountPicker = view.findViewById(R.id.amountPicker);

		SharedPreferences customizeActionPref = this.getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);

		// Read fresh from preferences for the current type, so values added through the custom
		// dialog appear the next time this picker opens.
		List<String> selectionList = customizeAction.getSelectionList(customizeActionPref); //通过getSharedPreferences 得到selectionList
		amountPicker.setData(selectionList);
		// Starts at the first entry regardless of which target is currently saved.
		amountPicker.setmCurrentSelected(0);
		amountPicker.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// The 自定义 entry is a command, not a value: selecting it closes this picker and
				// opens the free-entry dialog without waiting for OK.
				if(text.equals("自定义"))
				{
					showCustomizeParameterDialog();
					setTypeAndAmountDialog.dismiss();
				}
			}
		});

		Button Cancel = view.findViewById(R.id.cancelButton);
		Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				setTypeAndAmountDialog.dismiss();
			}
		});

		Button Okay = view.findViewById(R.id.OKButton);
		Okay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				SharedPreferences customizeActionPref = CustomizeActionActivity.this.getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
				// Commits whichever entry the picker last reported, before the target text is
				// refreshed.
				customizeAction.saveSelection(customizeActionPref,amountPicker.getLastSelect());
				updateWidgets();
				setTypeAndAmountDialog.dismiss();
			}
		});

		builder.setView(view);
		setTypeAndAmountDialog = builder.create();
		setTypeAndAmountDialog.show();
	}

	/**
	 * 显示dialog,输入自定义目标值
	 */
	@SuppressLint("InflateParams")
	private void showCustomizeParameterDialog() {

		View userView = this.getLayoutInflater().inflate(R.layout.customize_action_customize_parameter_dialog,null);
		userView.setBackgroundColor(Color.WHITE);

		final EditText inputEditText = userView.findViewById(R.id.edittext);
		if (customizeAction.getType().equals("踏频训练"))
			inputEditText.setHint("请输入踏频值");
		else
			inputEditText.setHint("请输入速度值");

		AlertDialog.Builder userBuilder = new AlertDialog.Builder(CustomizeActionActivity.this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogue_title = inflater.inflate(R.layout.dialog_title, null);
		TextView diglogueTextTitle = dialogue_title.findViewById(R.id.diglogueTextTitle);
		// Unlike the picker title, this one shows the bare type name without a unit.
		diglogueTextTitle.setText(customizeAction.getType());

		userBuilder.setCustomTitle(dialogue_title);

		Button Cancel = userView.findViewById(R.id.ButtonCancel);
		Cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				customizeParameterDialog.dismiss();
			}
		});

		Button Okay = userView.findViewById(R.id.ButtonOkay);
		Okay.setOnClickListener(new OnClickListener() {

			@SuppressLint({ "ShowToast", "ShowToast" })
			@Override
			public void onClick(View view) {
				SharedPreferences customizeActionPref = CustomizeActionActivity.this.getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
				int result;
				try
				{
					// Anything that is not plain integer text throws here, including empty input
					// or a number beyond int range.
					result = Integer.parseInt(inputEditText.getText().toString());
					// Zero and negatives are routed to the same catch, so -5 and abc both show the
					// toast and leave the dialog open for another try.
					if(result<=0)
						throw new NumberFormatException();
					// The list is extended before the target is saved, and the new value is
					// inserted just ahead of the trailing 自定义 entry.
					customizeAction.updateSelectionList(customizeActionPref, ""+result);
					customizeAction.saveSelection(customizeActionPref, ""+result);
					updateWidgets();
					customizeParameterDialog.dismiss();
				}
				catch(NumberFormatException e)
				{
					Toast toast = Toast.makeText(CustomizeActionActivity.this, "请输入大于0的整数", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		userBuilder.setView(userView);
		customizeParameterDialog = userBuilder.create();
		customizeParameterDialog.show();
	}

}
