/*
 * Drives the tour search screens under Robolectric against Backend, with Backend.locate given
 * 46.73, -117.18 before each test. Searches start from ThingsToSeeActivity:
 * BusinessTest.dialogSearch(menu, button, text) yields the started intent, or null when the search
 * is refused. results() builds TourSearchActivity from that intent and waits until its progress
 * dialog closes. BusinessTest.rows then gives the list as "title|city|distance" strings. The last
 * test follows the intents that each click starts, from a result to its detail screen and then to
 * its map.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

	@Before
	public void setUp() {
		Backend.start();
		// The expected mile figures depend on this point: Pullman rows read 0 miles, Moscow 8.
		Backend.locate(46.73, -117.18);
	}

	static TourSearchActivity results(Intent i) {
		final TourSearchActivity a = Robolectric.buildActivity(TourSearchActivity.class, i).setup().visible().get();
		// Waits on the progress dialog rather than on the list, so rows are read only after the
		// search has finished; pDialog must already exist when setup returns, or this throws.
		Backend.await(() -> !a.pDialog.isShowing());
		return a;
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void keywordCityAndNearbySearchesListToursWithMiles() {
		Activity menu = Robolectric.buildActivity(ThingsToSeeActivity.class).setup().get();
		assertEquals(List.of("Kamiak Butte|Pullman, WA|0 miles", "Steptoe Butte|Pullman, WA|0 miles"),
				BusinessTest.rows(results(BusinessTest.dialogSearch(menu, R.id.btnKeyword, "butte"))));
		// The & must reach the search inside the keyword: BackendServer splits its query on & and
		// matches the whole keyword against titles and descriptions, so an unencoded one would cut
		// the keyword short.
		assertEquals(List.of("Whitman Mission|Walla Walla, WA|72 miles"),
				BusinessTest.rows(results(BusinessTest.dialogSearch(menu, R.id.btnKeyword, "museum & trails"))));
		assertEquals(List.of("Riverfront Park|Spokane, WA|65 miles", "Manito Park|Spokane, WA|65 miles"),
				BusinessTest.rows(results(BusinessTest.dialogSearch(menu, R.id.btncityzip, "99201"))));
		// The nearby button starts the results screen with no dialog, so its intent is taken from
		// the menu's started activities.
		menu.findViewById(R.id.btnnearby).performClick();
		List<String> nearby = BusinessTest.rows(results(shadowOf(menu).getNextStartedActivity()));
		// Only the count and the last row are fixed for the nearby search.
		assertEquals(5, nearby.size());
		assertEquals("University of Idaho Arboretum|Moscow, ID|8 miles", nearby.get(4));
	}

	@Test
	public void emptyFieldsAndShareTips() {
		Activity menu = Robolectric.buildActivity(ThingsToSeeActivity.class).setup().get();
		// Parallel arrays: errors[b] is the message expected for buttons[b] when its field is left
		// empty.
		int[] buttons = { R.id.btnKeyword, R.id.btncityzip };
		String[] errors = { "Keyword is Required!", "City/Zip is Required!" };
		for (int b = 0; b < buttons.length; b++) {
			// null means no search was started; the error sits on the text field of the dialog
			// opened last.
			assertEquals(null, BusinessTest.dialogSearch(menu, buttons[b], ""));
			assertEquals(errors[b], ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_search_text)).getError().toString());
		}
		menu.findViewById(R.id.btnshare).performClick();
		// Share opens a web page through ACTION_VIEW rather than a screen of the app.
		Intent browse = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.pointsguide.example/pointsofinterest2.htm", browse.getDataString());
	}

	@Test
	public void tappedTourShowsRatingDurationDescriptionAndMap() {
		// Skips the menu and its dialog; the search extras are given by hand, with type
		// "keywords".
		TourSearchActivity a = results(new Intent().putExtra("type", "keywords").putExtra("Keyword", "arboretum"));
		ListView list = a.findViewById(R.id.list);
		// Clicks position 0 with id 0 through a freshly built row view, which fires the list's
		// item click listener.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The detail screen is built from the intent that the click started, so it sees only the
		// extras the list passed.
		Activity detail = Robolectric.buildActivity(TourSearchDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("University of Idaho Arboretum", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Moscow, ID", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.textView5)).getText().toString().startsWith("Sixty acres"));
		assertEquals("3:20", ((TextView) detail.findViewById(R.id.textViewdur)).getText().toString());
		// Ratings are floats and are compared to within 0.01.
		assertEquals(3.5f, ((RatingBar) detail.findViewById(R.id.ratingBar1)).getRating(), 0.01);
		detail.findViewById(R.id.imageButton1).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), map.getComponent().getClassName());
		// The latitude travels as a String extra, not a number.
		assertEquals("46.7324", map.getStringExtra("Latitude"));
	}
}
