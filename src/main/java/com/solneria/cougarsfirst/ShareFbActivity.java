/*
 * Shows a share menu in which the email, text and comment buttons open other screens and the
 * Facebook image button posts a fixed invitation through the Facebook feed dialog. Two Facebook
 * objects are kept: mFacebook holds the session restored from SessionStore and drives login and
 * the name lookup, while facebook is the one that postToWall and loginToFacebook use. A tap runs
 * onFacebookClick, which either posts at once or authorizes with PERMISSIONS. After login,
 * FbLoginDialogListener saves the session and getFbName fetches the profile name on a worker
 * thread, handing it to mFbHandler, which stores it and then calls postToWall.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.solneria.cougarsfirst.util.Constant;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ShareFbActivity extends Activity {

	Button btnemail;
	Button btntext;
	Button btncomment;
	String FILENAME = "AndroidSSO_data";
	/**
	 * A separate instance from mFacebook: the session restored in onCreate goes into mFacebook,
	 * not into this one.
	 */
	private Facebook facebook = new Facebook(Constant.FACEBOOK_APP_ID);
	private SharedPreferences mPrefs;

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;
	private ImageButton mFacebookBtn;


	/**
	 * Permissions requested when onFacebookClick has to start a login.
	 */
	private static final String[] PERMISSIONS = new String[] {
			"publish_stream", "read_stream", "offline_access" };
			private ProgressDialog mProgress;
			String username;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState) {
		
		// Above API level 8 the thread policy is replaced with one that permits everything,
		// including network calls on the UI thread.
		if (Build.VERSION.SDK_INT > 8) {

    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()

    		        .permitAll().build();

    		StrictMode.setThreadPolicy(policy);

    	}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_friends);
		btnemail = (Button) findViewById(R.id.button1);
		btntext = (Button) findViewById(R.id.button2);
		btncomment = (Button) findViewById(R.id.button3);
		btnemail.setOnClickListener(EmailListener);
		btntext.setOnClickListener(TextListener);
		btncomment.setOnClickListener(CommentListener);
		mFacebookBtn = (ImageButton) findViewById(R.id.widget46);
		
		mProgress = new ProgressDialog(this);
		mFacebook = new Facebook(Constant.FACEBOOK_APP_ID);
		// Wraps facebook, not mFacebook.
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		SessionStore.restore(mFacebook, this);
		if (mFacebook.isSessionValid()
				&& SessionStore.getName(ShareFbActivity.this).equals(""))
			;
			// Runs whatever the session state is: the if above ends at its semicolon, so this line
			// is not its body.
			mFacebookBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { onFacebookClick(); } });


		
	}

	private void onFacebookClick() {

		// A valid restored session skips login and goes straight to the feed dialog.
		if (mFacebook.isSessionValid()) {
			postToWall();
		} else {
			Toast.makeText(this, "Login to Facebook to use this ", Toast.LENGTH_SHORT).show();
			mFacebook.authorize(this, PERMISSIONS, -1, new FbLoginDialogListener());
		}
	}

/**
 * On completion, saves the granted session to SessionStore so later restores find it, then fetches
 * the user's name; both failure callbacks show the same toast, and cancel does nothing.
 */
private final class FbLoginDialogListener implements Facebook.DialogListener {
		
