/*
 * Shows the start screen, where log-in, app, join and edit-profile buttons each open another
 * screen. On creation, any intent extras mark a fresh login: the log-in button is relabelled
 * "Log-Out" and the main menu opens at once. The stored session then sets the real state. When the
 * session holds a name, the button is relabelled and chk becomes 1, which turns the next log-in
 * press into a logout.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.solneria.cougarsfirst.util.SessionManager;

public class HomeActivity extends Activity {

	Button btnlogin, btnapp, btnjoin, btnprofile;
	SessionManager session;
	String Uid;
	/**
	 * Set to 1 only in onCreate, when the session held a name; it stays 0 otherwise and picks the
	 * log-in button's branch.
	 */
	int chk=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		btnlogin = (Button) findViewById(R.id.button2);
		btnlogin.setOnClickListener(LoginListener);
		btnapp = (Button) findViewById(R.id.button1);
		btnapp.setOnClickListener(AppListener);
		btnjoin = (Button) findViewById(R.id.button3);
		btnjoin.setOnClickListener(JoinListener);


		btnprofile = (Button) findViewById(R.id.button4);
		btnprofile.setOnClickListener(EditProfileListener);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Uid = extras.getString("UserId");
			btnlogin.setText("Log-Out");
			Intent i = new Intent(HomeActivity.this,MainMenuActivity.class);
			startActivity(i);

		}
		session = new SessionManager(getApplicationContext());
		// Replaces any UserId taken from the extras, so the session's "name" entry decides the
		// login state, not the intent.
		Uid = session.getUserDetails().get("name");
		if(Uid!=null)
		{
			btnlogin.setText("Log-Out");
			chk=1;
		}

	}

	private OnClickListener LoginListener = new OnClickListener() {
		public void onClick(View v) {
			// With chk at 1 a press logs out and stays on this screen; with 0 it opens the login
			// screen.
			if (chk == 1) {
				session.logoutUser();
				// Only the label and the session change here; chk keeps its value.
				btnlogin.setText("LOG-IN ");
			} else {
				Intent i = new Intent(HomeActivity.this, LoginActivity.class);
				startActivity(i);
			}

		}
	};

	private OnClickListener AppListener = new OnClickListener() {
		public void onClick(View v) {

			Intent i = new Intent(HomeActivity.this, MainMenuActivity.class);

			startActivity(i);

		}
	};
	private OnClickListener JoinListener = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(HomeActivity.this, JoinActivity.class);
			startActivity(i);
		}
	};

	private OnClickListener EditProfileListener = new OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(HomeActivity.this, EditProfileActivity.class);
			startActivity(i);
		}

	};

}
