/*
 * Tests EditProfileActivity loading, saving, validation and picture upload against Backend. open
 * seeds a session for a member id, builds the screen and waits until the email field is filled,
 * which marks the end of the profile fetch. save clicks the save button and waits for the progress
 * dialog to close. Gallery is registered as a ContentProvider during the upload test, so the
 * picker's result resolves to one real file on disk.
 */
package com.solneria.cougarsfirst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solneria.cougarsfirst.util.SessionManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** The gallery the picture is picked from: one image file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the provider is registered; every query returns this one value.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every query returns one row whose single value is path, whatever the uri or
			// selection. A projection with more than one column makes addRow throw, because the
			// row holds only one value.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		Backend.start();
	}

	static EditProfileActivity open(String uid) {
		// Only the id matters for which profile loads; the stored email differs from the one the
		// form later shows.
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(uid, "x@alumni.example", "1");
		final EditProfileActivity p = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
		// editText7 holds the email, so non-empty text there means the fetch has filled the form.
		Backend.await(() -> text(p, R.id.editText7).length() > 0);
		return p;
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static void save(final EditProfileActivity p) {
		// button5 saves. pDialog is dereferenced unguarded, so callers must leave every required
		// field filled.
		p.findViewById(R.id.button5).performClick();
		Backend.await(() -> !p.pDialog.isShowing());
	}

	@Test
	public void loadShowsStoredProfile() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.button4).performClick();
		assertEquals(EditProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		EditProfileActivity p = open("5");
		assertEquals("Elena", text(p, R.id.editText1));
		assertTrue(Backend.requests.contains("background https://profile-service.example/NEWAPI/UsersAPI.asmx"));
		assertEquals(List.of(), Backend.onMainThread());
		assertEquals("Novak", text(p, R.id.editText2));
		assertEquals("Fischer", text(p, R.id.editText3));
		assertEquals("1987", text(p, R.id.editText4));
		assertEquals("97201", text(p, R.id.editText5));
		assertEquals("College of Education", text(p, R.id.editsname));
		assertEquals("elena.fischer@alumni.example", text(p, R.id.editText7));
		assertTrue(((RadioButton) p.findViewById(R.id.radio0)).isChecked());
		// Member "7" loads editText2 as an empty string.
		assertEquals("", text(open("7"), R.id.editText2));
	}

	@Test
	public void saveStoresChangesAndCityThenReturnsHome() {
		// The first name and the zip are changed; the save also records the zip's city, which the
		// server keeps in savedCities keyed by zip.
		EditProfileActivity p = open("8");
		((EditText) p.findViewById(R.id.editText1)).setText("Hank");
		((EditText) p.findViewById(R.id.editText5)).setText("99201");
		((RadioButton) p.findViewById(R.id.radio0)).setChecked(true);
		save(p);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Profile Updated Successfully", shadowOf(alert).getMessage().toString());
		assertEquals("Spokane", Backend.server.savedCities.get("99201"));
		Backend.ok(alert);
		// OK returns to HomeActivity. Reopening member "8" proves the edits persisted, the
		// directory lists the member under the new city, and the member's login still maps to id
		// "8".
		assertEquals(HomeActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		p = open("8");
		assertEquals("Hank", text(p, R.id.editText1));
		assertEquals("99201", text(p, R.id.editText5));
		assertTrue(((RadioButton) p.findViewById(R.id.radio0)).isChecked());
		assertTrue(MemberDirectoryTest.names(MemberDirectoryTest.search("zip", "Spokane")).contains("Hank Iverson|1992|Spokane"));
		LoginTest.logIn(new Intent(), "henry.iverson@alumni.example", "wheat92");
		assertEquals("8", LoginTest.session().get("name"));
	}

	@Test
	public void saveWithEmptyRequiredFieldIsRefused() {
		EditProfileActivity p = open("9");
		((EditText) p.findViewById(R.id.editText4)).setText("");
		// The empty field is caught before any request starts, so a toast appears and pDialog
		// stays null.
		p.findViewById(R.id.button5).performClick();
		assertEquals("All Fields are Required!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, p.pDialog);
	}

	@Test
	public void pickedPictureIsUploadedAndBecomesTheMembersPicture() throws Exception {
		final EditProfileActivity p = open("6");
		// button6 uploads; with no picture picked yet it only shows a toast.
		p.findViewById(R.id.button6).performClick();
		assertEquals("Image is Required!!", ShadowToast.getTextOfLatestToast());

		p.findViewById(R.id.button4).performClick();
		// The pick request is answered through receiveResult with its own intent, as if the picker
		// had returned the chosen Uri.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The relative path resolves against the working directory, so the test depends on where
		// it is run from.
		final File image = new File("stubs/data/images/member2.png").getAbsoluteFile();
		Gallery.path = image.getPath();
		// The provider is registered under the authority the picked Uri names; otherwise resolving
		// the Uri would find nothing.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		Uri picked = Uri.parse("content://test.gallery/images/42");
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		p.findViewById(R.id.button6).performClick();
		Backend.await(() -> !p.pDialog.isShowing());
		assertEquals("Image Uploaded Successfully", ShadowToast.getTextOfLatestToast());
		String name = p.ImageName;
		// The activity generates the uploaded name; only its prefix and extension are fixed.
		assertTrue(name.startsWith("cougarimg") && name.endsWith(".png"));
		byte[] stored;
		try (InputStream in = new URL("http://member-directory.example/UserImages/" + name).openStream()) {
			stored = in.readAllBytes();
		}
		// The stored bytes must equal encodedImage decoded with the default Base64 flags, so the
		// server kept exactly what was sent.
		assertArrayEquals(android.util.Base64.decode(p.encodedImage, 0), stored);
		save(p);
		MemberSearchActivity found = MemberDirectoryTest.search("keywords", "Garcia");
		// The list and the detail screen build the image URL on different hosts but with the same
		// file name.
		assertEquals("http://member-directory.example/UserImages/" + name, found.alistimage.get(0));
		final MemberSearchDetailActivity detail = Robolectric.buildActivity(MemberSearchDetailActivity.class,
				new Intent().putExtra("UID", "6").putExtra("CITY", "Tacoma").putExtra("APPID", "1")).setup().get();
		Backend.await(() -> detail.image_url != null);
		assertEquals("http://members.example/UserImages/" + name, detail.image_url);
		// The picked source file must still be non-empty once the test ends.
		assertTrue(Files.size(image.toPath()) > 0);
	}
}
