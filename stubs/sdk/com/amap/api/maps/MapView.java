// Stand-in for AMap's map SDK (com.amap.api.maps): a plain View holding its AMap. It paints the
// polygons, polylines and circles it keeps around the camera (plain lat/lng scaling), so the track
// can be seen; there are no map tiles.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends View {
    private final AMap aMap = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return aMap;
    }

    /**
     * These lifecycle calls do nothing, and the map works without them, whereas the SDK's MapView
     * must get onCreate to build its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE3, 0xEA, 0xDC));
        CameraPosition camera = aMap.getCameraPosition();
        if (camera == null) {
            return;
        }
        double scale = 256 * Math.pow(2, camera.zoom) / 360 * getResources().getDisplayMetrics().density / 2;
        paint.setStyle(Paint.Style.FILL);
        for (PolygonOptions polygon : aMap.getPolygons()) {
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path(polygon.getPoints(), camera.target, scale, true), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : aMap.getPolylines()) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth() / 3);
            canvas.drawPath(path(line.getPoints(), camera.target, scale, false), paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        // Each circle is a fixed 12-pixel dark grey dot, and its radius and colours are unused,
        // unlike the SDK, which draws it at its radius in metres with its own stroke and fill.
        for (Circle circle : aMap.getCircles()) {
            canvas.drawCircle(x(circle.getCenter(), camera.target, scale),
                    y(circle.getCenter(), camera.target, scale), 12, paint);
        }
    }

    private Path path(List<LatLng> points, LatLng centre, double scale, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = x(points.get(i), centre, scale);
            float y = y(points.get(i), centre, scale);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private float x(LatLng point, LatLng centre, double scale) {
        return (float) (getWidth() / 2.0 + (point.longitude - centre.longitude) * scale
                * Math.cos(Math.toRadians(centre.latitude)));
    }

    private float y(LatLng point, LatLng centre, double scale) {
        return (float) (getHeight() / 2.0 - (point.latitude - centre.latitude) * scale);
    }
}
