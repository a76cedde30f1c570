/*
 * Provides a member-search menu screen. onCreate first tries to restore a saved Facebook session,
 * and if none is valid it falls back to the app's own session and closes the screen when that
 * holds no name. The zip, class-year and keyword buttons each build a fresh dialog from the shared
 * search layout. When Search is pressed with non-blank text, that dialog starts
 * MemberSearchActivity with a "Keyword" extra and a "type" extra. The alphabetical button starts
 * the same activity with only a type, and the profile button opens EditProfileActivity. The dialog
 * widgets live in shared fields that are reassigned every time any search dialog opens.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.solneria.cougarsfirst.util.Constant;
import com.solneria.cougarsfirst.util.SessionManager;

public class MemberListActivity extends Activity {
	Button btnprofile;
	private Button btnalpha;
	Button btnzip;
	Button btnkeyword;
	private EditText txtSearch;
	private Button btnCancel;
	private Button btnSearch;
	SessionManager session;
	String Uid;
	Button btnyear;
	private Facebook mFacebook;
	/**
	 * Inside the anonymous listeners `this` is the listener, so this field carries the activity
	 * into dialogs and intents.
	 */
	final Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);

		btnalpha = (Button) findViewById(R.id.btnalpha);
		btnalpha.setOnClickListener(AlphaListener);
		btnzip = (Button) findViewById(R.id.btnzipcode);
		btnzip.setOnClickListener(ZipListener);
		btnyear = (Button) findViewById(R.id.btnclass);
		btnyear.setOnClickListener(YearListener);
		btnkeyword = (Button) findViewById(R.id.btnkeyword);
		btnkeyword.setOnClickListener(KeywordListener);
		btnprofile = (Button) findViewById(R.id.btneditprofile);
		btnprofile.setOnClickListener(ProfileListener);

		// The Facebook object must exist before SessionStore.restore, which loads any saved access
		// token into it.
		mFacebook = new Facebook(Constant.FACEBOOK_APP_ID);
		session = new SessionManager(getApplicationContext());
		/*
		 * Get existing access_token if any
		 */
		SessionStore.restore(mFacebook, this);
		// A valid restored Facebook session skips the app login path entirely, so Uid stays unset.
		if (mFacebook.isSessionValid()) {
			if (SessionStore.getName(this).equals("")) {
			}
		} else {
			/*
			 * No valid Facebook session, fall back to the app login
			 */
			session = new SessionManager(getApplicationContext());
			// The app session is consulted only when no Facebook session could be restored.
			session.checkLogin();

			// get user data from session
			HashMap<String, String> user = session.getUserDetails();

			// name
			Uid = user.get("name");

			// If the stored user details have no "name", the activity is closed.
			if (Uid == null) {
				finish();
			}
		}
	}

	private OnClickListener AlphaListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent MemberSearch = new Intent(MemberListActivity.this,
					MemberSearchActivity.class);
			// "type" selects the search MemberSearchActivity runs; this search sends no "Keyword"
			// extra, unlike the dialog searches.
			MemberSearch.putExtra("type", "alpha");
			startActivity(MemberSearch);
		}
	};

	private OnClickListener ProfileListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent Profile = new Intent(MemberListActivity.this,
					EditProfileActivity.class);
			startActivity(Profile);
		}
	};

	private OnClickListener ZipListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A new dialog is built on every click from R.layout.search, the layout the year and
			// keyword dialogs also use; only the hint and error text differ.
			final Dialog searchdialog = new Dialog(context);
			searchdialog.setContentView(R.layout.search);
			searchdialog.setTitle("Cougars First");

			// These assignments replace the widgets held in the shared fields, so the Search
			// handler below reads from the dialog opened most recently.
			txtSearch = (EditText) searchdialog.findViewById(R.id.txt_search_text);
			btnCancel = (Button) searchdialog.findViewById(R.id.btn_cancel);
			btnSearch = (Button) searchdialog.findViewById(R.id.btn_search);
			txtSearch.setHint("Enter City name or zip code");

			searchdialog.show();

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchdialog.dismiss();
				}
			});

			btnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input of only spaces counts as empty.
					if (txtSearch.getText().toString().trim().length() == 0) {
						// setError marks the field with the message and leaves the dialog open for
						// another try.
						txtSearch.setError("City/Zip is Required!");
					} else {
												
						// The keyword is trimmed and stripped of double quotes, so an input of
						// "Austin"  with spaces around it is sent as Austin.
						String Keyword = txtSearch.getText().toString().trim();											
						Keyword = Keyword.replace("\"", "");						
						Intent mySearch = new Intent(context, MemberSearchActivity.class);
						mySearch.putExtra("Keyword", Keyword);
						mySearch.putExtra("type", "zip");
						startActivity(mySearch);

					}
				}
			});


		}
	};
	private OnClickListener YearListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Dialog searchdialog = new Dialog(context);
			searchdialog.setContentView(R.layout.search);
			searchdialog.setTitle("Cougars First");

			txtSearch = (EditText) searchdialog.findViewById(R.id.txt_search_text);
			btnCancel = (Button) searchdialog.findViewById(R.id.btn_cancel);
			btnSearch = (Button) searchdialog.findViewById(R.id.btn_search);
			txtSearch.setHint("Enter four digit year");

			searchdialog.show();

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchdialog.dismiss();
				}
			});

			btnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only blank input is rejected here; a non-blank entry of any length or
					// content passes.
					if (txtSearch.getText().toString().trim().length() == 0) {
						txtSearch.setError("ClassYear is Required!");
					} else {
						Intent mySearch = new Intent(context, MemberSearchActivity.class);
						// Unlike the zip search, the text is sent as typed, so " 1998" keeps its
						// leading space.
						mySearch.putExtra("Keyword", txtSearch.getText().toString());
						mySearch.putExtra("type", "class_year");
						startActivity(mySearch);

					}
				}
			});


		}
	};
	
	private OnClickListener KeywordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final Dialog searchdialog = new Dialog(context);
			searchdialog.setContentView(R.layout.search);
			searchdialog.setTitle("Cougars First");

			txtSearch = (EditText) searchdialog.findViewById(R.id.txt_search_text);
			btnCancel = (Button) searchdialog.findViewById(R.id.btn_cancel);
			// No hint is set for this dialog, so the layout's own hint, if any, is shown.
			btnSearch = (Button) searchdialog.findViewById(R.id.btn_search);

			searchdialog.show();

			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchdialog.dismiss();
				}
			});

			btnSearch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (txtSearch.getText().toString().trim().length() == 0) {
						txtSearch.setError("Keyword is Required!");
					} else {
						Intent mySearch = new Intent(context, MemberSearchActivity.class);
						mySearch.putExtra("Keyword", txtSearch.getText().toString());
						// The same dialog flow as the year search, differing only in the error
						// text and the "keywords" type.
						mySearch.putExtra("type", "keywords");
						startActivity(mySearch);

					}
				}
			});


		}
	};


	
}
