/*
 * Shows one member's details. onCreate reads UID, CITY and APPID from the launching intent and
 * starts a worker thread. That thread sends userid and appid to the SearchMemberDetails SOAP
 * operation, and Get_MemberDetails then parses the JSON reply and fills the labels and photo on
 * the UI thread. The map button geocodes the location label's text on its own thread and opens
 * SingleMapActivity with the coordinates, name, place and photo URL. The fields lat, lon,
 * image_url and json are shared between these threads, and the map button sends whatever the
 * labels and image_url hold when it is clicked.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.ImageLoader;
import com.solneria.cougarsfirst.util.JSONfunctions;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MemberSearchDetailActivity extends Activity {
	TextView lblfname,lblmname,lbllname,lblsname,lblclassyear,lblgender,lblzipcode;
	ImageView imgusr;
	/**
	 * Uid, city and appid come from the intent extras; picname, image_url, lat and lon are filled
	 * later by the detail reply and the geocode lookup.
	 */
	String Uid,appid,picname,image_url,city,lat,lon;
	JSONObject json;
	ImageButton btnmap;
	public final String SOAP_ACTION = "http://members.example/SearchMemberDetails";
    public final String OPERATION_NAME = "SearchMemberDetails";
    public final String WSDL_TARGET_NAMESPACE = "http://members.example/";
    public final String SOAP_ADDRESS = "https://members.example/NEWAPI/UsersAPI.asmx";
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Above API 8 the thread policy is replaced with one that permits every operation, so
        // StrictMode raises nothing for work done on this thread.
        if (android.os.Build.VERSION.SDK_INT > 8) 
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.membersearchdetail);
        lblfname=(TextView)findViewById(R.id.textView1);
        lblsname=(TextView)findViewById(R.id.textView2);
        lblclassyear=(TextView)findViewById(R.id.textView3);
        lblgender =(TextView)findViewById(R.id.textView4);
        lblzipcode=(TextView)findViewById(R.id.textView5);
        imgusr=(ImageView)findViewById(R.id.imageuser);
        
        btnmap=(ImageButton)findViewById(R.id.imageButton1);
        btnmap.setOnClickListener(MapListener);
        
        // Without extras there is no member to show, so the screen closes and the login screen
        // opens instead; the return keeps the request thread from starting with null ids.
        Bundle extras = getIntent().getExtras(); 
		if(extras !=null)
		{
		    Uid = extras.getString("UID");
		    city = extras.getString("CITY");
		    appid= extras.getString("APPID");
		}
		else
		{
			finish();
			Intent i = new Intent(this,LoginActivity.class);
			startActivity(i);
			return;
		}
        
		// The service is called off the UI thread; Get_MemberDetails shows the answer on it.
		new Thread(new Runnable() {
			public void run() {
				retrieveData();
			}
		}).start();
    }
    private void retrieveData() {
        try {
			Get_MemberDetails(Uid,appid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * Builds a SOAP 1.1 request with userid and appid as string properties; dotNet is set so
     * ksoap2 writes the parameters in the form .NET services expect.
     */
    public void Get_MemberDetails(String userid,String appid) {
    	 
        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
         
        PropertyInfo sap1 = new PropertyInfo();
        sap1.setName("userid");
        sap1.setValue(userid);
        sap1.setType(android.R.string.class);
        request.addProperty(sap1);
        
        PropertyInfo sap2 = new PropertyInfo();
        sap2.setName("appid");
        sap2.setValue(appid);
        sap2.setType(android.R.string.class);
        request.addProperty(sap2);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
 
        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
 
        //this is the actual part that will call the webservice
        Object response=null;
        // A transport or fault error is printed and leaves response null; the UI step then throws
        // on result.toString(), and its catch leaves the labels as they were.
        try {
                httpTransport.call(SOAP_ACTION, envelope);
                response=envelope.getResponse();
        } catch (Exception e) {
                e.printStackTrace();
        }
        
     // converting string to json, on the UI thread that owns the labels
        final Object result = response;
        runOnUiThread(new Runnable() {
        public void run() {
        try {
            JSONObject json = new JSONObject(result.toString());
 
            JSONArray jArray = json.getJSONArray("jsonarray");
 
            // Every element rewrites the same labels, so when the array holds several rows the
            // last one is shown.
            for (int i = 0; i < jArray.length(); i++)
            {
            JSONObject json_data = jArray.getJSONObject(i);
            
            // Underscores in the school name become spaces, so North_Ridge is shown as North
            // Ridge.
            String schoolname= json_data.getString("School_Name").replace("_", " ");
            // Maiden_Name is optional: First_Name Ann and Last_Name Lee with a null Maiden_Name
            // show Ann Lee, and with Maiden_Name Roe they show Ann Roe Lee.
            lblfname.setText(json_data.getString("First_Name")+" "+(json_data.isNull("Maiden_Name") ? "" : json_data.getString("Maiden_Name")+" ")+json_data.getString("Last_Name"));
                        
            lblclassyear.setText(json_data.getString("Class_Year"));
            // The location label shows the CITY extra rather than a reply field, and the map
            // button geocodes this text.
            lblzipcode.setText(city);
            lblsname.setText(schoolname);
            
            String Gender=json_data.getString("Gender");
            picname=json_data.getString("Picture");
            // Gender is trimmed before comparing, so a padded code like "M " still matches; any
            // other value leaves the label's text unchanged.
            if(Gender.trim().equals("M"))
            {
            	lblgender.setText("Male");
            }
            else if(Gender.trim().equals("F"))
            {
            	lblgender.setText("Female");
            }
        
            // image_url is kept in a field because the map button passes it on as the thumbnail.
            image_url="http://members.example/UserImages/"+picname;
            
            // Load image, decode it to Bitmap and return Bitmap to callings
            ImageLoader imgLoader = new ImageLoader(getApplicationContext());
            imgLoader.DisplayImage(image_url, imgusr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }
        });
  }
    /**
     * Each click starts its own lookup thread, and all of them write the same lat, lon and json
     * fields.
     */
    private View.OnClickListener MapListener =new View.OnClickListener() {
		public void onClick(View v) {
			//-------------------google map code, looked up off the UI thread--------------
			new Thread(new Runnable() {
			public void run() {
			try{
			StringBuilder urlString = new StringBuilder();
			urlString.append("http://maps.googleapis.com/maps/api/geocode/json?");
			urlString.append("address="); 
			// The label text is trimmed and URL-encoded as UTF-8, so San Jose is sent as San+Jose.
			urlString.append(URLEncoder.encode(lblzipcode.getText().toString().trim(), "UTF-8"));
			urlString.append("&sensor=false");
				
				json = JSONfunctions.getJSONfromURL(urlString.toString());

				String Status = json.get("status").toString();

				// Any status other than OK ends the click without opening the map.
				if (Status.equals("OK")) {
					JSONArray Results = json.getJSONArray("results");

					// only the first match is used
					if (Results.length() > 0) {
						JSONObject Result = Results.getJSONObject(0);

						JSONObject Geometry = Result.getJSONObject("geometry");

						JSONObject Location = Geometry.getJSONObject("location");

						lat=Double.toString(Location.getDouble("lat"));
						lon = Double.toString(Location.getDouble("lng"));
					}
					//map
					final Intent mapIntent = new Intent(MemberSearchDetailActivity.this,SingleMapActivity.class);
					mapIntent.putExtra("Latitude", lat);
					mapIntent.putExtra("Longitude", lon);
					mapIntent.putExtra("Title", lblfname.getText().toString());
					mapIntent.putExtra("Place", lblzipcode.getText().toString());
					mapIntent.putExtra("Thumb", image_url);
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(mapIntent);
						}
					});
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			}
			}).start();
			
		}
	};
}
