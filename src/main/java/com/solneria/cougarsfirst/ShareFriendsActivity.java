/*
 * Serves only as navigation: onCreate finds the three buttons and the image button and gives each
 * a listener that starts another screen without finishing this one, so Back returns here. No
 * Facebook session is handled on this screen; posting happens in ShareAppFacebookActivity.
 * ShareTextActivity opens this screen again after each SMS attempt.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

/**
 * Share menu that uses the same layout as ShareFbActivity, with the email, text and comment
 * buttons wired to the same screens, and the Facebook button opening ShareAppFacebookActivity.
 */
public class ShareFriendsActivity extends Activity {

	Button btnemail;
	Button btntext;
	Button btncomment;
	ImageButton btnfacebook;

	/**
	 * The listener fields are assigned by field initializers, which run before onCreate, so they
	 * are already set when passed here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_friends);
		btnemail = (Button) findViewById(R.id.button1);
		btntext = (Button) findViewById(R.id.button2);
		btncomment = (Button) findViewById(R.id.button3);
		btnfacebook = (ImageButton) findViewById(R.id.widget46);
		btnemail.setOnClickListener(EmailListener);
		btntext.setOnClickListener(TextListener);
		btncomment.setOnClickListener(CommentListener);
		btnfacebook.setOnClickListener(FacebookListener);
	}

	private View.OnClickListener EmailListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFriendsActivity.this, ShareEmailActivity.class);
			startActivity(i);

		}

	};
	private View.OnClickListener TextListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFriendsActivity.this, ShareTextActivity.class);
			startActivity(i);

		}

	};
	private View.OnClickListener CommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFriendsActivity.this, ShareAppCommentActivity.class);
			startActivity(i);

		}

	};
	/**
	 * Opens the compose-and-post screen directly; unlike ShareFbActivity, no login is attempted
	 * here.
	 */
	private View.OnClickListener FacebookListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			Intent i = new Intent(ShareFriendsActivity.this, ShareAppFacebookActivity.class);
			startActivity(i);

		}

	};

}
