/*
 * Lets a logged-in user reach the payment plan page or have a link mailed to them. onCreate reads
 * the user id and email from the session, and both click handlers act only when both are present;
 * otherwise they close the screen and call checkLogin again. The Continue button opens a browser
 * on a URL carrying the user id. The email button runs SendMail, whose background step calls
 * Send_Mail over SOAP and stores the reply status in the shared result field; onPostExecute reads
 * that field to choose a success or error dialog.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;

import com.solneria.cougarsfirst.util.BaseActivity;
import com.solneria.cougarsfirst.util.Constant;
import com.solneria.cougarsfirst.util.SessionManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AddBusiness extends Activity{


	BaseActivity bact = new BaseActivity();
	Button btnaddbusiness,btnemail;
	ProgressDialog pDialog;
	String result;
	/**
	 * SOAP_ACTION is the target namespace followed by the operation name, so keep these three
	 * constants in step when the operation changes.
	 */
	public final String SOAP_ACTION = "http://portal.example/BusinessAutoEmail";
	public final String OPERATION_NAME = "BusinessAutoEmail";
	public final String WSDL_TARGET_NAMESPACE = "http://portal.example/";
	public final String SOAP_ADDRESS = "https://portal.example/NEWAPI/UserLoginAPI.asmx";
	String Uid;
	String Email_id;
	SessionManager session; 
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState){
		try {
		super.onCreate(savedInstanceState);
		// StrictMode exists from API 9; permitting everything keeps the thread policy from raising
		// violations for network or disk work on the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 8) 
        {
       StrictMode.ThreadPolicy policy = new StrictMode. ThreadPolicy. Builder(). permitAll().build();
          StrictMode.setThreadPolicy(policy);
         }
		setContentView(R.layout.add_business);
		
		btnaddbusiness=(Button)findViewById(R.id.btnContinue);
		 btnaddbusiness.setOnClickListener(btnaddbusinessListener);
		
		 btnemail=(Button)findViewById(R.id.btnemaillink);
		 btnemail.setOnClickListener(EmailLinkListener);
		
		 session = new SessionManager(getApplicationContext());
			session.checkLogin();
			HashMap<String, String> user = session.getUserDetails();
			// The session holds the user id under the key name; a missing key gives null.
			Uid = user.get("name");
			Email_id = user.get("email");
			// The screen closes only when both values are missing; if just one is missing it stays
			// open, and both click handlers below refuse to act.
			if(Uid==null && Email_id==null)
			{
				AddBusiness.this.finish();
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private View.OnClickListener btnaddbusinessListener=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// open the payment plan page in the browser
			try{
			if(Uid!=null && Email_id!=null){
				
				// Example: with Uid 42 the browser opens PaymentPlanApp.aspx?id=42; the id is
				// appended as it is, with no encoding.
				String buyNow = "https://portal.example/User/PaymentPlanApp.aspx?id="+Uid;
	 			Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( buyNow ) );
	 			startActivity( browse ); 
			}
			else
			{
				// finish only marks the activity to close, so checkLogin still runs afterwards in
				// this handler.
				AddBusiness.this.finish();
				session.checkLogin();
			}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
	};
	private View.OnClickListener EmailLinkListener=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// send the link by mail
			if(Uid!=null && Email_id!=null){
			// SendMail shows a progress dialog, makes the SOAP call off the UI thread, then shows
			// a result dialog.
			new SendMail().execute();
			
			}
			else
			{
				AddBusiness.this.finish();
				session.checkLogin();
			}
		}
		
	};
	//Senddata

		public String Send_Mail(String username,String appid)
		{
			// Sts stays null unless the call succeeds and the reply holds at least one entry, so
			// callers must treat null as failure.
			String Sts = null;
			
			// The request carries two string parameters, username and appid, in that order.
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
			
			PropertyInfo pi = new PropertyInfo();
			pi.setName("username");
			pi.setValue(username);
			pi.setType(android.R.string.class);
			request.addProperty(pi);
			
			
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("appid");
			pi1.setValue(appid);
			pi1.setType(android.R.string.class);
			request.addProperty(pi1);
			
			
			
			
			// The envelope is SOAP 1.1, and the dotNet flag makes ksoap2 encode the request the
			// way an ASP.NET web service expects.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);        
	        HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
	        try 
	        {
	            // Blocking network call; here it is reached from SendMail's doInBackground, not
	            // from the UI thread.
	            se.call(SOAP_ACTION, envelope);
	            Object response = envelope.getResponse();
	            try {
				// The reply is a JSON string. Example: {"jsonarray":[{"result":"true"}]} gives Sts
				// "true". With several entries the loop keeps the last one's result.
				JSONObject json = new JSONObject(response.toString());
					JSONArray jArray = json.getJSONArray("jsonarray");
					for (int i = 0; i < jArray.length(); i++) {
					JSONObject j = jArray.getJSONObject(i);
				    Sts = j.getString("result");
					}
					
					}
					catch (JSONException e) {
					e.printStackTrace();
					}
	        }
	        catch (Exception e) {
	           e.printStackTrace();
			}
		
	        return Sts;
		}
		
		//send mail method
				private class SendMail extends AsyncTask<Void, Void, Void> {
	 
	 
				protected void onPreExecute() 
				{
					
					// pDialog is a field so onPostExecute can dismiss this same dialog; because it
					// cannot be cancelled, it covers the screen until the call finishes.
					pDialog = new ProgressDialog(AddBusiness.this);
					pDialog.setMessage("Sending...");
					pDialog.setIndeterminate(true);
					pDialog.setCancelable(false);
					pDialog.show();
				}
	 
	 
				protected Void doInBackground(Void... unused) 
				{
	 
	 
					try 
					{  
						// The stored email is passed as the username parameter, with the app's id.
						result = Send_Mail(Email_id,Constant.AppID);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					return null;
				}
	 
	 
	 
	 
	 
				protected void onPostExecute(Void unused) 
				{
	 
	 
	 
					pDialog.dismiss();
					// Any reply containing true counts as success, for example "true". A null
					// result, whether from a failed call, a parse error or an empty array, shows
					// the error dialog.
					Boolean rslt=result!=null && result.contains("true");
					if(rslt)
					{
						AlertDialog alertDialog = new AlertDialog.Builder(AddBusiness.this).create();
						alertDialog.setTitle("Cougars First");
						alertDialog.setMessage("Link sent sucessfully to your mail");
						 alertDialog.setIcon(R.drawable.tick);
						// The OK button only closes the dialog; the user stays on this screen.
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						
						// Show Alert Message
						alertDialog.show();
					}
					else
					{
						
						AlertDialog alertDialog = new AlertDialog.Builder(AddBusiness.this).create();
						alertDialog.setTitle("Cougars First");
						alertDialog.setMessage("Some Error Occured");
						 alertDialog.setIcon(R.drawable.delete);
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						// Showing Alert Message
						alertDialog.show();
						
						
					}
	 
				}



	}
	 
}
