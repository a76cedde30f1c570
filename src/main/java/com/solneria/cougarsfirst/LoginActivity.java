/*
 * Checks the e-mail and password, then runs a UserLogin SOAP call on a background AsyncTask while
 * a non-cancelable progress dialog blocks the screen. firstRow, which JoinActivity also uses,
 * builds the request, posts it and unwraps the first row of the JSON answer. Call_Login accepts
 * that row only when it carries a User_ID. The task stores the outcome in the member field, and
 * onPostExecute either shows an error or saves the session through SessionManager before moving on
 * to HomeActivity.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solneria.cougarsfirst.util.Constant;
import com.solneria.cougarsfirst.util.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Logs a member in with e-mail and password. Success stores the session, marks the app as
 * registered and opens Home, which goes on to the main menu.
 */
public class LoginActivity extends Activity {
	EditText txtemail, txtpwd;
	Button btnlogin, btnjoin;
	ProgressDialog pDialog;
	/**
	 * The member's User_ID, UserEmail and App_ID, or null when the login failed.
	 */
	JSONObject member;
	public final String OPERATION_NAME = "UserLogin";
	public final String WSDL_TARGET_NAMESPACE = "http://groups-portal.example/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		txtemail = (EditText) findViewById(R.id.editText1);
		txtpwd = (EditText) findViewById(R.id.editText2);
		btnlogin = (Button) findViewById(R.id.button1);
		btnlogin.setOnClickListener(LoginListener);
		btnjoin = (Button) findViewById(R.id.button2);
		btnjoin.setOnClickListener(JoinListener);
	}

	private View.OnClickListener LoginListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The e-mail is checked trimmed but the password untrimmed, so a password of only
			// spaces passes this check and is sent as typed.
			if (txtemail.getText().toString().trim().length() == 0) {
				txtemail.setError("E-mail is Required!");
			} else if (txtpwd.getText().toString().length() == 0) {
				txtpwd.setError("Password is Required!");
			} else {
				new LoginTask().execute();
			}
		}
	};

	private View.OnClickListener JoinListener = new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this, JoinActivity.class));
		}
	};

	public JSONObject Call_Login(String username, String password) {
		String[][] params = { { "username", username }, { "password", password }, { "appid", Constant.AppID } };
		JSONObject row = firstRow(Constant.Login_URL, WSDL_TARGET_NAMESPACE, OPERATION_NAME, params);
		// A row without User_ID counts as a failed login, the same as a network or parsing
		// failure.
		return row != null && row.has("User_ID") ? row : null;
	}

	/**
	 * Calls a SOAP operation of the groups portal with string parameters, and returns the first
	 * row of the JSON array it answers, or null on any failure.
	 */
	static JSONObject firstRow(String url, String namespace, String operation, String[][] params) {
		// Each params entry is a {name, value} pair, added to the request as a property in array
		// order.
		SoapObject request = new SoapObject(namespace, operation);
		for (String[] p : params) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName(p[0]);
			pi.setValue(p[1]);
			pi.setType(android.R.string.class);
			request.addProperty(pi);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet mode makes ksoap2 serialize the parameters in the form .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransport = new HttpTransportSE(url);
		try {
			// The SOAPAction is the namespace and the operation name joined directly. The
			// namespace already ends with a slash, so nothing is inserted between them.
			httpTransport.call(namespace + operation, envelope);
			// The response text must parse as a JSON object holding a "jsonarray" array. An empty
			// array makes getJSONObject(0) throw, which ends as null like any other failure.
			JSONArray jArray = new JSONObject(envelope.getResponse().toString()).getJSONArray("jsonarray");
			return jArray.getJSONObject(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(LoginActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The e-mail is sent trimmed, matching the check in LoginListener; the password is
			// sent untrimmed.
			member = Call_Login(txtemail.getText().toString().trim(), txtpwd.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			pDialog.dismiss();
			if (member == null) {
				Toast.makeText(getBaseContext(), "Invalid E-mail or Password!!", Toast.LENGTH_SHORT).show();
				return;
			}
			String uid = member.optString("User_ID");
			new SessionManager(getApplicationContext()).createLoginSession(uid,
					member.optString("UserEmail"), member.optString("App_ID"));
			// The "Registered" flag lives in the separate "Conguars" preferences file, not in the
			// session's file.
			SharedPreferences myPrefs = getSharedPreferences("Conguars", Context.MODE_PRIVATE);
			myPrefs.edit().putString("Registered", "YES").commit();
			Intent i = new Intent(LoginActivity.this, HomeActivity.class);
			i.putExtra("UserId", uid);
			// CLEAR_TOP removes any activities above an existing Home instance. finish then drops
			// the login screen, so Back does not return to it.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}
}
