/*
 * Provides the fixed list of three training modes to the mode ListView and builds each row from a
 * Mode's image resource and name. ModeActivity reads the same list through getModePlanList to map
 * a clicked position to its Mode.
 */
package com.eldevik.process2plan.page0mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.bike.R;
import com.eldevik.library.finish.Mode;

import java.util.ArrayList;
import java.util.List;

public class ModeAdapter extends BaseAdapter {
	
	/**
	 * The order set in the constructor is both the row order and the click mapping.
	 */
	private List<Mode> modeList = new ArrayList<Mode>();
	
	private LayoutInflater layoutInflater;
	
	public ModeAdapter(Context context) {
		Mode freeTraining = Mode.getInstance("自由骑行");
		Mode cadenceTraining = Mode.getInstance("踏频训练");
		Mode speedTraining = Mode.getInstance("速度训练");

		modeList.add(freeTraining);
		modeList.add(cadenceTraining);
		modeList.add(speedTraining);
	    
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return modeList.size();
	}

	@Override
	public Mode getItem(int index) {
		return modeList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they stay stable only while the list order is unchanged.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Mode currentModeModel = modeList.get(position);

		// A fresh row is inflated on every call and convertView is not reused, which is why the
		// ViewHolder lint warning is suppressed.
		View view = layoutInflater.inflate(R.layout.plan_list_training_item, parent, false);
		
		ImageView trainingPlanImageView = view.findViewById(R.id.trainingPlanImageView);
		trainingPlanImageView.setBackgroundResource(currentModeModel.getImageIdentifier());

		TextView trainingPlanNameTextView = view.findViewById(R.id.trainingPlanNameTextView);
		trainingPlanNameTextView.setText(currentModeModel.getName());
		
		return view;
	}
	
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<Mode> getModePlanList() {
		return modeList;
	}
}
