/*
 * Runs a business search in one of four modes chosen by intent extras and shows the results in a
 * list, each row with a distance from the device. onCreate stores the extras and the device
 * position in fields, then starts PageloadListView, which fetches and parses the listing off the
 * UI thread, records any failure in error and builds the adapter that its onPostExecute installs.
 * PageloadListView also fills three parallel lists that MapListener joins into strings for the map
 * screen, so the map button has rows to send only after that load has added some. loadMoreListView
 * repeats the same requests on the UI thread and replaces the adapter.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.ConnectionDetector;
import com.solneria.cougarsfirst.util.GPSTracker;
import com.solneria.cougarsfirst.util.JSONfunctions;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists businesses from the yodio API for one search mode, chosen by the "type" extra: "keywords",
 * "alpha", "city", or otherwise the "latitude" and "longitude" extras. Each row also shows its
 * distance from the device in miles.
 */
public class BusinessSearchActivity extends Activity {
	
	/**
	 * Holds the latest parsed reply; in city mode it first holds the geocoding reply and is then
	 * replaced by the listing reply.
	 */
	JSONObject json;
	JSONArray jarry;
	/**
	 * Shared by both tasks; each onPreExecute replaces it with a new dialog before showing it.
	 */
	ProgressDialog pDialog;
	ListView list;
	LazyAdapterBusiness adapter;
	String type;
	JSONObject json_miles;
	/**
	 * Keyword or city text from the extras; city mode rewrites it in place (spaces to '+', a zip
	 * to its city name), so a later load-more starts from the rewritten value.
	 */
	String Skeyword;
	/**
	 * Geocoded centre for city mode; if geocoding returns no results these keep their previous
	 * values.
	 */
	double lat;
	double lon;
	/**
	 * Set to 1 when a mode that needs user input sends its request; only then does an empty
	 * collection count as no records. Alpha mode never sets it.
	 */
	int check;
	double latitude;
	double longitude;
	/**
	 * Copy of the latitude extra, used only to test for coordinate mode: 0.0, which getDouble also
	 * returns for a missing key, means no coordinates, so a search exactly at latitude 0 is
	 * treated as missing.
	 */
	double getlat;
	JSONObject jsonzip;
	/**
	 * Base listing query; each mode appends its own field/value pairs to it.
	 */
	String URL = "http://api.audioguide.example/rest.aspx?method=yodio.yodios.get&";
	/**
	 * Keys of each row map; most values come from same-named JSON fields, Text comes from the
	 * Location object and Distance is computed per row.
	 */
	static final String KEY_Location_Text = "Text"; 
	static final String KEY_Title = "Title";
	static final String KEY_Description = "Description";
	static final String KEY_Picture = "ThumbnailImageUrl";
	static final String KEY_AvgRating = "AvgRating";
	static final String KEY_Duration = "Duration";
	static final String KEY_Distance = "Distance";
	static final String KEY_Location_Latitude = "Latitude";
	static final String KEY_Location_Longitude = "Longitude";
	int current_page = 1;
	/**
	 * Starts at 0 and is set to 1 by any failed step; it is never reset, and the initial load
	 * shows the no-records dialog when it is 1.
	 */
	int error = 0;
	ImageButton btnmap;
	/**
	 * Device position used as the origin of every distance request; stays 0.0 if no location could
	 * be read.
	 */
	double cur_latitude;
	double cur_longitude;
	// Internet Connection detector
	Boolean isInternetPresent = false;
	/**
	 * Alternating latitude and longitude strings, one pair per row in row order; alistinfo holds
	 * title and location text pairs and alistimage one thumbnail per row. Only the initial load
	 * appends to them.
	 */
	ArrayList<String> alist = new ArrayList<String>();
	ArrayList<String> alistinfo = new ArrayList<String>();
	ArrayList<String> alistimage = new ArrayList<String>();
	// GPSTracker class
	GPSTracker gps;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.list);
		btnmap = (ImageButton) findViewById(R.id.imageButton1);
		btnmap.setOnClickListener(MapListener); 
		 // The footer is added before any adapter is set, which ListView requires on older
		 // platform versions.
		 Button btnLoadMore = new Button(this);
		 btnLoadMore.setText("Load More");
		 list.addFooterView(btnLoadMore);
		
		 // permitAll lets this UI thread do network I/O, which loadMoreListView relies on because
		 // it makes its requests inside runOnUiThread.
		 if (Build.VERSION.SDK_INT > 8) 
	        {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                    .permitAll().build();
	            StrictMode.setThreadPolicy(policy);
	        }
		
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Starting a new async task
				new loadMoreListView().execute();
			}
		});
		try  
		 	{
				// creating connection detector class instance
				final ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		
				// get Internet status
				isInternetPresent = cd.isConnectingToInternet();
		
				// check for Internet status
				if (isInternetPresent) {
		

					Bundle extras = getIntent().getExtras();
					if (extras != null) {
		
						// A missing type extra makes type.equals throw here; the catch below only
						// prints it, so no load starts.
						type = extras.getString("type");
						if(type.equals("keywords")||type.equals("city"))
						{
						if(extras.getString("Keyword")!= null)
						{
						Skeyword = extras.getString("Keyword");
						}
						}
						else
						{
							// Any type other than keywords or city, alpha included, reads the
							// coordinate extras; missing ones read as 0.0.
							getlat = extras.getDouble("latitude");
							latitude = extras.getDouble("latitude");
							longitude = extras.getDouble("longitude");
							
						}

					}
					else
					{
						// With no extras this opens ThingsToSeeActivity but carries on; type stays
						// null, so the load below sets error and shows the dialog.
						Intent i = new Intent(this, ThingsToSeeActivity.class);
						startActivity(i);
					}
					
					// creating GPS Class object
					gps = new GPSTracker(this);
					// Location is read once, before the load starts; if it cannot be read the
					// origin stays at 0,0.
					if(gps.canGetLocation()){
						cur_latitude = gps.getLatitude();
						cur_longitude = gps.getLongitude();
					}
					else
					{
						gps.showSettingsAlert();
					}
				
				
			
				// Starting a new async task
				new PageloadListView().execute();
		
	
		
				// Listview Item Click Listener
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
					// Getting values from selected ListItem
						String Latitude = ((TextView) view.findViewById(R.id.textViewlat)).getText().toString();
						// Row values are read back from the row's TextViews, so the detail screen
						// receives whatever text those views hold.
						String Longitude = ((TextView) view.findViewById(R.id.textViewlong)).getText().toString();
					 	String ThumbnailImageUrl = ((TextView) view.findViewById(R.id.textView3)).getText().toString();
						String Duration = ((TextView) view.findViewById(R.id.textViewdur)).getText().toString();
						String title = ((TextView) view.findViewById(R.id.title)).getText().toString();
						String text = ((TextView) view.findViewById(R.id.text)).getText().toString();
						String description = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
			
							Intent intent = new Intent(getApplicationContext(), BusinessSearchDetailActivity.class);
				
							intent.putExtra("ThumbnailImageUrl", ThumbnailImageUrl);
							intent.putExtra("Duration", Duration);
							intent.putExtra("Latitude", Latitude);
							intent.putExtra("Longitude", Longitude);
							intent.putExtra("title", title);
							intent.putExtra("text", text);
							intent.putExtra("description", description);
		
							startActivity(intent);
			
			
					 }
					});
		
				}
				else
				{
					// Internet connection is not present
					// Ask user to connect to Internet
					showAlertDialog(this, "Network failure", "This application is requires a working data connection.", false);	
				}
			}
			catch (Exception e) 
			{
	    		e.printStackTrace();
	    	}
	}
	
	/**
	 * Joins the rows of the initial load into three strings for TourListMapActivity. Coordinates
	 * become "lat*lon" pairs separated by ',', info becomes "title*text" pairs separated by '|',
	 * and thumbnails are separated by '|'.
	 */
	private View.OnClickListener MapListener  = new View.OnClickListener() 
    {
    @Override
    public void onClick(View v) 
    {
    	try 
        {
    		String str="";
			String Info="";
			String img="";
			for (int i=0 ; i<alist.size(); i++)
			{
				// Even indexes are latitudes and take '*', odd ones are longitudes and take ',';
				// alist [1.5, 2.5, 3.5, 4.5] gives "1.5*2.5,3.5*4.5," before the trim below.
				if(i%2==0)
				{
					str +=alist.get(i)+"*";
				}
				else
				{
				str +=alist.get(i)+",";
				}
			}
			
			// Drops the trailing separator; with no rows substring(0, -1) throws, the catch prints
			// it and no map opens.
			str = str.substring(0,str.length()-1);
			
			for (int i=0 ; i<alistinfo.size(); i++)
			{
				if(i%2==0)
				{
					Info +=alistinfo.get(i)+"*";
				}
				else
				{
				Info +=alistinfo.get(i)+"|";
				}
			}
			
			Info = Info.substring(0,Info.length()-1);
			// Every comma in titles and location text becomes '~'; the joined string uses only '*'
			// and '|' as separators.
			Info = Info.replace(",", "~");
			for (int i=0 ; i<alistimage.size(); i++)
			{
				img +=alistimage.get(i)+"|";
			}
			
			img = img.substring(0,img.length()-1);
			// Start Tour List MAP
			
			
				// creating GPS Class object
				gps = new GPSTracker(BusinessSearchActivity.this);
				if(gps.canGetLocation()){
					double cur_latitude_map = gps.getLatitude();
					double cur_longitude_map = gps.getLongitude();
					//Create new intent 
					 Intent i = new Intent(BusinessSearchActivity.this, TourListMapActivity.class);
					
					 	i.putExtra("Value", str);
					 	i.putExtra("InfoValue", Info);
					 	i.putExtra("ImgValue", img);
						i.putExtra("Latitude", cur_latitude_map+"");
					 	i.putExtra("Longitude", cur_longitude_map+"");
						startActivity(i); 
				}
				else
				{
					gps.showSettingsAlert();
				}
	 

        }
        catch (Exception e) 
        {
    		e.printStackTrace();
    	}
    }
    };

	
	/**
	 * The OK button always finishes this screen and opens BizDirectoryActivity, whatever the
	 * message; status only picks the icon, and every caller shown passes false.
	 */
	public void showAlertDialog(final Context context, String title, String message, Boolean status) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	
			// Setting Dialog Title
			alertDialog.setTitle(title);
	 
			// Setting Dialog Message
			alertDialog.setMessage(message);
	        
			alertDialog.setIcon((status) ? R.drawable.tick : R.drawable.delete);
	
			// Setting OK Button
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					Intent i = new Intent(BusinessSearchActivity.this, BizDirectoryActivity.class);
					 finish();
					 startActivity(i);
				}
			});
	
			// Showing Alert Message
			alertDialog.show();
	}
	
	/**
	 * Fetches the listing for the current mode, parses each row and requests its distance, all in
	 * doInBackground; results reach the UI only through the adapter and error fields read in
	 * onPostExecute.
	 */
	private class PageloadListView extends AsyncTask<Void, Void, Void> {
		// Show Progress bar before loading process starts
	
		@Override
		protected void onPreExecute() {
			// Showing progress dialog
			pDialog = new ProgressDialog(BusinessSearchActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
			// Keyword and alphabetical lists have no map; the button is hidden here on the UI thread.
			if("keywords".equals(type) || "alpha".equals(type))
			{
				btnmap.setVisibility(View.INVISIBLE);
			}
		
		}
	
		// Doignbackground function
		@Override
		protected Void doInBackground(Void... params) {
			// Getting listview data
			try 
	    	{
				// Mode is chosen from type, falling back to coordinate mode when getlat is
				// non-zero; any other case sets error.
				if(type != null)
				{
					if(type.equals("keywords"))
					{
						if(Skeyword!= null)
						{
							check = 1;
							// The keyword is URL-encoded as UTF-8 before it is appended.
							json= JSONfunctions.getJSONfromURL(URL+"field=keywords&value="+URLEncoder.encode(Skeyword, "UTF-8")+"&field=sortby&value=2&field=categories&value=6191");
							if(json == null)
							{
								error =1;
							}
						}
					}
					else if(type.equals("alpha"))
					{ 
						json= JSONfunctions.getJSONfromURL("http://api.audioguide.example/rest.aspx?method=yodio.yodios.get&field=sortby&value=2&field=categories&value=6191");
						if(json == null)
						{
							error =1;
						}
					}
					else if(type.equals("city"))
					{
						
						if(Skeyword!= null)
						{
							
							check = 1;
							// Spaces become '+', so a multi-word city is never numeric; a numeric
							// value is looked up as a zip and replaced by the returned city name.
							Skeyword = Skeyword.replace(" ", "+");
							if(isNumeric(Skeyword))
							{
								jsonzip= JSONfunctions.getJSONfromURL("http://ziptasticapi.com/"+Skeyword);
								
								if(jsonzip != null)
								{
								// names() is null for an empty object, and null + "" is "null", so
								// the check fails and the zip text is kept.
								if((jsonzip.names()+"").contains("city"))
								{
									String City= jsonzip.get("city").toString();
									Skeyword = City;
									
								}
								}
							}
				
							// The address goes in as it stands; its spaces were already turned
							// into '+'.
							String GeoURL = "http://maps.googleapis.com/maps/api/geocode/json?address="+Skeyword+"&sensor=false";
							json=JSONfunctions.getJSONfromURL(GeoURL);
							if(json == null)
							{
								error =1;
							}
							// If the geocoding reply was null, this read throws, and the catch
							// sets error as well.
							String sts= json.get("status").toString();	
							if(sts.equals("OK"))
							{
								JSONArray jsonarray = json.getJSONArray("results"); 
								
								// only the first geocoding result is used
								// If results is empty, lat and lon keep their earlier values,
								// which are 0.0 before any city search.
								if(jsonarray.length()>0)
								{
									JSONObject e= jsonarray.getJSONObject(0);
									JSONObject gm = e.getJSONObject("geometry");
									JSONObject loc = gm.getJSONObject("location");
									lat = loc.getDouble("lat");
									lon = loc.getDouble("lng");
								}
								
								
								// Searches around the geocoded point with 50 as the distance
								// value; coordinate mode below uses 100.
								json= JSONfunctions.getJSONfromURL(URL+"field=distance&value=50&field=latitude&field=longitude&value="+lat+"&value="+lon+"&field=sortby&value=8&field=categories&value=6191");
								if(json == null)
								{
									error =1;
								}
							}
							else
							{
								
								error =1;
							}
						}
						
					}
					else if(getlat != 0)
					{
						check = 1;
						json= JSONfunctions.getJSONfromURL(URL+"field=distance&value=100&field=latitude&field=longitude&value="+latitude+"&value="+longitude+"&field=sortby&value=8&field=categories&value=6191");
						if(json == null)
						{
							error =1;
						}
					}
					else
					{
						error = 1;
					}
				}
				else
				{
					error = 1;
				}

			
			// The listing reply uses "Status" with a capital S, unlike the map replies; ERROR sets
			// error, but parsing still goes on.
			String sts= json.get("Status").toString();		
			if(sts.equals("ERROR"))
			{
				
				error =1; 
			}

			ArrayList<HashMap<String, String>> businessList = new ArrayList<HashMap<String, String>>();
		
			JSONObject jsonobj = json.getJSONObject("Data");
			JSONArray jsonarray = jsonobj.getJSONArray("Collection");
			
			// An empty collection is an error only after a user-driven search, so an empty alpha
			// listing still shows an empty list.
			if(jsonarray.length() < 1  && check >0 )
			{
				error = 1;
			}
		
			for(int i=0;i<jsonarray.length();i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject e= jsonarray.getJSONObject(i);
				JSONObject rating = e.getJSONObject("Ratings");
				JSONObject loc = e.getJSONObject("Location");
				map.put(KEY_Location_Text, loc.getString("Text"));
				map.put(KEY_Title, e.getString("Title"));
				map.put(KEY_Description, e.getString("Description"));
				map.put(KEY_Picture, e.getString("ThumbnailImageUrl"));
				map.put(KEY_AvgRating, rating.getString("AvgRating"));
				map.put(KEY_Duration, e.getString("Duration"));
				map.put(KEY_Location_Latitude, loc.getString("Latitude"));
				map.put(KEY_Location_Longitude, loc.getString("Longitude"));
				// The parallel map lists are appended in step with the rows, so index k of each
				// describes the same row.
				alist.add(loc.getString("Latitude"));
				alist.add(loc.getString("Longitude"));
				alistinfo.add(e.getString("Title"));
				alistinfo.add(loc.getString("Text"));
				alistimage.add(e.getString("ThumbnailImageUrl"));
				
				// A latitude or longitude that is not numeric throws here, and the catch abandons
				// all remaining rows and sets error.
				double result_latitude = Double.valueOf(loc.getString("Latitude").trim());
				double result_longitude = Double.valueOf(loc.getString("Longitude").trim());
				// Coordinates outside the valid ranges get "NA" without a distance request.
				if(result_latitude >= -90 && result_latitude <=90 && result_longitude >= -180 && result_longitude <=180)
				{
				String Gapiurl= "http://maps.googleapis.com/maps/api/distancematrix/json?origins="+cur_latitude+","+cur_longitude+"&destinations="+result_latitude+","+result_longitude+"&language=en-US&sensor=false";
				json_miles=JSONfunctions.getJSONfromURL(Gapiurl);
				if(json_miles != null)
				{
				
					String apists= json_miles.get("status").toString();	
					if(apists.equals("OK"))
					{
						
						JSONArray jsonarrayapi = json_miles.getJSONArray("rows");
						// With one origin and one destination a single element is expected; if
						// more come back, each overwrites Distance and the last one wins.
						for(int ap=0;ap<jsonarrayapi.length();ap++)
						{
							JSONObject obj= jsonarrayapi.getJSONObject(ap);
							JSONArray jsonarrayelement = obj.getJSONArray("elements");
							for(int ap1=0;ap1<jsonarrayelement.length();ap1++)
							{
								JSONObject obj1= jsonarrayelement.getJSONObject(ap1);
								String elementsts= obj1.getString("status");
								
								if(elementsts.equals("OK"))
								{
									JSONObject distnc = obj1.getJSONObject("distance");
									
									// Converts to miles from the distance's value in metres; the text
									// reads "1,234.5 km" or, under a kilometre, "850 m":
									// 1234500 m / 1000 × 0.6214 ≈ 767.1.
									double dist = distnc.getDouble("value") / 1000 * 0.6214;
									
									String string_dist = String.valueOf(roundToWhole(dist));
									int count = string_dist.length();
									
									// roundToWhole returns a whole number, and String.valueOf
									// of a whole double below ten million ends in ".0". Cutting
									// the last two characters leaves the integer, so 767.0 is
									// shown as "767 miles".
									map.put(KEY_Distance, string_dist.substring(0,count-2) + " miles");
								}
								else
								{
									map.put(KEY_Distance, "NA");
								}
							}
						}
						
					}
					else
					{
						map.put(KEY_Distance,"NA");
					}
				}
				else
				{
					map.put(KEY_Distance,"NA");
				}
				}
				else
				{
					map.put(KEY_Distance,"NA");
				}
				
				businessList.add(map);
			 }
		
		
			// Built here off the UI thread but set on the list only in onPostExecute.
			adapter=new LazyAdapterBusiness(BusinessSearchActivity.this,BusinessSearchActivity.this, businessList);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// error
				error = 1;
			}
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			// Closing progress dialog
			pDialog.dismiss();

			// The dialog is shown first and the adapter is set afterwards, whatever the error
			// state; pressing OK then leaves this screen.
			if(error == 1)
			{
				showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
			}
			list.setAdapter(adapter);
		}
	
	 }
	
	/**
	 * Repeats the initial load for the same mode and replaces the list with the new rows.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
        protected void onPreExecute() {
			//Showing progress dialog
			pDialog = new ProgressDialog(BusinessSearchActivity.this);
	        pDialog.setMessage("Please wait..");
	        pDialog.setIndeterminate(true);
	        pDialog.setCancelable(false);
	        pDialog.show(); 
        }

		@Override
        protected Void doInBackground(Void... params) {
			
			// All work runs in this Runnable on the UI thread; doInBackground returns as soon as
			// it is posted.
			runOnUiThread(new Runnable() {
				@Override
				public void run(){
					current_page += 1;
					try 
		    		{
			    			
							if(type != null)
							{
							if(type.equals("keywords"))
							{

									if(Skeyword!= null)
									{
										check = 1;
										json = JSONfunctions.getJSONfromURL(URL+"field=keywords&value="+URLEncoder.encode(Skeyword, "UTF-8")+"&field=sortby&value=2&field=categories&value=6191");
										if(json == null)
										{
											// Failures show the dialog at once but do not stop the
											// code; a null reply then throws at the Status read,
											// and the catch only prints it.
											showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
										}
									}
							}
							else if(type.equals("alpha"))
							{ 
				
								json = JSONfunctions.getJSONfromURL("http://api.audioguide.example/rest.aspx?method=yodio.yodios.get&field=sortby&value=2&field=categories&value=6191");
								if(json == null)
								{
									showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
								}
							}
							else if(type.equals("city"))
							{
								if(Skeyword!= null)
								{
									check = 1;
									// Skeyword was already rewritten by the initial load, so a zip
									// has become a city name, which isNumeric rejects.
									Skeyword = Skeyword.replace(" ", "+");
									if(isNumeric(Skeyword))
									{
										jsonzip= JSONfunctions.getJSONfromURL("http://ziptasticapi.com/"+Skeyword);
										
										if(jsonzip != null)
										{
										if((jsonzip.names()+"").contains("city"))
										{
											String City= jsonzip.get("city").toString();
											Skeyword = City;
											
										}
										}
									}
						
									String GeoURL = "http://maps.googleapis.com/maps/api/geocode/json?address="+Skeyword+"&sensor=false";
									json=JSONfunctions.getJSONfromURL(GeoURL);
									if(json == null)
									{
										showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
									}
									String sts= json.get("status").toString();	
									if(sts.equals("OK"))
									{
									JSONArray jsonarray = json.getJSONArray("results"); 
									
									// only the first geocoding result is used
									if(jsonarray.length()>0)
									{
										JSONObject e= jsonarray.getJSONObject(0);
										JSONObject gm = e.getJSONObject("geometry");
										JSONObject loc = gm.getJSONObject("location");
										lat = loc.getDouble("lat");
										lon = loc.getDouble("lng");
									}
									
									
									json= JSONfunctions.getJSONfromURL(URL+"field=distance&value=50&field=latitude&field=longitude&value="+lat+"&value="+lon+"&field=sortby&value=8&field=categories&value=6191");
									if(json == null)
									{
										showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
									}
									}
									else
									{
										showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
									}
								}
								
							}
							else if(getlat != 0)
							{
								 check = 1;
								json = JSONfunctions.getJSONfromURL(URL+"field=distance&value=100&field=latitude&field=longitude&value="+latitude+"&value="+longitude+"&field=sortby&value=8&field=categories&value=6191");
								if(json == null)
								{
									showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
								}
							}
							else
							{
								showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
							}
							}
							else
							{
								//No records found
								Intent i = new Intent(BusinessSearchActivity.this, BizDirectoryActivity.class);
								// With no type this opens the directory screen, and the Status
								// read below then uses whatever reply json still holds.
								startActivity(i); 
							}

						String sts= json.get("Status").toString();		
						if(sts.equals("ERROR"))
						{
							showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
						}
						// Rows are rebuilt from scratch and the parallel map lists are not
						// touched, so the map still shows the initial load's rows.
						ArrayList<HashMap<String, String>> businessList = new ArrayList<HashMap<String, String>>();
					
						JSONObject jsonobj = json.getJSONObject("Data");
						JSONArray jsonarray = jsonobj.getJSONArray("Collection");
						
						if(jsonarray.length() < 1 && check >0)
						{
							showAlertDialog(BusinessSearchActivity.this, "Cougars First", "No Records Found!", false);
						}
						for(int i=0;i<jsonarray.length();i++)
						{
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e= jsonarray.getJSONObject(i);
							JSONObject rating = e.getJSONObject("Ratings");
							JSONObject loc = e.getJSONObject("Location");
							map.put(KEY_Location_Text, loc.getString("Text"));
							map.put(KEY_Title, e.getString("Title"));
							map.put(KEY_Description, e.getString("Description"));
							map.put(KEY_Picture, e.getString("ThumbnailImageUrl"));
							map.put(KEY_AvgRating, rating.getString("AvgRating"));
							map.put(KEY_Duration, e.getString("Duration"));
							map.put(KEY_Location_Latitude, loc.getString("Latitude"));
							map.put(KEY_Location_Longitude, loc.getString("Longitude"));
							
							double result_latitude = Double.valueOf(loc.getString("Latitude").trim());
							double result_longitude = Double.valueOf(loc.getString("Longitude").trim());
							// creating GPS Class object
							gps = new GPSTracker(BusinessSearchActivity.this);
							if(gps.canGetLocation()){
									cur_latitude = gps.getLatitude();
									cur_longitude = gps.getLongitude();
							}
							else
							{
									gps.showSettingsAlert();
							}
							if(result_latitude >= -90 && result_latitude <=90 && result_longitude >= -180 && result_longitude <=180)
							{
							String Gapiurl= "http://maps.googleapis.com/maps/api/distancematrix/json?origins="+cur_latitude+","+cur_longitude+"&destinations="+result_latitude+","+result_longitude+"&language=en-US&sensor=false";
							json_miles=JSONfunctions.getJSONfromURL(Gapiurl);
							if(json_miles != null)
							{
							
								String apists= json_miles.get("status").toString();	
								if(apists.equals("OK"))
								{
									
									JSONArray jsonarrayapi = json_miles.getJSONArray("rows");
									for(int ap=0;ap<jsonarrayapi.length();ap++)
									{
										JSONObject obj= jsonarrayapi.getJSONObject(ap);
										JSONArray jsonarrayelement = obj.getJSONArray("elements");
										for(int ap1=0;ap1<jsonarrayelement.length();ap1++)
										{
											JSONObject obj1= jsonarrayelement.getJSONObject(ap1);
											String elementsts= obj1.getString("status");
											
											if(elementsts.equals("OK"))
											{
												JSONObject distnc = obj1.getJSONObject("distance");
												
												double dist = distnc.getDouble("value") / 1000 * 0.6214;
												
												String string_dist = String.valueOf(roundToWhole(dist));
												
												// Cuts at the decimal point, so "767.0" becomes
												// "767".
												int count = string_dist.lastIndexOf(".");
												map.put(KEY_Distance, string_dist.substring(0,count) + " miles");
											}
											else
											{
												map.put(KEY_Distance, "NA");
											}
										}
									}
									
								}
								else
								{
									map.put(KEY_Distance,"NA");
								}
							}
							else
							{
								map.put(KEY_Distance,"NA");
							}
							}
							else
							{
								map.put(KEY_Distance,"NA");
							}
							businessList.add(map);
						 }
					
					
						adapter=new LazyAdapterBusiness(BusinessSearchActivity.this,BusinessSearchActivity.this, businessList);
						// Set directly because this already runs on the UI thread.
						list.setAdapter(adapter);
		    		}
					catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    		
			    	}
		    		
				}
			});

			return null;
		}

		/**
		 * Dismisses the dialog that onPreExecute showed.
		 */
		@Override
        protected void onPostExecute(Void result) {
            // After completing background task
			pDialog.dismiss();
        }

}
	/**
	 * Both tasks pass a mileage here and then strip the ".0" from the text of the result.
	 */
	public double roundToWhole(double d) 
	{
        	// Pattern "#." keeps no fraction digits, so the result is always a whole number: 7.643
        	// formats as "8." and parses back to 8.0. DecimalFormat rounds half-even, so 2.5
        	// becomes 2.0. US symbols keep the text parsable in every locale.
        	DecimalFormat wholeForm = new DecimalFormat("#.", DecimalFormatSymbols.getInstance(Locale.US));
        	return Double.valueOf(wholeForm.format(d));
	}
	
	/**
	 * The pattern allows an optional sign and any number of digits, so "12345" and "-5" match and
	 * "New+York" does not; because zero digits are allowed, "" and a lone "+" (a one-space keyword
	 * after replacement) also match and are sent to the zip lookup.
	 */
	public static boolean isNumeric(String zip) {
		 Pattern p = Pattern.compile("[-+]?[0-9]*");
		 Matcher m = p.matcher(zip);
		return m.matches();
		}
}
