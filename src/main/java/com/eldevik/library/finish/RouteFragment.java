/*
 * Shows the summary of a finished workout: the route drawn on an AMap map plus formatted pace,
 * calories, cadence or heart rate, start date and time, distance and duration. setData must be
 * called before the view is created, because onCreateView reads every stored field, including
 * packageName and context. onCreateView positions the camera, fits it to the route through scale,
 * and registers a listener so that reDraw repaints the route whenever a camera move finishes. When
 * the package name contains "bike", the same layout is relabelled to show speed and cadence
 * instead of pace and step frequency. The lifecycle overrides forward events to the MapView.
 */
package com.eldevik.library.finish;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sdk.utils.FileUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Map Fragment.
 */
public class RouteFragment extends Fragment{
    //the point count in line is less than LINE_NUMBER_MAX_COUNT 250
    private static final int LINE_NUMBER_MAX_COUNT = 250;
    //zoom of the opening Camera Position
    public static final int START_CAMERA_ZOOM = 15;

    private MapView mapView;
    private AMap aMap;
    private List<LatLng> locationList = new ArrayList<LatLng>();
    private LatLng startLatLng;
    /**
     * Read as minutes and a fraction: the integer part becomes the minutes and the fraction times
     * 60 becomes the seconds.
     */
    private double averagePace;
    private double totalCalorie;
    /**
     * Divided by 1000 before being shown with the km string.
     */
    private double totalDistance;
    /**
     * Seconds since the epoch; onCreateView multiplies it by 1000 to build a Date.
     */
    private int startTime;
    /**
     * Seconds; it is split into hours, minutes and seconds for display.
     */
    private int totalTime;
    private String packageName;
    private double averageStepFrequency;
    private double averageHeartrate;
    /**
     * Kept from setData so that scale can look up the window service.
     */
    private Context context;

    /**
     * Used to choose the plan image; this default applies only if setData never replaces it.
     */
    private String planName = "自由锻炼";

    private ImageView planImageView;
    private RelativeLayout summaryLayout;

    /**
     * Returns null until onCreateView has run.
     */
    public ImageView getPlanImageView() {
        return planImageView;
    }

    public RelativeLayout getSummaryLayout() {
        return summaryLayout;
    }

    /**
     * Stores the values only and touches no views, so it has to run before onCreateView. The
     * caller's list is assigned directly rather than copied.
     */
    public void setData(Context context,
                        List<LatLng> locationList,
                        double averagePace,
                        double totalCalorie,
                        double totalDistance,
                        int startTime,
                        int totalTime,
                        String planName,
                        double averageStepFrequency,
                        double averageHeartrate,
                        LatLng startLatLng){
        // Later checked for "bike" to switch between run and bike presentation.
        this.packageName = FileUtils.getPackageName(context);
        this.context = context;
        this.locationList = locationList;
        this.averagePace = averagePace;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.planName = planName;
        this.averageStepFrequency = averageStepFrequency;
        this.averageHeartrate = averageHeartrate;
        this.startLatLng = startLatLng;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.finish_route_fragment, container, false);
        mapView = view.findViewById(R.id.map);
        // The MapView must receive onCreate before getMap is called below.
        mapView.onCreate(savedInstanceState);
        planImageView = view.findViewById(R.id.planImageView);
        planImageView.setBackgroundResource(Plan.getRunImageIdentifier(planName));

        summaryLayout = view.findViewById(R.id.summaryLayout);

