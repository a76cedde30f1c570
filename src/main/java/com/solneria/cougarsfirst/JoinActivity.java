/*
 * Collects six sign-up fields, makes sure none is blank, and sends them as a UserRegistration SOAP
 * call through LoginActivity.firstRow on a background AsyncTask. The task writes the server's
 * "result" string into the shared result field in doInBackground, and onPostExecute reads it after
 * dismissing the progress dialog. "true" opens the login screen and closes this one, and "false"
 * marks the e-mail field. Anything else, including null from a failed call, shows a generic error
 * toast.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solneria.cougarsfirst.util.Constant;

import org.json.JSONObject;

/**
 * Registers a new member; on success the login screen opens.
 */
public class JoinActivity extends Activity {
	EditText txtfname, txtlname, txtclass, txtzip, txtemail, txtpwd;
	Button btnjoin;
	ProgressDialog pDialog;
	String result;
	public final String OPERATION_NAME = "UserRegistration";
	public final String WSDL_TARGET_NAMESPACE = "http://groups-portal.example/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		txtfname = (EditText) findViewById(R.id.editText1);
		txtlname = (EditText) findViewById(R.id.editText2);
		txtclass = (EditText) findViewById(R.id.editText3);
		txtzip = (EditText) findViewById(R.id.editText4);
		txtemail = (EditText) findViewById(R.id.editText5);
		txtpwd = (EditText) findViewById(R.id.editText6);
		btnjoin = (Button) findViewById(R.id.button1);
		btnjoin.setOnClickListener(JoinListener);
	}

	private View.OnClickListener JoinListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Fields are checked in this order, and only the first blank one gets an error. With
			// both names empty, only the first-name field is marked. Text is trimmed before the
			// check, so a value of only spaces counts as blank.
			EditText[] fields = { txtfname, txtlname, txtclass, txtzip, txtemail, txtpwd };
			for (EditText field : fields) {
				if (field.getText().toString().trim().length() == 0) {
					field.setError(field.getHint() + " is Required!");
					return;
				}
			}
			new JoinTask().execute();
		}
	};

	public String Call_Register() {
		// Every value but the password is sent trimmed. The password goes as typed, though one
		// made only of spaces was already rejected by JoinListener.
		String[][] params = { { "fname", txtfname.getText().toString().trim() },
				{ "lastname", txtlname.getText().toString().trim() },
				{ "classyear", txtclass.getText().toString().trim() },
				{ "zipcode", txtzip.getText().toString().trim() },
				{ "email", txtemail.getText().toString().trim() },
				{ "password", txtpwd.getText().toString() }, { "appid", Constant.AppID } };
		JSONObject row = LoginActivity.firstRow(Constant.User_URL, WSDL_TARGET_NAMESPACE, OPERATION_NAME, params);
		// Null comes back when the call failed or the row has no "result" key. onPostExecute
		// treats both as the generic error.
		return row == null ? null : row.optString("result", null);
	}

	private class JoinTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(JoinActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = Call_Register();
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			pDialog.dismiss();
			if ("true".equals(result)) {
				Toast.makeText(getBaseContext(), "Registered Successfully, please log in", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(JoinActivity.this, LoginActivity.class));
				finish();
			} else if ("false".equals(result)) {
				txtemail.setError("E-mail is already registered!");
			} else {
				Toast.makeText(getBaseContext(), "Some Error Occured!!", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
