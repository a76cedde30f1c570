/*
 * Lets the user type a message and post it to their own Facebook feed, using a fixed invitation
 * text when the box is left empty. onCreate loads the stored session into mFacebook. The submit
 * button calls postToFacebook, which shows mProgress and sends the message as a POST to me/feed
 * through an AsyncFacebookRunner. WallPostListener then posts back through mRunOnUi to close the
 * dialog, show a toast and clear the box. Cancel replaces this screen with ShareFbActivity.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.solneria.cougarsfirst.util.Constant;

public class ShareAppFacebookActivity extends Activity {
	Button btncancel;
	Button btnsubmit;
	/**
	 * Created during construction on the UI thread, so runnables posted to it run there and may
	 * touch views from the request callback.
	 */
	private Handler mRunOnUi = new Handler();
	private Facebook mFacebook;
	private ProgressDialog mProgress;
	EditText reviewEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareapp_facebook);
		btncancel = (Button) findViewById(R.id.button1);

		btncancel.setOnClickListener(CancelListener);

		btnsubmit = (Button) findViewById(R.id.button2);
		reviewEdit = (EditText) findViewById(R.id.editText1);

		mProgress = new ProgressDialog(this);
		mFacebook = new Facebook(Constant.FACEBOOK_APP_ID);

		// Loads the saved token into mFacebook, so the later me/feed request is sent with that
		// session.
		SessionStore.restore(mFacebook, this);
		if (mFacebook.isSessionValid()
				&& SessionStore.getName(ShareAppFacebookActivity.this).equals(""))
			;

		btnsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String review = reviewEdit.getText().toString();
				// An empty box posts the fixed invitation instead of an empty message.
				if (review.equals(""))
					review = "Hey WSU Cougars.  Join the “CougarsFirst” app for iPhone and Android smart phones.  Good app for connecting to other Cougars and great for supporting fellow Cougar businesses. http://shareapp.example/    Go Cougs!";
				postToFacebook(review);
			}
		});

	}

	private void postToFacebook(String review) {
		mProgress.setMessage("Posting ...");
		mProgress.show();

		AsyncFacebookRunner mAsyncFbRunner = new AsyncFacebookRunner(
				mFacebook);

		Bundle params = new Bundle();
		params.putString("message", review);
		// WallPostListener overrides onComplete only, so every other outcome falls to
		// BaseRequestListener's handling.
		mAsyncFbRunner.request("me/feed", params, "POST", new WallPostListener());
	}
	
private final class WallPostListener extends BaseRequestListener {
		
		@Override
		public void onComplete(String response) {
			mRunOnUi.post(new Runnable() {
				@Override
				public void run() {
					// Closes the dialog that postToFacebook opened.
					mProgress.cancel();
					Toast.makeText(ShareAppFacebookActivity.this, "Posted to Facebook", Toast.LENGTH_SHORT)
							.show();
					reviewEdit.setText("");
				}

			});
		}
	}

	private View.OnClickListener CancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent i = new Intent(ShareAppFacebookActivity.this, ShareFbActivity.class);
			// Finishing takes this screen off the back stack, so the share menu replaces it rather
			// than sitting on top of it.
			finish();
			startActivity(i);

		}

	};

}
