/*
 * Drives the announcement screens under Robolectric against the in-process Backend, which each
 * test restarts from its data files. One test pages through the list with its footer buttons and
 * opens a detail, and also checks that no request ran on the main thread. The other checks a
 * detail's text, link and map hand-off, and that the map button is hidden for an announcement
 * without a place.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	static List<String> titles(Activity a) {
		return Backend.rows((ListView) a.findViewById(R.id.list), R.id.title);
	}

	/**
	 * Footer views sit at the end of the adapter, so position count-1-i is the i-th footer counted
	 * from the end. The one carrying this label is clicked, then the helper waits for the reload's
	 * progress dialog to close. It throws when no footer has the label.
	 */
	static void press(final AnnouncementActivity a, String label) {
		ListView list = a.findViewById(R.id.list);
		for (int i = 0; i < list.getFooterViewsCount(); i++) {
			Button b = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1 - i, null, list);
			if (b.getText().toString().equals(label)) {
				b.performClick();
				Backend.await(() -> !a.pDialog.isShowing());
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void pagesOfAnnouncementsNewestFirst() {
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.btnannouncements).performClick();
		// The activity is built from the intent the menu actually started, so the test follows the
		// same path as a real tap.
		final AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().visible().get();
		Backend.await(() -> !a.pDialog.isShowing());
		List<String> first = titles(a);
		// The first page holds ten announcements, newest first.
		assertEquals(10, first.size());
		assertEquals("Holiday Gathering", first.get(0));
		press(a, "Load More...");
		// The second page holds the remaining three.
		assertEquals(List.of("Scholarship Fund Drive", "Spokane Alumni Mixer", "Homecoming Weekend"), titles(a));
		ListView list = a.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity detail = Robolectric.buildActivity(AnnouncementDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Pullman, WA", ((TextView) detail.findViewById(R.id.textViewloc)).getText().toString());
		// Previous must bring back exactly the first page.
		press(a, "Previous");
		assertEquals(first, titles(a));
		// Every request of this whole flow must have run off the main thread.
		assertEquals(List.of(), Backend.onMainThread());
	}

	@Test
	public void tappedAnnouncementShowsDetailAndMapUnlessWithoutPlace() {
		final AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class).setup().visible().get();
		Backend.await(() -> !a.pDialog.isShowing());
		ListView list = a.findViewById(R.id.list);
		int fund = titles(a).indexOf("Career Fair");
		list.performItemClick(list.getAdapter().getView(fund, null, list), fund, 0);
		Activity detail = Robolectric.buildActivity(AnnouncementDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("Career Fair", ((TextView) detail.findViewById(R.id.textView1)).getText().toString());
		TextView desc = detail.findViewById(R.id.textView4);
		assertTrue(desc.getText().toString().startsWith("Employers"));
		// The description keeps its link as a URLSpan, not only as plain text.
		assertEquals("http://careers.example", ((android.text.Spanned) desc.getText()).getSpans(0, desc.length(), URLSpan.class)[0].getURL());
		assertEquals("Pullman, WA", ((TextView) detail.findViewById(R.id.textViewloc)).getText().toString());
		detail.findViewById(R.id.imageButton1).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(SingleMapActivity.class.getName(), map.getComponent().getClassName());
		// Coordinates reach the map screen as string extras.
		assertEquals("46.7313", map.getStringExtra("Latitude"));

		int online = titles(a).indexOf("New Member Directory");
		list.performItemClick(list.getAdapter().getView(online, null, list), online, 0);
		detail = Robolectric.buildActivity(AnnouncementDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// An announcement without a place keeps the map button invisible.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.imageButton1).getVisibility());
	}
}
