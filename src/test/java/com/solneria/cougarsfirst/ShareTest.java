/*
 * Tests the share screens. It covers the menus that open the email, text and comment screens, the
 * email and SMS invitations, stored comments, and Facebook sign-in and feed posting, with Backend
 * started before each test. opened clicks a button and returns the class name of the activity it
 * started, consuming that recorded intent. Facebook sessions are saved through SessionStore, and
 * posted messages are read back from the static Facebook.feed list.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.solneria.cougarsfirst.util.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() {
		Backend.start();
	}

	/**
	 * Throws a NullPointerException if the click started nothing. Each call consumes one recorded
	 * intent, so several calls on one activity check its buttons in turn.
	 */
	static String opened(Activity from, int button) {
		from.findViewById(button).performClick();
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void shareMenusOpenEmailTextAndComment() {
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Both ShareFbActivity and ShareFriendsActivity must offer the same three targets on
		// button1 to button3.
		assertEquals(ShareFbActivity.class.getName(), opened(menu, R.id.btnshare));
		for (Class<? extends Activity> share : java.util.List.of(ShareFbActivity.class, ShareFriendsActivity.class)) {
			Activity a = Robolectric.buildActivity(share).setup().get();
			assertEquals(ShareEmailActivity.class.getName(), opened(a, R.id.button1));
			assertEquals(ShareTextActivity.class.getName(), opened(a, R.id.button2));
			assertEquals(ShareAppCommentActivity.class.getName(), opened(a, R.id.button3));
		}
	}

	@Test
	public void emailHandsInvitationToAnEmailApp() {
		Activity a = Robolectric.buildActivity(ShareEmailActivity.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		// An empty address stops at a toast before any intent is started.
		assertEquals("Email is Required!!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.editText1)).setText("friend@example.org");
		a.findViewById(R.id.button1).performClick();
		// The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
		// assertions look inside it.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "friend@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail body must equal ShareTextActivity.INVITATION exactly.
		assertEquals(ShareTextActivity.INVITATION, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void textSendsInvitationSms() {
		final ShareTextActivity a = Robolectric.buildActivity(ShareTextActivity.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		assertEquals("Phone Number is Required!!", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.editText1)).setText("5095550100");
		a.findViewById(R.id.button1).performClick();
		// The SMS is sent behind a progress dialog; once it closes, the SmsManager shadow holds
		// the last message and its destination.
		Backend.await(() -> !a.pDialog.isShowing());
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5095550100", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("CougarsFirst"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SMS sent", shadowOf(alert).getMessage().toString());
		// Pressing OK on the result alert leads to ShareFriendsActivity.
		Backend.ok(alert);
		assertEquals(ShareFriendsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static ShareAppCommentActivity comment(String text) {
		final ShareAppCommentActivity a = Robolectric.buildActivity(ShareAppCommentActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editText1)).setText(text);
		// button2 submits. An empty comment is stopped before pDialog is created, so the wait is
		// skipped in that case.
		a.findViewById(R.id.button2).performClick();
		if (a.pDialog != null) {
			Backend.await(() -> !a.pDialog.isShowing());
		}
		return a;
	}

	@Test
	public void commentIsStoredWithAppOrFacebookSession() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("3", "carla.diaz@alumni.example", "1");
		// With an app session, an empty comment gets a toast and a filled one is stored on the
		// server.
		comment("");
		assertEquals("Comment is Required!!", ShadowToast.getTextOfLatestToast());
		comment("Great app for Cougars");
		assertEquals("Comment Shared Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(Backend.server.comments.contains("Great app for Cougars"));

		// After logout, a Facebook session saved through SessionStore alone must be enough for the
		// comment screen to store a comment. authorize gets no activity, no permissions and an
		// empty listener.
		new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();
		Facebook fb = new Facebook("app");
		fb.authorize(null, new String[0], -1, new Facebook.DialogListener() {
			public void onComplete(android.os.Bundle values) {
			}

			public void onFacebookError(com.facebook.android.FacebookError e) {
			}

			public void onError(com.facebook.android.DialogError e) {
			}

			public void onCancel() {
			}
		});
		SessionStore.save(fb, RuntimeEnvironment.getApplication());
		comment("Posted with Facebook");
		assertTrue(Backend.server.comments.contains("Posted with Facebook"));
	}

	@Test
	public void commentWithoutSessionOpensLogin() {
		Activity a = Robolectric.buildActivity(ShareAppCommentActivity.class).setup().get();
		assertTrue(a.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void facebookButtonSignsInThenOpensFeedDialog() {
		Activity a = Robolectric.buildActivity(ShareFbActivity.class).setup().get();
		// widget46 starts sign-in. The wait ends when an alert appears; by then the session must
		// be restorable, and the alert shows the feed text with the share link at its end.
		a.findViewById(R.id.widget46).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Facebook restored = new Facebook("app");
		assertTrue(SessionStore.restore(restored, a));
		String feed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(feed.startsWith("Hey WSU Cougars."));
		assertTrue(feed.endsWith("http://www.shareapp.example/"));
	}

	static void post(final ShareAppFacebookActivity a, String review) {
		// The feed size is counted before posting, so the wait ends only when a new entry is added
		// and not on an earlier post's toast. Resetting the toast afterwards makes the next post
		// wait for its own toast.
		final int before = Facebook.feed.size();
		((EditText) a.findViewById(R.id.editText1)).setText(review);
		a.findViewById(R.id.button2).performClick();
		Backend.await(() -> "Posted to Facebook".equals(ShadowToast.getTextOfLatestToast()) && Facebook.feed.size() > before);
		ShadowToast.reset();
	}

	@Test
	public void shareMenuFacebookButtonOpensReviewThatIsPostedToTheFeed() {
		Activity menu = Robolectric.buildActivity(ShareFriendsActivity.class).setup().get();
		menu.findViewById(R.id.widget46).performClick();
		Intent review = shadowOf(menu).getNextStartedActivity();
		assertEquals(ShareAppFacebookActivity.class.getName(), review.getComponent().getClassName());
		ShareAppFacebookActivity a = Robolectric.buildActivity(ShareAppFacebookActivity.class, review).setup().get();
		post(a, "Love it");
		assertEquals("Love it", Facebook.feed.get(Facebook.feed.size() - 1).getString("message"));
		assertEquals("", ((EditText) a.findViewById(R.id.editText1)).getText().toString());
		// An empty review still posts, using the default text, and a successful post clears the
		// review field.
		post(a, "");
		assertTrue(Facebook.feed.get(Facebook.feed.size() - 1).getString("message").startsWith("Hey WSU Cougars."));
		// button1 on the review screen returns to ShareFbActivity.
		assertEquals(ShareFbActivity.class.getName(), opened(a, R.id.button1));
	}

	@Test
	public void aboutOpensJoinAndAddBusiness() {
		// The about screen's two buttons open JoinActivity and AddBusiness.
		Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
		assertEquals(JoinActivity.class.getName(), opened(about, R.id.btnjoin));
		assertEquals(AddBusiness.class.getName(), opened(about, R.id.btnBusiness));
	}
}