        aMap = mapView.getMap();
        // Starts at zoom 15 on the start point when one is given; scale below may move the camera
        // again for a route of two or more points.
        if(startLatLng != null){
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng,
                    START_CAMERA_ZOOM,0,0)));
        }

        // The route is painted only once a camera move ends, so the marker sizes in reDraw follow
        // the final zoom.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                reDraw(cameraPosition.zoom);
            }
        });

        // scale itself also returns early for a single point.
        if (locationList != null && locationList.size() > 0) {

            scale(aMap, locationList);
        }

        // number keeps up to 2 decimals, number0 up to 1 and number1 none; grouping is off, so
        // 1234.5 prints as "1234.5" and not "1,234.5".
        NumberFormat number = NumberFormat.getInstance();
        number.setMinimumFractionDigits(0);
        number.setMaximumFractionDigits(2);
        number.setGroupingUsed(false);

        NumberFormat number0 = NumberFormat.getInstance();
        number0.setMinimumFractionDigits(0);
        number0.setMaximumFractionDigits(1);
        number0.setGroupingUsed(false);

        NumberFormat number1 = NumberFormat.getInstance();
        number1.setMinimumFractionDigits(0);
        number1.setMaximumFractionDigits(0);
        number1.setGroupingUsed(false);

        TextView paceTextView = view.findViewById(R.id.paceTextView);
        TextView calorieTextView = view.findViewById(R.id.calorieTextView);
        TextView stepFrequencyTextView = view.findViewById(R.id.stepFrequencyTextView);
        TextView heartrateTextView = view.findViewById(R.id.heartrateTextView);
        TextView dateTextView = view.findViewById(R.id.dateTextView);
        TextView timeTextView = view.findViewById(R.id.timeTextView);
        TextView distanceTextView = view.findViewById(R.id.distanceTextView);
        TextView durationTextView = view.findViewById(R.id.durationTextView);

        // Example: a pace of 5.75 gives 5 minutes and 0.75 * 60 = 45 seconds, shown as 5'45''.
        // Seconds are not padded, so 5.05 shows as 5'3''.
        int minute = (int)averagePace;
        int second = (int)((averagePace % 1) * 60);

        paceTextView.setText("" + minute + "'" + second + "''");
        // Example: 123456 becomes 123.456, shown as "123.5".
        calorieTextView.setText("" + number0.format(totalCalorie / 1000));
        stepFrequencyTextView.setText("" +  number1.format(averageStepFrequency));
        heartrateTextView.setText("" +  number1.format(averageHeartrate));

        Calendar myCal = Calendar.getInstance();
        // startTime is widened to long before multiplying, because an int seconds value times 1000
        // would overflow.
        myCal.setTime(new Date(((long)startTime) * 1000));
        Resources resources = getActivity().getResources();
        //date
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Calendar.MONTH is zero-based, hence the +1; the "00" pattern pads single digits, for
        // example March 7 becomes "03月07日".
        String date = decimalFormat.format(myCal.get(Calendar.MONTH) + 1) + "月"
                + decimalFormat.format(myCal.get(Calendar.DAY_OF_MONTH)) + "日";
        dateTextView.setText(date);

        //time
        String time = (decimalFormat.format(myCal.get(Calendar.HOUR_OF_DAY)) + ":" +
                decimalFormat.format(myCal.get(Calendar.MINUTE)));
        timeTextView.setText(time);

        NumberFormat number2 = NumberFormat.getInstance();
        number2.setMinimumFractionDigits(0);
        number2.setMaximumFractionDigits(2);
        number2.setGroupingUsed(false);
        double km = 1d * totalDistance / 1000;
        // The date variable is reused for the distance text; for example, 5234 gives 5.234, shown
        // as "5.23" followed by the km string.
        date = number2.format(km) + resources.getString(R.string.km);
        distanceTextView.setText(date);

        // Example: 3725 seconds formats as 01:02:05. Hours are not wrapped at 24.
        String durationStr = String.format(Locale.PRC
                , "%02d:%02d:%02d"
                , totalTime / 3600
                , (totalTime / 60) % 60
                , totalTime % 60);

        durationTextView.setText(durationStr);
        if(packageName.contains("bike")){
            // Overrides the run image set earlier in this method.
            planImageView.setBackgroundResource(Plan.getBikeImageIdentifier(planName));

            //paceNameTextView
            TextView paceNameTextView = view.findViewById(R.id.paceNameTextView);
            paceNameTextView.setText(resources.getString(R.string.speed));
            ImageView paceImageView = view.findViewById(R.id.paceImageView);
            paceImageView.setBackgroundResource(R.drawable.finish_speed);
            double averageSpeed = 0;
            // Guards against division by zero, leaving speed at 0. Otherwise speed is 60 / pace;
            // for example, a pace of 2.5 gives 24.
            if(averagePace > 0.001){
                averageSpeed = 60 / averagePace;
            }
            paceTextView.setText("" + number.format(averageSpeed));
            TextView paceUnitTextView = view.findViewById(R.id.paceUnitTextView);
            paceUnitTextView.setText(resources.getString(R.string.speed_unit));

            //step frequency
            TextView stepFrequencyNameTextView = view.findViewById(R.id.stepFrequencyNameTextView);
            stepFrequencyNameTextView.setText(resources.getString(R.string.cadence));
            ImageView stepFrequencyImageView = view.findViewById(R.id.stepFrequencyImageView);
            stepFrequencyImageView.setBackgroundResource(R.drawable.finish_cadence);
            TextView stepFrequencyUnitTextView = view.findViewById(R.id.stepFrequencyUnitTextView);
            stepFrequencyUnitTextView.setText(resources.getString(R.string.rpm));
        }
        return view;
    }

    /**
     * Needs aMap, so it only works after onCreateView has run.
     */
    public void screenShot(AMap.OnMapScreenShotListener onMapScreenShotListener){
        this.aMap.getMapScreenShot(onMapScreenShotListener);
    }

    /**
     * re-draw background route.
     *
     * @param zoom the zoom of current Camera Position.
     */
    private void reDraw(float zoom){
        // Chosen by the same "bike" test as onCreateView.
        int paintColor;
        if(packageName.contains("bike")) {
            paintColor = getResources().getColor(R.color.bike_main_color);
        }
        else {
            paintColor = getResources().getColor(R.color.run_main_color);
        }
        // Removes the previous mask, route and markers so that repeated camera changes do not
        // stack overlays.
        aMap.clear();

        //gray mask of the map view
        aMap.addPolygon(new PolygonOptions()
                .add(new LatLng(-40, 50),
                        new LatLng(-40, 179),
                        new LatLng(90, 179),
                        new LatLng(90, 50))
                .strokeColor(Color.parseColor("#4A000000"))
                .fillColor(Color.parseColor("#4A000000"))
                .zIndex(10));

        //background route
        if (locationList.size() > LINE_NUMBER_MAX_COUNT) {
            // Thins the route by taking every interval-th point. Example: 1000 points give an
            // interval of 4, so 250 points plus the last; 600 points give an interval of 2, so 300
            // points plus the last. The result can therefore exceed 250 points.
            int interval = locationList.size() / LINE_NUMBER_MAX_COUNT;
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(paintColor)
                    .width(30).zIndex(20);

            for (int i = 0; i < locationList.size(); i += interval) {
                polylineOptions.add(locationList.get(i));
            }
            // Keeps the drawn line ending at the real finish even when the stride skips the last
            // index. When the stride lands on it, the point is added twice.
            polylineOptions.add(locationList.get(locationList.size() - 1));
            aMap.addPolyline(polylineOptions);
        } else {
            // With 250 points or fewer, every point is drawn; an empty list still adds an empty
            // polyline.
            aMap.addPolyline(new PolylineOptions()
                    .color(paintColor)
                    .zIndex(20)
                    .width(30)
                    .addAll(locationList));
        }

        // Start and finish markers are drawn only when the route has at least one point.
        if (locationList.size() > 0) {
            LatLng startPoint = locationList.get(0);
            LatLng finishPoint = locationList.get(locationList.size() - 1);
            //set the start point and the finish point
            double radius = 0.0005 * Math.pow(2, 16 - zoom);
            // The half-width in degrees is 0.0005 * 2^(16 - zoom): 0.0005 at zoom 16 and 0.001 at
            // zoom 15. It doubles for each zoom level out, so the icons keep roughly the same size
            // on screen.
            LatLngBounds startPointRadiusBounds = new LatLngBounds
                    .Builder()
                    .include(new LatLng(startPoint.latitude - radius, startPoint.longitude - radius))
                    .include(new LatLng(startPoint.latitude + radius, startPoint.longitude + radius))
                    .build();
            LatLngBounds finishPointRadiusBounds = new LatLngBounds
                    .Builder()
                    .include(new LatLng(finishPoint.latitude - radius, finishPoint.longitude - radius))
                    .include(new LatLng(finishPoint.latitude + radius, finishPoint.longitude + radius))
                    .build();
            // zIndex 30 places the markers above the route (20), which sits above the gray mask
            // (10).
            aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f)
                            .transparency(0.1f)
                            .image(BitmapDescriptorFactory
                                    .fromResource(R.drawable.running_start))
                            .positionFromBounds(startPointRadiusBounds)
                            .zIndex(30)
            );
            aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f)
                            .transparency(0.1f)
                            .image(BitmapDescriptorFactory
                                    .fromResource(R.drawable.running_finish))
                            .positionFromBounds(finishPointRadiusBounds)
                            .zIndex(30)
            );
        }

        //refresh the ui
        mapView.invalidate();
    }

    /**
     * Scale the map to Fit the Route.
     *
     * @param aMap           the aMap of mapView.
     * @param locationList   the route coordinate.
     */
    private void scale(AMap aMap, List<LatLng> locationList) {
        // With fewer than two points there is no span to fit, so the camera keeps its current
        // position.
        if (locationList == null || locationList.size() < 2) {
            return;
        }

        // Finds the westmost and eastmost points by longitude; the first point seeds both.
        LatLng leftPoint = locationList.get(0);
        LatLng rightPoint = locationList.get(0);
        for (LatLng point : locationList) {
            if (point.longitude < leftPoint.longitude) {
                leftPoint = point;
            }
            if (point.longitude > rightPoint.longitude) {
                rightPoint = point;
            }
        }
        // Measured in meters along the west point's latitude, so only the longitude difference
        // counts.
        float horizontalSpan = AMapUtils.calculateLineDistance(leftPoint,
                new LatLng(leftPoint.latitude, rightPoint.longitude));


        // Finds the southmost and northmost points by latitude, in the same way as above.
        LatLng topPoint = locationList.get(0);
        LatLng bottomPoint = locationList.get(0);
        for (LatLng point : locationList) {
            if (point.latitude < bottomPoint.latitude) {
                bottomPoint = point;
            }
            if (point.latitude > topPoint.latitude) {
                topPoint = point;
            }
        }
        //distance in vertical direction
        float verticalSpan = AMapUtils.calculateLineDistance(topPoint, new LatLng(bottomPoint.latitude, topPoint.longitude));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full display size in pixels, not the map view's own size.
        int widthInPixels = windowManager.getDefaultDisplay().getWidth();
        int heightInPixels = windowManager.getDefaultDisplay().getHeight();
        // Zoom is 16 minus log2 of the meters per pixel. Example: a span of 2000 m over 1000 px
        // gives 2 m/px, so zoom 15. The vertical span is scaled by 1.5 first, so 1000 m over 1500
        // px gives zoom 16. A span of 0 gives a log of -Infinity, so the zoom becomes +Infinity
        // and is clamped to 20 below.
        float zoomHorizontal = (float) (16 - Math.log(horizontalSpan / widthInPixels) / Math.log(2));
        float zoomVertical = (float) (16 - Math.log(1.5 * verticalSpan / heightInPixels) / Math.log(2));

        // The smaller zoom is used so the route fits in both directions.
        float zoom = zoomHorizontal < zoomVertical ? zoomHorizontal : zoomVertical;

        //the min/max limit of map scaler
        zoom = zoom < 3 ? 3 : zoom;
        // Keeps the result between 3 and 20.
        zoom = zoom > 20 ? 20 : zoom;

        // The center of the bounding box, not the average of all points.
        LatLng centerPoint = new LatLng((bottomPoint.latitude + topPoint.latitude) / 2, (leftPoint.longitude + rightPoint.longitude) / 2);
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centerPoint,
                        zoom,
                        0,
                        0)
        ));
    }


    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The map view belongs to this fragment's view, so it is destroyed together with that
        // view.
        mapView.onDestroy();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView needs onResume and onPause forwarded to manage its rendering.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
