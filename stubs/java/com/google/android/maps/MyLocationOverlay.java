/*
 * Stand-in for the Google Maps v1 MyLocationOverlay: keeps only whether the compass is on.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	private boolean compass;

	/**
	 * Both arguments are ignored and nothing is drawn.
	 */
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		compass = true;
		return true;
	}

	public void disableCompass() {
		compass = false;
	}

	public boolean isCompassEnabled() {
		return compass;
	}
}
