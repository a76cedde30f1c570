/*
 * Stand-in for the Google Maps v1 MapActivity (a map renderer is not rebuilt here).
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
