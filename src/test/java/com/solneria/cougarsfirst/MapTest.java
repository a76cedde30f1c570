/*
 * Checks the map screens by building them visible, counting the markers in each ItemizedOverlay
 * and tapping marker positions to read the balloon. setUp starts Backend and fixes the device
 * location, which the "You Are Here" marker shows. tap works out pixels through the map's own
 * projection, sends a single touch and takes the balloon as the view of the latest Toast. Pixel
 * positions follow the current center and zoom, so every setCenter or setZoom must come before the
 * tap that depends on it.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		Backend.start();
		Backend.locate(46.73, -117.18);
	}

	/** Taps just above a point, where its bottom-anchored marker stands; returns the balloon. */
	static View tap(MapView map, double lat, double lon) {
		// Degrees are scaled by 1e6 and truncated to int for GeoPoint, so 47.6101 becomes about
		// 47610100, the center asserted in the single-place test.
		Point p = map.toPixels(new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6)));
		// Only an ACTION_UP is dispatched, with downTime 0 and no meta state; the test relies on
		// that one event being enough to select a marker.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		// If the tap hit no marker and no toast was shown, getLatestToast() is null and this line
		// throws, so a miss fails here rather than at a text check.
		return ShadowToast.getLatestToast().getView();
	}

	static String text(View balloon, int id) {
		return ((TextView) balloon.findViewById(id)).getText().toString();
	}

	/**
	 * overlay is an index into the map's overlay list; a ClassCastException means that slot is not
	 * an ItemizedOverlay.
	 */
	static int markers(MapView map, int overlay) {
		Overlay o = map.getOverlays().get(overlay);
		return ((ItemizedOverlay<?>) o).size();
	}

	@Test
	public void businessResultsOnAMapWithBalloons() {
		BusinessSearchActivity results = BusinessTest.results(new Intent().putExtra("type", "nearby")
				.putExtra("latitude", 46.73).putExtra("longitude", -117.18));
		results.findViewById(R.id.imageButton1).performClick();
		Activity a = Robolectric.buildActivity(TourListMapActivity.class, shadowOf(results).getNextStartedActivity()).setup().visible().get();
		MapView map = a.findViewById(R.id.myGMap);
		// The nearby results fill overlay 0 with seven markers; overlay 1 holds the single
		// location marker.
		assertEquals(7, markers(map, 0));
		assertEquals(1, markers(map, 1));
		View balloon = tap(map, 46.7324, -117.0002);
		assertEquals("Butch's Hardware", text(balloon, R.id.balloon_item_title));
		assertEquals("Moscow, ID", text(balloon, R.id.balloon_item_snippet));
		assertEquals(View.VISIBLE, balloon.findViewById(R.id.balloon_close).getVisibility());
		// The map is re-centered on the location from setUp before the location marker is tapped,
		// because its pixel position depends on the center.
		map.getController().setCenter(new GeoPoint(46730000, -117180000));
		balloon = tap(map, 46.73, -117.18);
		assertEquals("You Are Here", text(balloon, R.id.balloon_item_title));
	}

	@Test
	public void tourResultsOnAMap() {
		TourSearchActivity results = TourTest.results(new Intent().putExtra("type", "keywords").putExtra("Keyword", "park"));
		results.findViewById(R.id.imageButton1).performClick();
		Activity a = Robolectric.buildActivity(TourListMapActivity.class, shadowOf(results).getNextStartedActivity()).setup().visible().get();
		MapView map = a.findViewById(R.id.myGMap);
		assertEquals(2, markers(map, 0));
		// setZoom changes the projection, so the tap position is computed only after it.
		map.getController().setZoom(8);
		assertEquals("Spokane, WA", text(tap(map, 47.6588, -117.4260), R.id.balloon_item_snippet));
	}

	@Test
	public void singlePlaceMapWithBalloonAndSatelliteKey() {
		// This screen takes its coordinates as strings, unlike the double extras used for the
		// nearby search.
		Intent i = new Intent().putExtra("Latitude", "47.6101").putExtra("Longitude", "-122.3344").putExtra("Title", "Emerald City Law")
				.putExtra("Place", "Seattle, WA").putExtra("Thumb", "http://images.audioguide.example/images/business.png");
		Activity a = Robolectric.buildActivity(SingleMapActivity.class, i).setup().visible().get();
		MapView map = a.findViewById(R.id.myGMap);
		assertEquals(47610100, map.getMapCenter().getLatitudeE6());
		assertEquals(1, markers(map, 0));
		assertEquals(1, markers(map, 1));
		View balloon = tap(map, 47.6101, -122.3344);
		assertEquals("Emerald City Law", text(balloon, R.id.balloon_item_title));
		assertEquals("Seattle, WA", text(balloon, R.id.balloon_item_snippet));
		assertTrue(balloon.findViewById(R.id.balloon_close) instanceof ImageView);
		map.getController().setCenter(new GeoPoint(46730000, -117180000));
		assertEquals("You Are Here", text(tap(map, 46.73, -117.18), R.id.balloon_item_title));
		// Each S key press toggles satellite mode, so a second press returns to the plain map.
		a.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		assertTrue(map.isSatellite());
		a.onKeyDown(KeyEvent.KEYCODE_S, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		assertTrue(!map.isSatellite());
	}

	@Test
	public void mapWithoutPlacesOpensDirectoryAndCloses() {
		// Only create() runs: with no places in the intent, the activity finishes during creation
		// and hands off to BizDirectoryActivity.
		Activity a = Robolectric.buildActivity(TourListMapActivity.class).create().get();
		assertTrue(a.isFinishing());
		assertEquals(BizDirectoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
