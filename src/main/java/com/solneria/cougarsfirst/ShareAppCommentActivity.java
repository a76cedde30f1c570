/*
 * Lets a signed-in user send a comment about the app. onCreate takes the user id from a valid
 * Facebook session, which sets it to "0", or from SessionManager, and closes the screen when
 * neither gives one. The submit button rejects an empty comment and otherwise runs SendComment.
 * SendComment shows a blocking progress dialog, calls Send_Comment on a background thread and then
 * reports success or error in a dialog on the UI thread. The result field carries the service
 * answer from doInBackground to onPostExecute. OK in either dialog closes this screen and opens
 * ShareFriendsActivity, while cancel opens ShareFbActivity.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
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

public class ShareAppCommentActivity extends Activity {
	Button btncancel,btnsubmit;
	/**
	 * Uid only decides whether submitting is allowed, since Send_Comment sends appid and the
	 * comment but not Uid; result holds the latest answer from Send_Comment.
	 */
	String Uid,appid,result;
	EditText txtcomment;
	boolean editclicked=false;
	SessionManager session;
	BaseActivity baseact=new BaseActivity();
	ProgressDialog pDialog;
	private Facebook mFacebook;
	public final String SOAP_ACTION = "http://members.example/CommentScreen";
    public final String OPERATION_NAME = "CommentScreen";
    public final String WSDL_TARGET_NAMESPACE = "http://members.example/";
    public final String SOAP_ADDRESS = "https://members.example/NEWAPI/UserLoginAPI.asmx";
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Above API 8 the thread policy is replaced with one that permits every operation, so
        // StrictMode raises nothing for work on this thread.
        if (android.os.Build.VERSION.SDK_INT > 8) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.shareapp_comment);
        
        btncancel=(Button)findViewById(R.id.button1);
        btncancel.setOnClickListener(CancelListener);
        btnsubmit=(Button)findViewById(R.id.button2);
        btnsubmit.setOnClickListener(SubmitListener);
        txtcomment=(EditText)findViewById(R.id.editText1);
        mFacebook = new Facebook(Constant.FACEBOOK_APP_ID);
        session = new SessionManager(getApplicationContext());
        
        SessionStore.restore(mFacebook, this);
        // A valid restored Facebook session counts as signed in and gives Uid the fixed value "0".
        if(mFacebook.isSessionValid())
        {
        	if(SessionStore.getName(this).equals(""))
        	{
        		
        	}     
        	Uid="0";
        }
        else
		{
        	session = new SessionManager(getApplicationContext());
        	// checkLogin runs first; Uid is then read from the "name" entry of the stored details,
        	// and a null id closes the screen.
        	session.checkLogin();
        	HashMap<String, String> user = session.getUserDetails();
        	Uid=user.get("name");
        	if(Uid==null)
        	{
        		finish();
        	}
		}
        // appid is the same constant for every request from this screen.
        appid=Constant.AppID;
        
    }
	/**
	 * Closes this screen and opens ShareFbActivity; finish only marks the activity to end, so the
	 * startActivity that follows still runs.
	 */
	private View.OnClickListener CancelListener =  new View.OnClickListener() { 
		 public void onClick(View v) {
			  Intent i = new Intent(ShareAppCommentActivity.this,ShareFbActivity.class);
		      finish();
			  startActivity(i);
		   }
	};
    private View.OnClickListener SubmitListener =  new View.OnClickListener() { 
		 public void onClick(View v) {
			 // A null Uid means no login was found, so the screen closes and checkLogin runs again
			 // instead of sending.
			 if(Uid!=null)
			 {
	        	 // An empty comment only shows a toast; a comment made of spaces has a length
	        	 // above zero and is sent.
	        	 if(txtcomment.getText().toString().length()==0)
	    		 {
	        		 Toast.makeText(getBaseContext(), "Comment is Required!!", Toast.LENGTH_SHORT).show();   
	    		 }
	        	 else
	        	 {
	        		 new SendComment().execute();
	        	 }
			}
			else
			{
				finish();
				session.checkLogin();
			}
		 }
    };
    /**
     * Sends appid and comment to the CommentScreen SOAP operation and returns the "result" string
     * of the last element in the reply's jsonarray, or null when the array is empty or its JSON
     * cannot be read.
     */
    public String Send_Comment(String appid,String comment) {
   	 
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

        PropertyInfo sap1 = new PropertyInfo();
        sap1.setName("appid");
        sap1.setValue(appid);
        sap1.setType(android.R.string.class);
        request.addProperty(sap1);
        
        PropertyInfo sap3 = new PropertyInfo();
        sap3.setName("comment");
        sap3.setValue(comment);
        sap3.setType(android.R.string.class);
        request.addProperty(sap3);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
 
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
 
        //this is the actual part that will call the webservice
        Object response=null;
        // When the call fails, response stays null; response.toString() then throws a
        // NullPointerException, which the JSONException catch below does not take, so it reaches
        // the catch in doInBackground.
        try {
                httpTransport.call(SOAP_ACTION, envelope);
                response=envelope.getResponse();
        } catch (Exception e) {
                e.printStackTrace();
        }
 
        // converting string to json
        String sts=null;
        try {
            JSONObject json = new JSONObject(response.toString());
 
            JSONArray jArray = json.getJSONArray("jsonarray");
 
            // Each element overwrites sts, so for [{"result":"false"},{"result":"true"}] the
            // method returns "true".
            for (int i = 0; i < jArray.length(); i++)
            {
            	JSONObject json_data = jArray.getJSONObject(i);
            	sts =json_data.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sts;
  }
  private class SendComment extends AsyncTask<Void, Void, Void> {
	        @Override
	        protected void onPreExecute() {
	        	// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
	        	// it.
	        	pDialog = new ProgressDialog(ShareAppCommentActivity.this);
				pDialog.setMessage("Sending...");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
	        }
	 
	        @Override
	        protected Void doInBackground(Void... arg0) {
	        	try {
	        		// The answer goes into the outer field rather than the task's return value,
	        		// which is always null.
	        		result=Send_Comment(appid,txtcomment.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				} 
	        	return null;
	        }
	 
	        @Override
	        protected void onPostExecute(Void result) {
	        	pDialog.dismiss();
		  		// The parameter named result hides the field, so the field is reached through
		  		// ShareAppCommentActivity.this. Success needs a non-null answer that contains
		  		// "true": "true" passes, while "True", "false" or null show the error dialog.
		  		Boolean rslt = ShareAppCommentActivity.this.result != null && ShareAppCommentActivity.this.result.contains("true");
		  		if(rslt)
		  		{
		  			final AlertDialog alertDialog = new AlertDialog.Builder(ShareAppCommentActivity.this).create();
		      	  	// Setting Dialog Title
				  	alertDialog.setTitle("Cougars First");
		 
				  	// Setting Dialog Message
				  	alertDialog.setMessage("Comment Shared Successfully");
		 
				  	// Setting Icon to Dialog
				  	alertDialog.setIcon(R.drawable.tick);
		 
				  	// Setting OK Button
				  	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					       
					    	  	Intent i = new Intent(ShareAppCommentActivity.this,ShareFriendsActivity.class);
					    	  	finish();
								startActivity(i);
					      }
				  	});
		  			alertDialog.show();
		  			// The comment box is cleared only after success; on error the text stays,
		  			// though OK leaves this screen either way.
		  			txtcomment.setText("");
		  		}
		  		else
		  		{
		  			final AlertDialog alertDialog = new AlertDialog.Builder(ShareAppCommentActivity.this).create();
			    	  	// Setting Dialog Title
					  	alertDialog.setTitle("Cougars First");
			 
					  	// Setting Dialog Message
					  	alertDialog.setMessage("Some Error Occurred");
			 
					  	// Setting Icon to Dialog
					  	alertDialog.setIcon(R.drawable.delete);
			 
					  	// Setting OK Button
					  	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						      // OK in the error dialog also goes on to ShareFriendsActivity, the
						      // same as after success.
						      public void onClick(DialogInterface dialog, int which) {
						       
						    	  	Intent i = new Intent(ShareAppCommentActivity.this,ShareFriendsActivity.class);
						    	  	finish();
									startActivity(i);
						      }
					  	});
			  			alertDialog.show();
		  		}
	        }
	    }
}