		@Override
		public void onComplete(Bundle values) {
			SessionStore.save(mFacebook, ShareFbActivity.this);
			getFbName();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			Toast.makeText(ShareFbActivity.this, "Facebook connection failed", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(DialogError error) {
			Toast.makeText(ShareFbActivity.this, "Facebook connection failed", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel() {
		}
	}

private void getFbName() {

    // The dialog stays up until mFbHandler handles the worker's message.
    mProgress.setMessage("Finalizing ...");

    mProgress.show();

    

    new Thread() {

       @Override

       public void run() {

            String name = "";
           // what starts at 1 and becomes 0 only after the name is parsed, so any exception in the
           // request or the JSON parsing reports failure with the name "".
           int what = 1;

           try {

              String me = mFacebook.request("me");

              // Reads the response as one JSON value and casts it to an object; any other kind of
              // value throws, and the catch below handles that.
              JSONObject jsonObj = (JSONObject) new JSONTokener(me).nextValue();

              name = jsonObj.getString("name");

              what = 0;

           } catch (Exception ex) {

              ex.printStackTrace();

           }

          

           // Sends the result to the UI thread: what 0 with the name on success, or what 1 with ""
           // on failure.
           mFbHandler.sendMessage(mFbHandler.obtainMessage(what, name));
       }

    }.start();
 }

/**
 * Created on the UI thread while the activity is constructed, so handleMessage can safely dismiss
 * the dialog and show toasts.
 */
private Handler mFbHandler = new Handler() {
	
	   @Override
	
	   public void handleMessage(Message msg) {
	
	      mProgress.dismiss();
	      // Both branches end in postToWall; they differ only in the toast and in whether a name
	      // is saved.
	      if (msg.what == 0) {
	         username = (String) (msg.obj);
	         // A successful lookup that returns an empty name is stored as "No Name".
	         username = (username.equals("")) ? "No Name" : username;

	         SessionStore.saveName(username, ShareFbActivity.this);
	
	         Toast.makeText(ShareFbActivity.this, "Connected to Facebook as "+ username, Toast.LENGTH_SHORT).show();
	         postToWall();
	
	      } else {
	

	         Toast.makeText(ShareFbActivity.this, "Connected to Facebook", Toast.LENGTH_SHORT).show();
	         postToWall();
	      }

	   }

	};

	private View.OnClickListener EmailListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFbActivity.this, ShareEmailActivity.class);
			startActivity(i);

		}

	};
	private View.OnClickListener TextListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFbActivity.this, ShareTextActivity.class);
			startActivity(i);

		}

	};
	private View.OnClickListener CommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFbActivity.this,
					ShareAppCommentActivity.class);
			startActivity(i);

		}

	};

	/**
	 * Restores facebook's token and expiry from this activity's private preferences and authorizes
	 * only when that session is not valid, saving the new token and expiry on completion; errors
	 * and cancel are ignored.
	 */
	public void loginToFacebook() {
		mPrefs = getPreferences(MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);

		if (access_token != null) {
			facebook.setAccessToken(access_token);
			Log.d("FB Sessions", "" + facebook.isSessionValid());
		}

		// 0 is the default for a missing expiry and is not applied.
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}

		if (!facebook.isSessionValid()) {
			facebook.authorize(this, new String[] { "email", "publish_stream" },
					new Facebook.DialogListener() {

						@Override
						public void onCancel() {
						}

						@Override
						public void onComplete(Bundle values) {
							SharedPreferences.Editor editor = mPrefs.edit();
							editor.putString("access_token",
									facebook.getAccessToken());
							editor.putLong("access_expires",
									facebook.getAccessExpires());
							editor.commit();
						}

						@Override
						public void onError(DialogError error) {
						}

						@Override
						public void onFacebookError(FacebookError fberror) {
						}

					});
		}
	}

	/**
	 * Opens the feed dialog on facebook with a fixed description, picture and link; every callback
	 * is empty, so the outcome is never reported.
	 */
	public void postToWall() {
		Bundle params = new Bundle();
		params.putString("description", "Hey WSU Cougars.  Join the “CougarsFirst” app for iPhone and Android smart phones.  Good app for connecting to other Cougars and great for supporting fellow Cougar businesses. http://shareapp.example/    Go Cougs!");
		params.putString("picture", "http://media.example/images/app.png");
		params.putString("link", "http://www.shareapp.example/");
		
		facebook.dialog(ShareFbActivity.this, "feed", params,
				new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError e) {
					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onComplete(Bundle values) {
					}

					@Override
					public void onCancel() {
					}
				});
	}



}
