/*
 * Exercises the business directory against Backend. It covers the nearby, alphabetical, keyword
 * and city/zip searches started from BizDirectoryActivity, plus the listing screen's paging, its
 * detail and map hand-off, and adding a business. results builds the listing screen from the
 * intent a menu started and waits until it has loaded. rows reads each row's title, place and
 * miles, so expected lists are compared as joined strings. Tests that need distances first place
 * the device with Backend.locate at coordinates where the Pullman rows show 0 miles.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.SessionManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusinessTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	static BusinessSearchActivity results(Intent i) {
		final BusinessSearchActivity a = Robolectric.buildActivity(BusinessSearchActivity.class, i).setup().visible().get();
		// The closing of the search's progress dialog marks the results as loaded.
		Backend.await(() -> !a.pDialog.isShowing());
		return a;
	}

	static List<String> rows(Activity a) {
		return Backend.rows((ListView) a.findViewById(R.id.list), R.id.title, R.id.text, R.id.txtmiles);
	}

	/** Types into the directory's search dialog and returns the intent it starts. */
	static Intent dialogSearch(Activity menu, int button, String text) {
		menu.findViewById(button).performClick();
		// The search dialog is the latest dialog shown. The helper returns null when nothing was
		// started, as happens with an empty field.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txt_search_text)).setText(text);
		dialog.findViewById(R.id.btn_search).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void nearbyListsBusinessesWithinReachNearestFirstWithMiles() {
		Backend.locate(46.73, -117.18);
		Activity menu = Robolectric.buildActivity(BizDirectoryActivity.class).setup().get();
		menu.findViewById(R.id.btnnearby).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		// The nearby button tells the listing screen what to search through the "type" extra.
		assertEquals("nearby", i.getStringExtra("type"));
		List<String> rows = rows(results(i));
		// Seven businesses are within reach, listed nearest first.
		assertEquals(List.of("Palouse Coffee Roasters|Pullman, WA|0 miles", "Crimson Print Shop|Pullman, WA|0 miles",
				"Butch's Hardware|Moscow, ID|9 miles", "Snake River Outfitters|Lewiston, ID|23 miles",
				"Spokane Cougar Dental|Spokane, WA|65 miles", "Lilac City Bakery|Spokane, WA|65 miles",
				"Walla Walla Wine Cellars|Walla Walla, WA|72 miles"), rows);
	}

	@Test
	public void nearbyWithLocationOffOffersSettings() {
		Activity menu = Robolectric.buildActivity(BizDirectoryActivity.class).setup().get();
		menu.findViewById(R.id.btnnearby).performClick();
		// Without a location nothing starts; the GPS settings alert appears instead, and its
		// positive button opens the location settings.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS settings", shadowOf(alert).getTitle().toString());
		Backend.ok(alert);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void alphaKeywordAndCitySearches() {
		Backend.locate(46.73, -117.18);
		Activity menu = Robolectric.buildActivity(BizDirectoryActivity.class).setup().get();
		menu.findViewById(R.id.btnAlpha).performClick();
		BusinessSearchActivity alpha = results(shadowOf(menu).getNextStartedActivity());
		List<String> rows = rows(alpha);
		// The alphabetical listing shows a first page of ten rows.
		assertEquals(10, rows.size());
		assertEquals("Butch's Hardware|Moscow, ID|9 miles", rows.get(0));
		assertEquals("Tacoma Auto Care|Tacoma, WA|251 miles", rows.get(9));
		// imageButton1 stays invisible on the alphabetical listing.
		assertEquals(View.INVISIBLE, alpha.findViewById(R.id.imageButton1).getVisibility());

		assertEquals(List.of("Columbia Coffee House|Vancouver, WA|273 miles", "Palouse Coffee Roasters|Pullman, WA|0 miles"),
				rows(results(dialogSearch(menu, R.id.btnkeyword, "coffee"))));
		// The "&" must reach the server inside the single keyword, which narrows the result to one
		// row.
		assertEquals(List.of("Columbia Coffee House|Vancouver, WA|273 miles"),
				rows(results(dialogSearch(menu, R.id.btnkeyword, "coffee & live music"))));
		List<String> spokane = List.of("Spokane Cougar Dental|Spokane, WA|65 miles", "Lilac City Bakery|Spokane, WA|65 miles");
		// A zip code and a lowercase city name must find the same two businesses.
		assertEquals(spokane, rows(results(dialogSearch(menu, R.id.btnCityzip, "99201"))));
		assertEquals(spokane, rows(results(dialogSearch(menu, R.id.btnCityzip, "spokane"))));
	}

	@Test
	public void emptyDialogFieldsAndNoMatch() {
		Activity menu = Robolectric.buildActivity(BizDirectoryActivity.class).setup().get();
		int[] buttons = { R.id.btnkeyword, R.id.btnCityzip };
		String[] errors = { "Keyword is Required!", "City/Zip is Required!" };
		for (int b = 0; b < buttons.length; b++) {
			// For each dialog button, an empty field starts nothing and sets that button's
			// required error on the dialog's field.
			assertEquals(null, dialogSearch(menu, buttons[b], ""));
			assertEquals(errors[b], ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_search_text)).getError().toString());
		}
		// This keyword matches no business.
		BusinessSearchActivity none = results(dialogSearch(menu, R.id.btnkeyword, "submarine"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Records Found!", shadowOf(alert).getMessage().toString());
		Backend.ok(alert);
		// OK on the no-records alert finishes the listing and opens the directory menu again.
		assertTrue(none.isFinishing());
		assertEquals(BizDirectoryActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadMoreReloadsTheList() {
		Backend.locate(46.73, -117.18);
		final BusinessSearchActivity a = results(new Intent().putExtra("type", "keywords").putExtra("Keyword", "coffee"));
		ListView list = a.findViewById(R.id.list);
		Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// The business list's footer reads "Load More", without the dots of the announcement list.
		assertEquals("Load More", more.getText().toString());
		Object before = a.adapter;
		more.performClick();
		Backend.await(() -> !a.pDialog.isShowing());
		// Load More replaces the adapter rather than appending to it. With only two coffee
		// matches, the list still holds two rows.
		assertTrue(a.adapter != before);
		assertEquals(2, rows(a).size());
	}

	@Test
	public void tappedRowOpensDetailWithDurationAndMap() {
		Backend.locate(46.73, -117.18);
		BusinessSearchActivity a = results(new Intent().putExtra("type", "keywords").putExtra("Keyword", "hardware"));
		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = Robolectric.buildActivity(BusinessSearchDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Butch's Hardware", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Moscow, ID", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.textView3)).getText().toString().startsWith("Tools, paint"));
		// textView4 holds the duration shown for this business.
		assertEquals("2:05", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
		detail.findViewById(R.id.imageButton1).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("46.7324", map.getStringExtra("Latitude"));
		// Both coordinates reach the map screen as strings with four decimals.
		assertEquals("-117.0002", map.getStringExtra("Longitude"));
	}

	@Test
	public void addBusinessOpensPaymentPageAndMailsTheLink() {
		// A stored session with user id "4" supplies the id in the payment page link.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("4", "david.evans@alumni.example", "1");
		Activity menu = Robolectric.buildActivity(BizDirectoryActivity.class).setup().get();
		menu.findViewById(R.id.btnaddbusiness).performClick();
		final AddBusiness add = Robolectric.buildActivity(AddBusiness.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.btnContinue).performClick();
		Intent browse = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://portal.example/User/PaymentPlanApp.aspx?id=4", browse.getDataString());
		// The mail count is taken before the click, so the new mail lands at this index.
		int mails = Backend.server.mails.size();
		add.findViewById(R.id.btnemaillink).performClick();
		Backend.await(() -> !add.pDialog.isShowing());
		assertEquals("Link sent sucessfully to your mail", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Each recorded mail holds the recipient first and the text carrying the link second.
		String[] mail = Backend.server.mails.get(mails);
		assertEquals("david.evans@alumni.example", mail[0]);
		assertTrue(mail[1].endsWith("PaymentPlanApp.aspx?id=4"));
	}

	@Test
	public void addBusinessWithoutSessionOpensLogin() {
		// With no session stored, building AddBusiness sends the user to login and finishes the
		// screen.
		Activity add = Robolectric.buildActivity(AddBusiness.class).setup().get();
		assertTrue(add.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
