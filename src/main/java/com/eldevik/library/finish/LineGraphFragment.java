/*
 * Shows the four line charts of a finished workout. setData stores four sample lists and a total
 * time, and onCreateView later inflates the layout, gives each list to its LineGraphView with a
 * chart mode, and picks icons and labels by package name. setData must run before the view is
 * created, because onCreateView reads the fields only once. When the package name contains "run",
 * the first chart plots pace and the fourth is labelled step frequency; otherwise they are
 * labelled speed and cadence.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class LineGraphFragment extends Fragment {
    private View view;
    /**
     * Empty by default, so a fragment shown without setData draws empty charts on the fixed
     * fallback scales, with every x label "0", instead of failing.
     */
    private List<Double> paceList = new ArrayList<>();
    private List<Double> altitudeList = new ArrayList<>();
    private List<Double> heartrateList = new ArrayList<>();
    private List<Double> stepFrequencyList = new ArrayList<>();
    /**
     * Total workout time in seconds, used only for the x-axis labels; the horizontal spacing of
     * the points comes from the list lengths.
     */
    private int totalTime;

    /**
     * 设置数据
     *
     * @param paceList          配速列表
     * @param altitudeList      海拔列表
     * @param heartrateList     心率列表
     * @param stepFrequencyList 步频列表
     * @param totalTime         总时间
     */
    public void setData(List<Double> paceList, List<Double> altitudeList,
                        List<Double> heartrateList, List<Double> stepFrequencyList, int totalTime) {
        // The lists are kept by reference, not copied. When the pace chart is built in PACE mode,
        // the view model rewrites that list in place, so the caller's list changes and must be
        // modifiable. None of the lists may be null, because the view model calls size() on each.
        this.paceList = paceList;
        this.altitudeList = altitudeList;
        this.heartrateList = heartrateList;
        this.stepFrequencyList = stepFrequencyList;
        this.totalTime = totalTime;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.finish_linegraph_fragment, container, false);
        // The pace chart gets its data later, inside the branch, because its mode (PACE or SPEED)
        // depends on the package name.
        final LineGraphView paceLineGraphView = view.findViewById(R.id.paceLineGraphView);
        LineGraphView altitudeLineGraphView = view.findViewById(R.id.altitudeLineGraphView);
        // setData must come before the first draw, because LineGraphView.onDraw uses its model
        // without a null check; invalidate then asks for a redraw with the new model.
        altitudeLineGraphView.setData(altitudeList,
                totalTime, LineGraphViewModel.ALTITUDE);
        altitudeLineGraphView.invalidate();
        LineGraphView heartrateLineGraphView = view.findViewById(R.id.heartrateLineGraphView);
        heartrateLineGraphView.setData(heartrateList, totalTime, LineGraphViewModel.HEARTRATE);
        heartrateLineGraphView.invalidate();
        LineGraphView stepFrequencyLineGraphView = view.findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencyList, totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        ImageView heartrateImageView = view.findViewById(R.id.heartrateImageView);
        ImageView paceImageView = view.findViewById(R.id.paceImageView);
        ImageView altitudeImageView = view.findViewById(R.id.altitudeImageView);
        ImageView stepFrequencyImageView = view.findViewById(R.id.stepFrequencyImageView);
        TextView paceUnitTextView = view.findViewById(R.id.paceUnitTextView);
        TextView paceTextView = view.findViewById(R.id.paceTextView);
        TextView stepFrequencyTextView = view.findViewById(R.id.stepFrequencyTextView);
        TextView stepFrequencyUnitTextView = view.findViewById(R.id.stepFrequencyUnitTextView);
        // A package name containing "run" selects the run drawables with pace and spm labels; any
        // other name selects the bike drawables with speed, cadence and rpm labels.
        if (FileUtils.getPackageName(view.getContext()).contains("run")) {
            heartrateImageView.setBackgroundResource(R.drawable.finish_run_linegraph_heartrate);
            paceImageView.setBackgroundResource(R.drawable.finish_run_linegraph_pace);
            altitudeImageView.setBackgroundResource(R.drawable.finish_run_linegraph_altitude);
            stepFrequencyImageView.setBackgroundResource(R.drawable.finish_run_linegraph_step_frequency);
            paceUnitTextView.setText(view.getContext().getResources().getString(R.string.pace_unit_bracket));
            paceTextView.setText(view.getContext().getResources().getString(R.string.pace));
            stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.step_frequency));
            stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.spm_bracket));

            // PACE mode inverts the y-axis so that smaller values sit higher, and it first
            // replaces values below 0.00001 or above 25 with 25.
            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.PACE);
            paceLineGraphView.invalidate();
        } else {
            heartrateImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_heartrate);
            paceImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_speed);
            altitudeImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_altitude);
            stepFrequencyImageView.setBackgroundResource(R.drawable.finish_bike_linegraph_cadence);
            paceUnitTextView.setText(view.getContext().getResources().getString(R.string.speed_unit_bracket));
            paceTextView.setText(view.getContext().getResources().getString(R.string.speed));
            stepFrequencyTextView.setText(view.getContext().getResources().getString(R.string.cadence));
            stepFrequencyUnitTextView.setText(view.getContext().getResources().getString(R.string.rpm_bracket));

            // SPEED mode uses the ordinary upward scale, with no clamping of values.
            paceLineGraphView.setData(paceList, totalTime, LineGraphViewModel.SPEED);
            paceLineGraphView.invalidate();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
