/*
 * Shows a finished workout: its route on an AMap map plus summary numbers formatted into text
 * views. setData must run before onCreateView, which reads the stored values once to fill the
 * labels. When there are points, onCreateView also calls scale so the camera fits the whole route.
 * The route and the start and end icons are drawn only by reDraw, which the camera-change listener
 * calls after every camera move with the new zoom, so the overlays are rebuilt at sizes that match
 * it. The lifecycle overrides forward to the MapView, which needs them to create, resume, pause
 * and destroy the map.
 */
package com.eldevik.process1start.page3finish;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.eldevik.bike.R;
import com.eldevik.library.bikeData.Plan;
import com.eldevik.library.sync.MyApp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RouteFragment extends Fragment {

    private MapView mapView;
    private AMap aMap;
    /**
     * Starts empty so a fragment shown without setData has no route; setData may replace it with
     * null, which both onCreateView and reDraw check.
     */
    private List<LatLng> locationList = new ArrayList<>();
    private double averageSpeed;
    private double totalCalorie;
    private double totalDistance; // 米
    /**
     * startTime is seconds since the epoch and totalTime is a count of seconds, as the formatting
     * in onCreateView treats them.
     */
    private int startTime;
    private int totalTime;
    private String planName;
    private double averageStepFrequency;
    private double averageHeartrate;

    /**
     * Routes with more points than this are thinned in reDraw before being drawn.
     */
    private static final int LINE_NUMBER_MAX_COUNT = 250;

    /**
     * Only stores the values and redraws nothing, so it has to be called before the view is
     * created.
     */
    public void setData(List<LatLng> locationList, double averageSpeed, double totalCalorie, double totalDistance,
                        int startTime, int totalTime, String planName, double averageStepFrequency, double averageHeartrate) {
        this.locationList = locationList;
        this.averageSpeed = averageSpeed;
        this.totalCalorie = totalCalorie;
        this.totalDistance = totalDistance;
        this.startTime = startTime;
        this.totalTime = totalTime;
        this.planName = planName;
        this.averageStepFrequency = averageStepFrequency;
        this.averageHeartrate = averageHeartrate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.finish_route_fragment, container, false);
        mapView = rootView.findViewById(R.id.map);
        // The MapView has to receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        ImageView planImageView = rootView.findViewById(R.id.planImageView);
        planImageView.setBackgroundResource(Plan.getImageIdentifier(planName));

        // 初始化地图控制器对象
        aMap = mapView.getMap();
        // 缩放变化后重绘轨迹
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only the finished change triggers a redraw, so a pinch or pan rebuilds the
                // overlays once instead of during the whole movement.
                reDraw(cameraPosition.zoom);
            }
        });

        // scale also returns on its own for fewer than two points, leaving the default camera.
        if (locationList != null && locationList.size() > 0) {
            // 根据轨迹缩放地图
            scale(aMap, locationList);
        }


        // numberFormat keeps up to two decimals, while numberFormat2 rounds to a whole number.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(2);

        NumberFormat numberFormat2 = NumberFormat.getInstance();
        numberFormat2.setMinimumFractionDigits(0);
        numberFormat2.setMaximumFractionDigits(0);

        TextView paceTextView = rootView.findViewById(R.id.paceTextView);
        TextView calorieTextView = rootView.findViewById(R.id.calorieTextView);
        TextView stepFrequencyTextView = rootView.findViewById(R.id.stepFrequencyTextView);
        TextView heartrateTextView = rootView.findViewById(R.id.heartrateTextView);
        TextView dateTextView = rootView.findViewById(R.id.dateTextView);
        TextView timeTextView = rootView.findViewById(R.id.timeTextView);
        TextView distanceTextView = rootView.findViewById(R.id.distanceTextView);
        TextView durationTextView = rootView.findViewById(R.id.durationTextView);
        paceTextView.setText("" + numberFormat.format(averageSpeed));
        // totalCalorie is divided by 1000 before display; for example, 251600 shows as 252.
        calorieTextView.setText("" + numberFormat2.format(totalCalorie / 1000));
        stepFrequencyTextView.setText("" + numberFormat.format(averageStepFrequency));
        heartrateTextView.setText("" + numberFormat2.format(averageHeartrate));

        Calendar cal = Calendar.getInstance();
        // startTime is in seconds, so it is widened to long before multiplying into milliseconds;
        // an int product would overflow for present-day timestamps.
        cal.setTime(new Date((long) startTime * 1000));
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // Calendar.MONTH counts from 0, hence the + 1, and the "00" pattern pads, so 5 March reads
        // 03月05日. The fields follow the device's default time zone.
        String date = decimalFormat.format(cal.get(Calendar.MONTH) + 1) + "月" + decimalFormat.format(cal.get(Calendar.DATE)) + "日";
        dateTextView.setText(date);
        String time = decimalFormat.format(cal.get(Calendar.HOUR_OF_DAY)) + ":" + decimalFormat.format(cal.get(Calendar.MINUTE));
        timeTextView.setText(time);
        NumberFormat numberFormatKilometer = NumberFormat.getInstance();
        numberFormatKilometer.setMinimumFractionDigits(0);
        numberFormatKilometer.setMaximumFractionDigits(1);
        // Converts metres to kilometres with one decimal at most: 12345 m shows as 12.3km.
        String distanceString = numberFormatKilometer.format(totalDistance / 1000) + "km";
        distanceTextView.setText(distanceString);

        // Splits seconds into hours, minutes and seconds, so 3725 gives 01:02:05; hours are not
        // wrapped, so long durations simply widen.
        String durationString = String.format(Locale.PRC, "%02d:%02d:%02d", totalTime / 3600, totalTime / 60 % 60, totalTime % 60);
        durationTextView.setText(durationString);

        return rootView;
    }

    /**
     * Rebuilds every overlay for the given zoom; clear removes the earlier mask, route and icons,
     * so each of them is added again on every call.
     */
    private void reDraw(float zoom) {
        // 清除地图上的覆盖物
        aMap.clear();

        // 半透明遮罩区域
        LatLng[] polyLatLng = new LatLng[]{new LatLng(-40, 50), new LatLng(-40, 179), new LatLng(90, 179), new LatLng(90, 50)};
        // The z-indices put this mask (10) below the route (20) and the start and end icons (30).
        PolygonOptions polygonOptions = new PolygonOptions().add(polyLatLng)
                .strokeColor(Color.parseColor("#4A000000"))
                .fillColor(Color.parseColor("#4A000000"))
                .zIndex(10);
        aMap.addPolygon(polygonOptions);

        // 没有轨迹点时不画轨迹和图标
        if (locationList == null || locationList.isEmpty()) {
            // With no points, only the mask is shown.
            mapView.invalidate();
            return;
        }

        // 运动轨迹
        int locationListSize = locationList.size();
        if (locationListSize > LINE_NUMBER_MAX_COUNT) {
            // Keeps every interval-th point, using integer division. 1000 points give step 4 and
            // 250 points kept, while 600 give step 2 and 300 kept.
            int interval = locationListSize / LINE_NUMBER_MAX_COUNT;
            // 添加初始点及轨迹
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(getResources().getColor(R.color.bike_main_color))
                    .zIndex(20)
                    .width(30);

            for (int i = 0; i < locationList.size(); i = i + interval) {
                polylineOptions.add(locationList.get(i));
            }
            // The last point is always appended so the line ends at the finish even when the step
            // skips it; if it was already sampled, it simply appears twice.
            polylineOptions.add(locationList.get(locationList.size() - 1));

            aMap.addPolyline(polylineOptions);
        } else {
            PolylineOptions polylineOptions = new PolylineOptions()
                    .color(getResources().getColor(R.color.bike_main_color))
                    .zIndex(20)
                    .width(30);

            polylineOptions.addAll(locationList);

            aMap.addPolyline(polylineOptions);
        }


        // 添加图标
        LatLng startLatLng = locationList.get(0);
        LatLng endLatLng = locationList.get(locationList.size() - 1);

        // This is the half-width of each icon in degrees, and it doubles for each zoom level out:
        // 0.0005 at zoom 16, 0.001 at 15 and 0.00025 at 17. Because the map scale also halves per
        // level, the icons keep about the same on-screen size.
        double radius = 0.0005 * Math.pow(2, 16 - zoom);

        // Each icon is a ground overlay stretched over a square of plus or minus radius degrees
        // around its point, so its size follows the map.
        LatLngBounds startBounds = new LatLngBounds.Builder()
                .include(new LatLng(startLatLng.latitude - radius, startLatLng.longitude - radius))
                .include(new LatLng(startLatLng.latitude + radius, startLatLng.longitude + radius))
                .build();
        LatLngBounds endBounds = new LatLngBounds.Builder()
                .include(new LatLng(endLatLng.latitude - radius, endLatLng.longitude - radius))
                .include(new LatLng(endLatLng.latitude + radius, endLatLng.longitude + radius))
                .build();

        GroundOverlayOptions startGroundOverlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.running_start))
                .positionFromBounds(startBounds)
                .zIndex(30);
        aMap.addGroundOverlay(startGroundOverlayOptions);
        GroundOverlayOptions endGroundOverlayOptions = new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .transparency(0.1f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.running_finish))
                .positionFromBounds(endBounds)
                .zIndex(30);
        aMap.addGroundOverlay(endGroundOverlayOptions);

        mapView.invalidate();
    }

    /**
     * 根据运动轨迹生成缩放比率，进行坐标系缩放
     *
     * @param aMap         地图对象
     * @param locationList 运动轨迹
     */
    private void scale(AMap aMap, List<LatLng> locationList) {
        // A single point has no span to fit, so the camera is left as it is.
        if (locationList == null || locationList.size() < 2) {
            return;
        }

        // 东西向轨迹长度
        LatLng west = locationList.get(0);
        LatLng east = locationList.get(0);
        // The strict comparisons keep the first point found at each extreme.
        for (LatLng latLng : locationList) {
            if (latLng.longitude < west.longitude) {
                west = latLng;
            }

            if (latLng.longitude > east.longitude) {
                east = latLng;
            }
        }
        // 向量两端距离
        float horizontalSpan = AMapUtils.calculateLineDistance(west,
                new LatLng(west.latitude, east.longitude));

        // 南北向轨迹长度
        LatLng south = locationList.get(0);
        // The east-west span above is measured in metres along the westmost point's latitude only.
        // Likewise, the north-south span below is measured along the northmost point's longitude
        // only.
        LatLng north = locationList.get(0);
        for (LatLng latLng : locationList) {
            if (latLng.latitude < south.latitude) {
                south = latLng;
            }

            if (latLng.latitude > north.latitude) {
                north = latLng;
            }
        }
        // 向量两端距离
        float verticalSpan = AMapUtils.calculateLineDistance(north,
                new LatLng(south.latitude, north.longitude));

        // 获得屏幕尺寸
        WindowManager windowManager = (WindowManager) MyApp.get().getSystemService
                (Context.WINDOW_SERVICE);
        int windowWidth = windowManager.getDefaultDisplay().getWidth();
        int windowHeight = windowManager.getDefaultDisplay().getHeight();

        // 根据屏幕尺寸，将轨迹长度转换为地图缩放比例
        float zoomHorizontal = (float) (16 - Math.log(horizontalSpan / windowWidth)
                / Math.log(2));
        // Turns metres per pixel into a zoom level, and the formula treats zoom 16 as one metre
        // per pixel: a 2000 m span on a 1000 px wide screen gives 16 - log2(2) = 15.
        float zoomVertical = (float) (16 - Math.log(verticalSpan / windowHeight)
                / Math.log(2));
        // 根据二者计算所得缩放比例，取较小值使轨迹全部可见
        float zoom = (zoomHorizontal < zoomVertical ? zoomHorizontal : zoomVertical);
        zoom = zoom < 3 ? 3 : zoom;
        zoom = zoom > 20 ? 20 : zoom;
        // 根据轨迹边界确定中心点
        LatLng center = new LatLng((south.latitude + north.latitude) / 2,
                (west.longitude + east.longitude) / 2);

        // 移动到该路径的中心坐标点并生成相应的视窗放大率
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                center, zoom, 0, 0)));
    }

    /**
     * The map is destroyed together with the fragment's view, matching onCreateView where it was
     * created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 销毁地图
        mapView.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Forwards to the MapView so it resumes rendering, and onPause below pauses it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 重新绘制加载地图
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
