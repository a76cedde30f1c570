/*
 * Runs a member directory search and shows the matches in a list, with an optional map of where
 * they live. onCreate reads the search type and keyword from the launching intent and starts
 * PageloadListView. That task calls one of four SOAP operations, parses the JSON text it returns,
 * and looks up coordinates and a city for each member's zip code. It fills the adapter and three
 * parallel lists (alist, alistinfo, alistimage), which the map button later joins into delimited
 * strings for TourListMapActivity. A tap on a list row opens the member's detail screen, and
 * showAlertDialog sends the user back to the member list after a network or empty-result failure.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solneria.cougarsfirst.util.ConnectionDetector;
import com.solneria.cougarsfirst.util.Constant;
import com.solneria.cougarsfirst.util.GPSTracker;
import com.solneria.cougarsfirst.util.JSONfunctions;
import com.solneria.cougarsfirst.util.SessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MemberSearchActivity extends Activity {

    ListView list;
    LazyAdapter adapter;
    GPSTracker gps;
	/**
	 * type selects the search ("keywords", "zip", "class_year" or "alpha"), Skeyword is its search
	 * term, and Return_Result holds the raw text returned by the service.
	 */
	String type,Return_Result,Skeyword,lat,lon,appid;
	/**
	 * error is set to 1 by the background task to make onPostExecute show the no-records alert;
	 * check is 1 only once one of the four searches has been called.
	 */
	int error=0,check;
	ImageButton btnmap;
	Boolean isInternetPresent = false;
	/**
	 * Static so that the static convertStreamToString can show a toast; it is only set in
	 * onCreate, so that method depends on onCreate having run first.
	 */
	static Context appContext;
	/**
	 * json holds the whole search result and is read again on row taps, with jsonarray positions
	 * matching list positions; jsonlocation and jsonzip hold the latest geocode and city lookups.
	 */
	JSONObject json,jsonlocation,jsonzip;
    static final String KEY_FirstName = "First_Name";
    static final String KEY_LastName = "Last_Name";
	static final String KEY_MaidenName = "Maiden_Name";
	static final String KEY_ClassYear = "Class_Year";
    static final String KEY_Zip = "ZipCode";
    static final String KEY_Picture = "Picture";
	static final String KEY_City = "City";
	static final String KEY_Uid = "User_ID";
	SessionManager session;
	String City = "";
	ProgressDialog pDialog;
	/**
	 * alist holds a latitude then a longitude for each member that was geocoded, so its size is
	 * always twice that number.
	 */
	ArrayList<String> alist = new ArrayList<String>();
	/**
	 * alistinfo holds a "first last" name then a city for each geocoded member, added in the same
	 * step as alist.
	 */
	ArrayList<String> alistinfo = new ArrayList<String>();
	/**
	 * alistimage holds one picture address per geocoded member, so entry k belongs to the same
	 * member as pairs k of alist and alistinfo.
	 */
	ArrayList<String> alistimage = new ArrayList<String>();
    //Get_MemberByKeyword_Web
    public final String SOAP_ACTION="http://member-directory.example/SearchMemberByKeyword";
	public final String OPERATION_NAME="SearchMemberByKeyword";
    //Get_MemberByZip_Web
	public final String SOAP_ACTION_ZIP="http://member-directory.example/SearchZipCodes";
    public final String OPERATION_NAME_ZIP="SearchZipCodes";
    //Get_MemberByClassYear_Web
    public final String SOAP_ACTION_CLASSYEAR="http://member-directory.example/SearchMemberByClassyear";
    public final String OPERATION_NAME_CLASSYEAR="SearchMemberByClassyear";
    //Get_MemberByAlpha_Web
    public final String SOAP_ACTION_ALPHA="http://member-directory.example/Search_MemberList_All";
    public final String OPERATION_NAME_ALPHA="Search_MemberList_All";

	/**
	 * Namespace shared by all four SOAP requests; each operation differs only in its name and
	 * action.
	 */
	public final String WSDL_TARGET_NAMESPACE="http://member-directory.example/";
	public final String SOAP_ADDRESS="https://member-directory.example/NEWAPI/UsersAPI.asmx";	
	  
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        appContext = getApplicationContext();
        
        try
        {
	        list=(ListView)findViewById(R.id.list);
	        btnmap = (ImageButton) findViewById(R.id.imageButton1);
	        btnmap.setOnClickListener(MapListener);
			// Relaxes the thread policy on API levels above 8, so network calls made on the main
			// thread are not rejected by StrictMode.
			if(Build.VERSION.SDK_INT>8)
	    	{
	    		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      	    StrictMode.setThreadPolicy(policy);
	     	}

			appid=Constant.AppID;
	
			//Check Internet Connection
	        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());         
	            // Check for internet connection
	            isInternetPresent = cd.isConnectingToInternet();
	            // Without a connection no search runs; the alert's OK button leaves for the member
	            // list.
	            if (!isInternetPresent)
	            {
					showAlertDialog(MemberSearchActivity.this, "Network failure","This application is requires a working data connection.", false);
	            }
	            else 
	            {
			Bundle extras = getIntent().getExtras();
			if(extras !=null)
			{
				type =extras.getString("type");
				// If the extras lack "type", type is null and this line throws; the outer catch
				// prints it and the screen stays empty.
				if(type.equals("keywords") || type.equals("zip") || type.equals("class_year"))
				{	
					if(extras.getString("Keyword")!=null)			
						Skeyword =extras.getString("Keyword");
				}			
			}
			else
			{
				//go to things to see page
				Intent i = new Intent(MemberSearchActivity.this, ThingsToSeeActivity.class);
				startActivity(i);
				finish();
				// Returning here keeps the null type from reaching the checks below after the
				// activity has been finished.
				return;
			}
				
			// Only keyword and zip searches keep the map button, even though alpha and class-year
			// searches also fill the coordinate lists.
			if(type.equals("alpha") || type.equals("class_year"))
			{
				btnmap.setVisibility(View.INVISIBLE);
			}
			
     		new PageloadListView().execute();
        
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) 
			    {
			    	// Fallback city sent to the detail screen when the row's entry can't be read
			    	// from json.
			    	String city="CITY.";
			    	//read the city of the selected member from the JSON result
			    	try 
			    	{
			        	// json is set by the background task, so a tap before the load finishes
			        	// can throw; that is caught here and the fallback city is kept.
			        	JSONArray jsonarray = json.getJSONArray("jsonarray");
			        	JSONObject jsonobject = jsonarray.getJSONObject(position);
			        	city = jsonobject.getString("City");
						
				    } 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
	
					String uid;
	                // The UID comes from the row view's textView1 rather than from json, so the
	                // row layout must show the User_ID there.
	                uid = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
	
					 Intent in = new Intent(getApplicationContext(), MemberSearchDetailActivity.class);
				     in.putExtra("UID", uid);
				     in.putExtra("CITY", city);
				     in.putExtra("APPID", appid);
				     startActivity(in);
					 
			    }
			});
	            }
        }
        catch(Exception e)
        {
        	// Any failure during setup is only printed, leaving the activity on its bare layout.
        	e.printStackTrace();
        }

}

	//Alert Dialog
	public void showAlertDialog(Context context, String title, String message, Boolean status) 
	{
		// Both callers pass status false, so the delete icon is the one shown in practice.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	   
		// Setting Dialog Title
		alertDialog.setTitle(title);
	
		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		alertDialog.setIcon((status) ? R.drawable.tick  : R.drawable.delete);
		
		alertDialog.setButton("OK",new DialogInterface.OnClickListener() 
		{
		public void onClick(DialogInterface dialog, int which) 
		{
		// Finishing before starting the list screen removes this search from the back stack.
		Intent i = new Intent(MemberSearchActivity.this, MemberListActivity.class);
		finish();
		startActivity(i);
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	//Get Member by Keyword
	public String Get_MemberByKeyword(String Keyword,String appid)
	{
		// Stays null when the call or the response fails, which makes the later new
		// JSONObject(null) throw and the load report no records.
		String Result=null;
		//***********Consuming WebService (Invoking WebService)***************
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Keyword"); //your object field name
		pi.setValue(Keyword); //set the value the way you want it to be parsed
		pi.setType(android.R.string.class); //set the type
		
		request.addProperty(pi); //add your property info pi to the SOAP request
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("appid"); //your object field name
		pi1.setValue(appid); //set the value the way you want it to be parsed
		pi1.setType(android.R.string.class); //set the type
		
		request.addProperty(pi1); //add your property info pi1 to the SOAP request
				
		//SOAP Envelop
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet makes ksoap2 encode the parameters the way an ASP.NET service expects them.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		//Android Http Transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);				
		Object response = null;
				
		try 
		{
				//Invokes web service with SOAP_ACTION
			androidHttpTransport.call(SOAP_ACTION, envelope);
				
				//Obtain the Response
				response =  envelope.getResponse();				
							
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			// If the call failed, response is still null and toString throws; the catch leaves
			// Result as null.
			Result = response.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return Result;	
	}
	
	//Get Member by Zip
	public String Get_MemberByZip(String Keyword,String appid)
	{
		String Result=null;
		//***********Consuming WebService (Invoking WebService)***************
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME_ZIP);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("Keyword"); //your object field name
		pi.setValue(Keyword); //set the value the way you want it to be parsed
		pi.setType(android.R.string.class); //set the type
		
		request.addProperty(pi); //add your property info pi to the SOAP request
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("appid"); //your object field name
		pi1.setValue(appid); //set the value the way you want it to be parsed
		pi1.setType(android.R.string.class); //set the type
		
		request.addProperty(pi1); //add your property info pi1 to the SOAP request
		
		
		//SOAP Envelop
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		//Android Http Transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);	
		Object response = null;
				
		try 
		{
				//Invokes web service with SOAP_ACTION
			androidHttpTransport.call(SOAP_ACTION_ZIP, envelope);
				
				//Obtain the Response
				response =  envelope.getResponse();
							
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			Result = response.toString();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return Result;	
	}
	
	//Get Member by Class Year
		public String Get_MemberByClassYear(String Keyword,String appid)
		{
			String Result=null;
			//***********Consuming WebService (Invoking WebService)***************
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME_CLASSYEAR);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("Keyword"); //your object field name
			pi.setValue(Keyword); //set the value the way you want it to be parsed
			pi.setType(android.R.string.class); //set the type
			
			request.addProperty(pi); //add your property info pi to the SOAP request
			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("appid"); //your object field name
			pi1.setValue(appid); //set the value the way you want it to be parsed
			pi1.setType(android.R.string.class); //set the type
			
			request.addProperty(pi1); //add your property info pi1 to the SOAP request
			
			
			//SOAP Envelop
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			
			//Android Http Transport
			HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);	
			Object response = null;
					
			try 
			{
					//Invokes web service with SOAP_ACTION
				androidHttpTransport.call(SOAP_ACTION_CLASSYEAR, envelope);
					
					//Obtain the Response
					response =  envelope.getResponse();
								
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try
			{
				Result = response.toString();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return Result;	
		}
	
	//Get Member by Alphabetical Order
	public String Get_MemberByAlpha(String order,String appid)
	{
		String Result=null;
		//***********Consuming WebService (Invoking WebService)***************
		SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,OPERATION_NAME_ALPHA);
		PropertyInfo pi = new PropertyInfo();
		pi.setName("order"); //your object field name
		pi.setValue(order); //set the value the way you want it to be parsed
		pi.setType(android.R.string.class); //set the type
		
		request.addProperty(pi); //add your property info pi to the SOAP request
		PropertyInfo pi1 = new PropertyInfo();
		pi1.setName("appid"); //your object field name
		pi1.setValue(appid); //set the value the way you want it to be parsed
		pi1.setType(android.R.string.class); //set the type
		
		request.addProperty(pi1); //add your property info pi1 to the SOAP request		
		
		//SOAP Envelop
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		
		//Android Http Transport
		HttpTransportSE androidHttpTransport = new HttpTransportSE(SOAP_ADDRESS);	
		Object response = null;
				
		try 
		{
				//Invokes web service with SOAP_ACTION
			androidHttpTransport.call(SOAP_ACTION_ALPHA, envelope);
				
				//Obtain the Response
				response =  envelope.getResponse();
							
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			Result = response.toString();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Log.i rejects a null message, so a failed call throws here and the caller records it as
		// an error.
		Log.i("__DATA",Result);
		
		return Result;	
	}

	public String getXmlFromUrl() 
	{
		//test
		String url="http://www.webservicex.net/uszip.asmx/GetInfoByZIP?USZip=98408";
	    
		String State="Not Found";
		
	     InputStream inputStream = null;
	     try {
	          // create HttpClient
	          DefaultHttpClient httpclient = new DefaultHttpClient();
	                    
	          // make POST request to the given URL
	          HttpPost httppost=new HttpPost(url);	          
	          // The response body is only passed to convertStreamToString, which shows it in a
	          // toast.
	          HttpResponse httpResponse=httpclient.execute(httppost);	
	          // receive response as inputStream
	          inputStream = httpResponse.getEntity().getContent();
	          convertStreamToString(inputStream);
	          
	     } catch (Exception e) 
	     {
	    	 // Any network or read failure shows a short "ERROR" toast instead.
	    	 Toast.makeText(getApplicationContext(), "ERROR", 30).show();
	     }
	     return State;
	         
	     
	}
	
	
	private static String convertStreamToString(InputStream is) 
	{
		        /*
		         * To convert the InputStream to String we use the
		         * BufferedReader.readLine() method. We iterate until the
		         * BufferedReader return null which means there's no more data to
		         * read. Each line will appended to a StringBuilder and returned
		         * as String.
		         */
		        BufferedReader reader = new BufferedReader(new InputStreamReader(
		                        is));
		        // Reads line by line and adds a newline after each, so two lines "a" and "b" come
		        // back as "a\nb\n".
		        StringBuilder sb = new StringBuilder();
		 
		        String line = null;
		        try {
		                while ((line = reader.readLine()) != null) {
		                        sb.append(line + "\n");
		                }
		        } catch (IOException e) {
		                e.printStackTrace();
		        } finally {
		                try {
		                        // The stream is closed in finally whether reading finished or
		                        // failed partway.
		                        is.close();
		                } catch (IOException e) {
		                        e.printStackTrace();
		                }
		        }
		        
		        Toast.makeText(appContext, sb.toString(), 40).show();
		        
		        return sb.toString();
		}
	
	//Async Task to load list in the background
    private class PageloadListView extends AsyncTask<Void, Void, Void>
    {
      /**
       * The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
       */
      protected void onPreExecute()
      {
          //Progress Dialog
          pDialog = new ProgressDialog(MemberSearchActivity.this);
		  pDialog.setMessage("Please wait...");
		  pDialog.setIndeterminate(true);
		  pDialog.setCancelable(false);
		  pDialog.show();
      }

      protected Void doInBackground(Void... params) 
      {
          try
          {
			  // When type is null or unknown, or Skeyword is missing, json is never set and
			  // getJSONArray below throws, which ends in error=1.
			  if(type !=null)
			  {     
			      if(type.equals("keywords"))
			      {
				    if(Skeyword !=null)
				    {
				    	check=1;
				    	Return_Result = Get_MemberByKeyword(Skeyword,appid);
						json = new JSONObject(Return_Result);
						if(json==null)
				    	{
				    		error=1;
				    	}				    	
				    }
			      }  
			      else if(type.equals("class_year"))
			      {
				    if(Skeyword !=null)
				    {
				    	check=1;
				    	Return_Result = Get_MemberByClassYear(Skeyword,appid);
						json = new JSONObject(Return_Result);
						if(json==null)
				    	{
				    		error=1;
				    	}				    	
				    }
			      }
			      else if(type.equals("zip"))
			      {
				    if(Skeyword !=null)
				    { 
				    	check=1;
				    	Return_Result = Get_MemberByZip(Skeyword,appid);
						json = new JSONObject(Return_Result);
						if(json==null)
				    	{
				    		error=1;
				    	}
				    }
			      }
			      else if(type.equals("alpha"))
			      { 		
			    	check=1;
			    	Return_Result = Get_MemberByAlpha("1",appid);
			    	json = new JSONObject(Return_Result);
				    	
			    	if(json==null)
			    	{
			    		error=1;
			    	}
			      }
			  }
			  					
				ArrayList<HashMap<String, String>> userList = new ArrayList<HashMap<String, String>>();
				JSONArray jsonarray=json.getJSONArray("jsonarray");
				// An empty result only counts as an error after a search actually ran.
				if(jsonarray.length()<1 &&  check>0)
				{
					error=1;
				}
			    // Each entry costs two extra network calls, a geocode and a city lookup, so
			    // loading time grows with the number of members.
			    for(int i = 0; i < jsonarray.length(); i++)	
			    {
			        HashMap<String, String> map = new HashMap<String, String>();
			        JSONObject e = jsonarray.getJSONObject(i);
			        map.put(KEY_FirstName, e.getString(KEY_FirstName));
			        map.put(KEY_LastName, e.getString(KEY_LastName));
					map.put(KEY_MaidenName, e.getString(KEY_MaidenName));
					map.put(KEY_ClassYear, e.getString(KEY_ClassYear));
			        map.put(KEY_Zip, e.getString(KEY_Zip));
			        // The stored picture value is a file name that is turned into a full address
			        // under the member image folder.
			        map.put(KEY_Picture,"http://member-directory.example/UserImages/" + e.getString(KEY_Picture));
					map.put(KEY_Uid, e.getString(KEY_Uid));
			       
			        //Get Lat Long; a member whose zip finds no place gets no map marker
					lat = null;
					lon = null;
					// lat, lon and City are reset for every member so a failed lookup never reuses
					// the previous member's values.
					City = "";
					// The member's zip code is the whole address sent to the geocoding service.
					String GeoURL="http://maps.googleapis.com/maps/api/geocode/json?address="+e.getString("ZipCode")+"&sensor=false";
					jsonlocation = JSONfunctions.getJSONfromURL(GeoURL);
					// If getJSONfromURL returns null this throws, and the outer catch ends the
					// whole load with no adapter.
					String sts = jsonlocation.get("status").toString();
					if(sts.equals("OK"))
					{
						JSONArray jsonarray2=jsonlocation.getJSONArray("results");
						// only the first result is used
						for(int t = 0; t < jsonarray2.length(); t++)
			            {
							JSONObject j2 = jsonarray2.getJSONObject(t);
							JSONObject j2all=j2.getJSONObject("geometry");
							JSONObject j3=j2all.getJSONObject("location");
							lat=""+j3.getDouble("lat");
							lon=""+j3.getDouble("lng");
							// The break keeps the first result's coordinates only.
							break;
			            }
					}
					
					//GET CITY FROM ZIPCODE
				    jsonzip = JSONfunctions.getJSONfromURL("http://ziptasticapi.com/"+e.getString("ZipCode"));
				  
				    if(jsonzip!=null)
			        {			        	
			          // The key check searches the text of the key list, which is "null" when
			          // there are no keys, so an empty reply falls to the empty city.
			          if((""+jsonzip.names()).contains("city"))
			          {
				      City = jsonzip.get("city").toString();
			          map.put(KEY_City, City);
			          }
				      else
				      {
				        map.put(KEY_City, "");
				      }
			        }
			        else
			        {
			          map.put(KEY_City, ""); 
			        }
				    
				    // Only geocoded members get map entries, so all three lists grow together and
				    // stay aligned.
				    if(lat != null)
				    {
				    alist.add(lat);
					alist.add(lon);
					alistinfo.add(e.getString("First_Name")+" "+e.getString("Last_Name"));
					alistinfo.add(City);
					alistimage.add("http://member-directory.example/UserImages/" + e.getString(KEY_Picture));
				    }
					
			        
			        userList.add(map);
			    }	
			    // Built on the background thread but only attached to the list in onPostExecute.
			    adapter = new LazyAdapter(MemberSearchActivity.this, MemberSearchActivity.this, userList);
      		
          }
          catch(Exception e)
		  {
			  // Any exception, such as a member lacking one of the expected keys, stops the loop
			  // and leaves adapter unchanged.
			  e.printStackTrace();
			  error=1;
		  }
  
		return null;
      }
  
      protected void onPostExecute(Void result)
      {
          //Close the progressdialog
          pDialog.dismiss();
          if(error==1)
      	  {
      		// The alert's OK button then leaves this screen for the member list.
      		showAlertDialog(MemberSearchActivity.this, "Cougars First","No Records Found!", false);
      	  }      		 
          //Set the adapter to the list
		  list.setAdapter(adapter);
		  
      }
    }

    private View.OnClickListener MapListener = new View.OnClickListener() {
        public void onClick(View v) {  
        	try
			{
				String str="";
        		// Even positions are latitudes and odd ones longitudes, so [47.1, -122.4, 47.2,
        		// -122.5] becomes "47.1*-122.4,47.2*-122.5," before trimming.
        		for(int i=0; i < alist.size(); i++) 
				 {    
			      if(i%2==0)
			      {   str=str+alist.get(i)+ "*";  	    	  
			      }
			      else
			      {
			    	 str=str+alist.get(i)+ ",";
			      }
			         
			    }
        		
        		// Drops the trailing separator; with no geocoded members str is empty, substring
        		// throws, and the catch means no map opens.
        		str = str.substring(0,str.length()-1);
	    		
	    		
	    		String Info="";
	    		// Names and cities pair up the same way, so ["A B", "X", "C D", "Y"] becomes "A
	    		// B*X|C D*Y|" before trimming.
	    		for(int i=0; i < alistinfo.size(); i++) 
				{    
			      if(i%2==0)
			      {   Info=Info+alistinfo.get(i)+ "*";  	    	  
			      }
			      else
			      {
			    	 Info=Info+alistinfo.get(i)+ "|";
			      }
			         
			   }
        		
        		Info = Info.substring(0,Info.length()-1);
	    		
        		// Any comma inside a name or city is turned into "~" before the string is sent on.
        		Info = Info.replace(",", "~");
        		
        		
        		String img = "";
 	            for(int i=0; i < alistimage.size(); i++) 
 				 {    
 				     img=img+alistimage.get(i)+ "|";
 				 }
         		
        		// One address per member joined by "|", trimmed the same way as the other two
        		// strings.
        		img = img.substring(0,img.length()-1);        		
	    		
        		gps = new GPSTracker(MemberSearchActivity.this);
				  // The map opens only when a current location is available, and that location is
				  // sent along as text.
				  if(gps.canGetLocation())
				  { 			
					  double cur_latitude_map=gps.getLatitude();
					  double cur_longitude_map=gps.getLongitude();		  
					  
					 Intent i = new Intent(MemberSearchActivity.this, TourListMapActivity.class);
				     i.putExtra("Value", str);
				     i.putExtra("InfoValue", Info);
					 i.putExtra("ImgValue", img);
					 i.putExtra("Latitude",cur_latitude_map+"");
					 i.putExtra("Longitude",cur_longitude_map+"");
					 startActivity(i);
				  }
				  else
				  {
					  // Without a location the GPS tracker shows its own settings prompt and the
					  // map is not opened.
					  gps.showSettingsAlert();
				  }
				   
			}
		   catch(Exception e)
		   {
		       e.printStackTrace();
		   }
						
        	
        }
    };
   
}
