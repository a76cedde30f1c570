/*
 * Sends a fixed invitation by SMS to a number the user types. onCreate fills the sender box from
 * the phone's line number when one is available. The submit listener copies the recipient into
 * TophoneNo and INVITATION into message, then starts SmsSent. That task shows a blocking progress
 * dialog, sends through SmsManager on a background thread and records the result in the shared
 * error field. Back on the UI thread it shows a success or failure alert whose OK button replaces
 * this screen with ShareFriendsActivity.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ShareTextActivity extends Activity {
	Button btnsubmit;
	EditText txtto, txtfrom;
	String message;
	String TophoneNo;
	ProgressDialog pDialog;
	/**
	 * 0 means the last send did not throw and 1 means it did; doInBackground writes it and
	 * onPostExecute reads it.
	 */
	int error = 0;
	static final String INVITATION = "Find other Cougars in the CougarsFirst app for Androids and iPhones. Search \"CougarsFirst\" in app stores or find free app at http://shareapp.example/ Go Cougs!";

	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is only printed; views wired before it stay wired.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.shareby_text);
			btnsubmit = (Button) findViewById(R.id.button1);
			btnsubmit.setOnClickListener(SubmitListener);
			txtto = (EditText) findViewById(R.id.editText1);
			txtfrom = (EditText) findViewById(R.id.editText2);
			TelephonyManager tMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The sender box is only filled for display; nothing reads it when the message is
			// sent.
			if (tMgr.getLine1Number() != null)
				txtfrom.setText(tMgr.getLine1Number());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private View.OnClickListener SubmitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TophoneNo = txtto.getText().toString();
			message = INVITATION;
			// message is always the non-empty INVITATION, so only an empty recipient reaches the
			// toast.
			if (TophoneNo.length() > 0 && message.length() > 0)
				new SmsSent().execute();
			else
				Toast.makeText(getBaseContext(), "Phone Number is Required!!",
						Toast.LENGTH_SHORT).show();

		}
	};

	private class SmsSent extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Showing progress dialog
			pDialog = new ProgressDialog(ShareTextActivity.this);
			pDialog.setMessage("Sending...");
			pDialog.setIndeterminate(true);
			// Not cancelable, so the dialog blocks input until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				SmsManager smsManager = SmsManager.getDefault();
				// With no sent or delivery intents, this reports nothing back, so error 0 means
				// only that no exception was thrown.
				smsManager.sendTextMessage(TophoneNo, null, message, null,
						null);
				error = 0;

			} catch (Exception e) {
				error = 1;
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			if (error == 0) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						ShareTextActivity.this).create();
				alertDialog.setTitle("Cougars First");
				alertDialog.setMessage("SMS sent");
				alertDialog.setIcon(R.drawable.tick);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent i = new Intent(ShareTextActivity.this,
										ShareFriendsActivity.class);
								finish();
								startActivity(i);
							}
						});
				alertDialog.show();
				// Both boxes are cleared only on success; after a failure the typed number stays.
				txtto.setText("");
				txtfrom.setText("");
			} else if (error == 1) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						ShareTextActivity.this).create();
				alertDialog.setTitle("Cougars First");
				alertDialog.setMessage("SMS faild, please try again later!");
				alertDialog.setIcon(R.drawable.delete);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent i = new Intent(ShareTextActivity.this,
										ShareFriendsActivity.class);
								finish();
								startActivity(i);
							}
						});
				alertDialog.show();
			}
		}
	}

}
