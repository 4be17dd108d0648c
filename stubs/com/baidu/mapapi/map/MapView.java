package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map view (not served by any registry): a plain view with no map
 * tiles. It draws a blank map ground, the markers its {@link BaiduMap} keeps (icon bottom centre on
 * the position, Web Mercator projection around the centre at the zoom level) and the info window;
 * a tap goes to the info window, else to the marker under it, else to the map click listener.
 */
public class MapView extends View {

	private static final int GROUND_COLOR = Color.rgb(0xF2, 0xEF, 0xE9);
	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		// no rendering engine to pause
	}

	public void onResume() {
		// no rendering engine to resume
	}

	public void onDestroy() {
		// no rendering engine to release
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(GROUND_COLOR);
		for (Marker marker : markersByZIndex()) {
			Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
			RectF bounds = markerBounds(marker, icon);
			if (icon != null && !icon.isRecycled()) {
				canvas.drawBitmap(icon, null, bounds, null);
			} else {
				paint.setColor(Color.RED);
				canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, paint);
			}
		}
		InfoWindow window = map.infoWindow;
		if (window != null) {
			Bitmap bitmap = window.bitmap == null ? null : window.bitmap.getBitmap(getResources());
			if (bitmap != null && !bitmap.isRecycled()) {
				canvas.drawBitmap(bitmap, null, infoWindowBounds(window, bitmap), null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
			tapAt(event.getX(), event.getY());
		}
		return true;
	}

	private void tapAt(float x, float y) {
		InfoWindow window = map.infoWindow;
		if (window != null) {
			Bitmap bitmap = window.bitmap == null ? null : window.bitmap.getBitmap(getResources());
			if (bitmap != null && infoWindowBounds(window, bitmap).contains(x, y)) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
				return;
			}
		}
		List<Marker> markers = markersByZIndex();
		Collections.reverse(markers);
		for (Marker marker : markers) {
			Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(getResources());
			if (markerBounds(marker, icon).contains(x, y)) {
				if (map.markerClickListener != null) {
					map.markerClickListener.onMarkerClick(marker);
				}
				return;
			}
		}
		if (map.mapClickListener != null) {
			map.mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	private List<Marker> markersByZIndex() {
		List<Marker> markers = new ArrayList<Marker>(map.markers);
		Collections.sort(markers, new Comparator<Marker>() {
			@Override
			public int compare(Marker a, Marker b) {
				return a.zIndex < b.zIndex ? -1 : (a.zIndex == b.zIndex ? 0 : 1);
			}
		});
		return markers;
	}

	private RectF markerBounds(Marker marker, Bitmap icon) {
		PointF p = toScreen(marker.position);
		float w = icon != null ? icon.getWidth() : 24;
		float h = icon != null ? icon.getHeight() : 24;
		return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
	}

	private RectF infoWindowBounds(InfoWindow window, Bitmap bitmap) {
		PointF p = toScreen(window.position);
		float bottom = p.y + window.yOffset;
		return new RectF(p.x - bitmap.getWidth() / 2f, bottom - bitmap.getHeight(),
				p.x + bitmap.getWidth() / 2f, bottom);
	}

	/** World size in pixels at the map's zoom level: 256 pixels at level 0. */
	private double worldSize() {
		return 256 * Math.pow(2, map.zoom);
	}

	private static double worldX(double longitude, double size) {
		return (longitude + 180) / 360 * size;
	}

	private static double worldY(double latitude, double size) {
		double rad = Math.toRadians(latitude);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * size;
	}

	private PointF toScreen(LatLng point) {
		double size = worldSize();
		double dx = worldX(point.longitude, size) - worldX(map.center.longitude, size);
		double dy = worldY(point.latitude, size) - worldY(map.center.latitude, size);
		return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
	}

	private LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double wx = worldX(map.center.longitude, size) + (x - getWidth() / 2.0);
		double wy = worldY(map.center.latitude, size) + (y - getHeight() / 2.0);
		double longitude = wx / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new LatLng(latitude, longitude);
	}
}
