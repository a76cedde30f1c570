/*
 * Tests the member directory against Backend, with member "1" logged in before each test. search
 * builds MemberSearchActivity with a type and an optional Keyword extra, waits for its progress
 * dialog to close and returns the activity. names turns each list row's title, artist and city
 * views into one string, joined by "|" as the expected values show. ProfileTest also calls these
 * helpers to confirm that saved edits reach the directory.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberDirectoryTest {

	@Before
	public void setUp() {
		Backend.start();
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1", "anna.berg@alumni.example", "1");
	}

	/**
	 * The type values used here are alpha, keywords, zip (a city name or a zip code) and
	 * class_year. A null keyword sends no Keyword extra, as the alphabetical listing needs none.
	 */
	static MemberSearchActivity search(String type, String keyword) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MemberSearchActivity.class).putExtra("type", type);
		if (keyword != null) {
			i.putExtra("Keyword", keyword);
		}
		final MemberSearchActivity a = Robolectric.buildActivity(MemberSearchActivity.class, i).setup().visible().get();
		// pDialog is dereferenced without a null check, so every search type must create one
		// before setup() returns.
		Backend.await(() -> !a.pDialog.isShowing());
		return a;
	}

	static List<String> names(MemberSearchActivity a) {
		return Backend.rows((ListView) a.findViewById(R.id.list), R.id.title, R.id.artist, R.id.city);
	}

	@Test
	public void alphabeticalListShowsEveryMemberByLastName() {
		List<String> names = names(search("alpha", null));
		// All ten members are listed; the first and third rows fix the sort order.
		assertEquals(10, names.size());
		assertEquals("Anna Berg|1998|Pullman", names.get(0));
		assertEquals("Carla Moreno Diaz|1998|Seattle", names.get(2));
		// No toast is expected, so a listing with results must not also raise a message.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.requests.contains("background https://member-directory.example/NEWAPI/UsersAPI.asmx"));
	}

	@Test
	public void keywordCityAndClassYearSearchesListOnlyMatches() {
		assertEquals(List.of("Brian Cole|2005|Spokane"), names(search("keywords", "cole")));
		// A city name and a zip code must give the same two members in the same order.
		assertEquals(List.of("Anna Berg|1998|Pullman", "David Evans|2010|Pullman"), names(search("zip", "Pullman")));
		assertEquals(List.of("Anna Berg|1998|Pullman", "David Evans|2010|Pullman"), names(search("zip", "99163")));
		assertEquals(List.of("Brian Cole|2005|Spokane", "Grace Huang|2005|Moscow"), names(search("class_year", "2005")));
	}

	@Test
	public void noMatchSaysNoRecordsAndOkReturnsToDirectory() {
		// An unmatched keyword raises an alert. Pressing its OK button through Backend.ok finishes
		// the search and returns to MemberListActivity.
		MemberSearchActivity a = search("keywords", "zzz");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Records Found!", shadowOf(alert).getMessage().toString());
		Backend.ok(alert);
		assertTrue(a.isFinishing());
		assertEquals(MemberListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void directoryDialogsCheckTheirFieldAndStartTheSearch() {
		Activity menu = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		// The three arrays are indexed together. Button b opens a dialog whose empty submit shows
		// errors[b] and whose filled submit sends types[b]. The same text "2005" is typed every
		// time, because only the extras are checked, not the results.
		int[] buttons = { R.id.btnkeyword, R.id.btnzipcode, R.id.btnclass };
		String[] errors = { "Keyword is Required!", "City/Zip is Required!", "ClassYear is Required!" };
		String[] types = { "keywords", "zip", "class_year" };
		for (int b = 0; b < buttons.length; b++) {
			((Button) menu.findViewById(buttons[b])).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			EditText field = dialog.findViewById(R.id.txt_search_text);
			((Button) dialog.findViewById(R.id.btn_search)).performClick();
			assertEquals(errors[b], field.getError().toString());
			field.setText("2005");
			((Button) dialog.findViewById(R.id.btn_search)).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(types[b], next.getStringExtra("type"));
			assertEquals("2005", next.getStringExtra("Keyword"));
			((Button) dialog.findViewById(R.id.btn_cancel)).performClick();
			assertTrue(!dialog.isShowing());
		}
	}

	@Test
	public void directoryWithoutSessionOpensLoginAndCloses() {
		// The setUp session is cleared and earlier intents are discarded, so the login intent read
		// from the application is the one the directory raised.
		new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Activity menu = Robolectric.buildActivity(MemberListActivity.class).setup().get();
		assertTrue(menu.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mapButtonShowsOneMarkerPerMemberAtTheirZip() {
		Backend.locate(46.73, -117.18);
		MemberSearchActivity a = search("zip", "Pullman");
		a.findViewById(R.id.imageButton1).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(TourListMapActivity.class.getName(), map.getComponent().getClassName());
		// Value joins "lat*lon" pairs with commas, and InfoValue joins "name*city" pairs with "|",
		// one pair per member in list order. Both members share a city, so both get the same
		// point.
		assertEquals("46.7313*-117.1796,46.7313*-117.1796", map.getStringExtra("Value"));
		assertEquals("Anna Berg*Pullman|David Evans*Pullman", map.getStringExtra("InfoValue"));

		// A member whose zip finds no place gets no marker, and takes none from the member before.
		LoginTest.join("Ivan", "Evans", "2012", "99999", "ivan.evans@alumni.example", "secret12");
		a = search("keywords", "evans");
		// Two rows are listed while the map extras below hold a single pair, showing that the
		// member without a place is left out of both extras together.
		assertEquals(2, names(a).size());
		a.findViewById(R.id.imageButton1).performClick();
		map = shadowOf(a).getNextStartedActivity();
		assertEquals("46.7313*-117.1796", map.getStringExtra("Value"));
		assertEquals("David Evans*Pullman", map.getStringExtra("InfoValue"));
	}

	@Test
	public void tappedRowOpensDetailWithSchoolGenderCityAndMap() {
		MemberSearchActivity a = search("keywords", "Diaz");
		ListView list = a.findViewById(R.id.list);
		// performItemClick needs a row view, so one is made from the adapter for position 0 with
		// no view to reuse.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		// The row passes only UID and CITY to the detail screen, which fetches the remaining
		// fields itself.
		assertEquals("3", next.getStringExtra("UID"));
		assertEquals("Seattle", next.getStringExtra("CITY"));
		final Activity detail = Robolectric.buildActivity(MemberSearchDetailActivity.class, next).setup().get();
		// The detail fields fill in asynchronously; a non-empty name marks the end of the fetch,
		// so it is waited for before all five fields are read.
		Backend.await(() -> ((TextView) detail.findViewById(R.id.textView1)).length() > 0);
		assertTrue(Backend.requests.contains("background https://members.example/NEWAPI/UsersAPI.asmx"));
		assertEquals("Carla Moreno Diaz", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Murrow College", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
		assertEquals("1998", ((TextView) detail.findViewById(R.id.textView3)).getText().toString());
		assertEquals("Female", ((TextView) detail.findViewById(R.id.textView4)).getText().toString());
		assertEquals("Seattle", ((TextView) detail.findViewById(R.id.textView5)).getText().toString());
		detail.findViewById(R.id.imageButton1).performClick();
		// The map intent is started asynchronously. peekNextStartedActivity polls without
		// consuming the intent, leaving it for getNextStartedActivity below.
		Backend.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("47.6101", map.getStringExtra("Latitude"));
		assertEquals("-122.3344", map.getStringExtra("Longitude"));
		assertEquals(List.of(), Backend.onMainThread());
	}
}
