/*
 * Shows the speed, altitude, heart rate and cadence series of an activity as four LineGraphView
 * charts sharing one total time. setData only stores the lists, by reference, and onCreateView
 * hands each to its view with a type constant and requests a redraw, so data set after the view
 * exists is not shown until the view is created again.
 */
package com.eldevik.process1start.page3finish;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldevik.bike.R;
import com.eldevik.library.finish.LineGraphView;
import com.eldevik.library.finish.LineGraphViewModel;

import java.util.ArrayList;
import java.util.List;

public class LineGraphFragment extends Fragment {
    private List<Double> speedList;
    private List<Double> altitudeList;
    private List<Double> heartrateList;
    private List<Double> stepFrequencyList;
    private int totalTime;

    /**
     * Empty lists let the graphs be built even when setData was never called; totalTime then stays
     * 0.
     */
    public LineGraphFragment() {
        speedList = new ArrayList<Double>();
        altitudeList = new ArrayList<Double>();
        heartrateList = new ArrayList<Double>();
        stepFrequencyList = new ArrayList<Double>();
    }

    /**
     * Keeps the caller's lists rather than copying them, so later changes to them are seen the
     * next time the view is created.
     */
    public void setData(List<Double> speedList,
                        List<Double> altitudeList,
                        List<Double> heartrateList,
                        List<Double> stepFrequencyList, int totalTime) {
        this.speedList = speedList;
        this.altitudeList = altitudeList;
        this.heartrateList = heartrateList;
        this.stepFrequencyList = stepFrequencyList;
        this.totalTime = totalTime;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_linegraph_fragment, container, false);

        LineGraphView speedLineGraphView = view.findViewById(R.id.paceLineGraphView);
        // invalidate asks the view to redraw with the data just set.
        speedLineGraphView.setData(speedList, totalTime, LineGraphViewModel.SPEED);
        speedLineGraphView.invalidate();

        LineGraphView altitudeLineGraphView = view.findViewById(R.id.altitudeLineGraphView);
        altitudeLineGraphView.setData(altitudeList, totalTime, LineGraphViewModel.ALTITUDE);
        altitudeLineGraphView.invalidate();

        LineGraphView heartrateLineGraphView = view.findViewById(R.id.heartrateLineGraphView);
        heartrateLineGraphView.setData(heartrateList, totalTime, LineGraphViewModel.HEARTRATE);
        heartrateLineGraphView.invalidate();

        LineGraphView stepFrequencyLineGraphView = view.findViewById(R.id.stepFrequencyLineGraphView);
        stepFrequencyLineGraphView.setData(stepFrequencyList, totalTime, LineGraphViewModel.STEP_FREQUENCY);
        stepFrequencyLineGraphView.invalidate();

        return view;
    }
}
