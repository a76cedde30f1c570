/*
 * Stand-in for the Google Maps v1 MapView (a map renderer is not rebuilt here): a plain view
 * that keeps its centre, zoom, satellite flag and overlays, places points with a flat
 * projection (256 pixels round the world at zoom 0) and hands taps to its overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * Empty here, so no zoom controls ever appear; the Maps library shows them.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << zoom) / 360.0;
	}

	/** Where a point falls on this view. */
	public Point toPixels(GeoPoint p) {
		double ppd = pixelsPerDegree();
		int x = (int) Math.round(getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * ppd);
		int y = (int) Math.round(getHeight() / 2.0 - (p.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * ppd);
		return new Point(x, y);
	}

	public GeoPoint fromPixels(int x, int y) {
		double ppd = pixelsPerDegree();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() + (getHeight() / 2.0 - y) / ppd * 1e6),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / ppd * 1e6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(60, 80, 60) : Color.rgb(225, 235, 215));
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
	}

	/** A tap goes to the overlays from the top down until one takes it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					return true;
				}
			}
		}
		return true;
	}
}
