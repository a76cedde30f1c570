/*
 * Takes one address and starts a chooser for sending the invitation text from
 * ShareTextActivity.INVITATION under a fixed subject. A blank address only shows a toast.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Hands the invitation that ShareTextActivity sends by SMS to an e-mail app, for the address
 * typed.
 */
public class ShareEmailActivity extends Activity {
	Button btnsubmit;
	EditText txtto;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareby_email);
		txtto = (EditText) findViewById(R.id.editText1);
		btnsubmit = (Button) findViewById(R.id.button1);
		btnsubmit.setOnClickListener(SubmitListener);
	}

	private View.OnClickListener SubmitListener = new View.OnClickListener() {
		public void onClick(View v) {
			String to = txtto.getText().toString().trim();
			if (to.length() == 0) {
				Toast.makeText(getBaseContext(), "Email is Required!!", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent email = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle e-mail. EXTRA_EMAIL
			// must be a String array even for one recipient.
			email.setType("message/rfc822");
			email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
			email.putExtra(Intent.EXTRA_SUBJECT, "Cougars First");
			email.putExtra(Intent.EXTRA_TEXT, ShareTextActivity.INVITATION);
			startActivity(Intent.createChooser(email, "Send invitation"));
		}
	};
}
