/*
 * Runs a tour search chosen by the incoming "type" extra and lists the results with a distance
 * from the user's current position. onCreate reads the search input and the current GPS fix, then
 * starts PageloadListView. That task builds the list adapter in the background, fills the shared
 * alist, alistinfo and alistimage lists, and raises the error flag. onPostExecute then attaches
 * the adapter and shows an alert when the flag is set. MapListener later turns the three shared
 * lists into delimited strings for the map screen, so it only has data after the task has filled
 * them.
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

public class TourSearchActivity extends Activity {

	/**
	 * Search text for the "keywords" and "city" types; the city branch rewrites it, turning spaces
	 * into "+" and replacing a numeric value with the looked-up city name.
	 */
	String Skeyword;
	/**
	 * Set to 1 once a search request is actually sent, so an empty result counts as an error only
	 * for a real query.
	 */
	int check;
	Boolean isInternetPresent = false;
	double latitude;
	double longitude;
	double cur_latitude;
	double cur_longitude;
	/**
	 * Flattened latitude/longitude pairs (even index latitude, odd longitude), appended per result
	 * and read by MapListener.
	 */
	ArrayList<String> alist = new ArrayList<String>();
	/**
	 * Flattened title/location-text pairs, kept in step with alist.
	 */
	ArrayList<String> alistinfo = new ArrayList<String>();
	/**
	 * One thumbnail URL per result, in the same order as alist and alistinfo.
	 */
	ArrayList<String> alistimage = new ArrayList<String>();
	GPSTracker gps;
	String type;
	String URL = "http://api.yodio.com/rest.aspx?method=yodio.yodios.get&";

	// Keys for the list item data
	static final String KEY_Description = "Description";
	static final String KEY_Duration = "Duration";
	static final String KEY_Title = "Title";
	static final String KEY_AvgRating = "AvgRating";
	static final String KEY_Picture = "ThumbnailImageUrl";
	static final String KEY_Location_Text = "Text";
	static final String KEY_Location_Latitude = "Latitude";
	static final String KEY_Location_Longitude = "Longitude";
	static final String KEY_Distance = "Distance";

	ListView list;
	LazyAdapterTour adapter;
	ProgressDialog pDialog;
	JSONObject json, jsonzip;
	JSONArray jarry;
	double lat;
	double lon;
	/**
	 * Copy of the latitude extra, used only to test whether a position was given; a latitude of
	 * exactly 0 counts as none.
	 */
	double getlat;
	/**
	 * Set to 1 by any failed step; onPostExecute then shows the "No Records Found!" alert, whose
	 * OK leaves this screen.
	 */
	int error = 0;
	JSONObject json_miles;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ImageButton btnmap = (ImageButton) findViewById(R.id.imageButton1); // title
																			// bar
																			// map
																			// icon
		btnmap.setOnClickListener(MapListener);
		list = (ListView) findViewById(R.id.list);

		// Lifts StrictMode limits on this thread for API levels above 8.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// get Internet status
			ConnectionDetector cd = new ConnectionDetector(
					getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();

			// check for Internet status
			if (!isInternetPresent) {
				// Internet Connection is not present
				showAlertDialog(TourSearchActivity.this, "Network failure",
						"This application is requires a working data connection.",
						false);
			}

			else {
				Bundle extras = getIntent().getExtras();
				if (extras != null) {

					type = extras.getString("type");
					// "keywords" and "city" bring a Keyword extra; any other type brings latitude
					// and longitude instead.
					if (type.equals("keywords") || type.equals("city")) {
						if (extras.getString("Keyword") != null) {
							Skeyword = extras.getString("Keyword");
						}
					} else {
						getlat = extras.getDouble("latitude");
						latitude = extras.getDouble("latitude");
						longitude = extras.getDouble("longitude");
					}
				}

				else {
					// This screen is not finished here; with no extras, type stays null and the
					// task later sets error.
					Intent i = new Intent(TourSearchActivity.this,
							ThingsToSeeActivity.class);

					startActivity(i);
				}
				// The fix is read once, before the task starts, and is the origin of every
				// distance request; without a fix cur_latitude and cur_longitude stay 0.
				gps = new GPSTracker(TourSearchActivity.this);
				// check if GPS enabled
				if (gps.canGetLocation()) {

					cur_latitude = gps.getLatitude();
					cur_longitude = gps.getLongitude();
				} else
					// can't get location GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();

				// Started after the position is read, because doInBackground builds URLs from
				// cur_latitude and cur_longitude.
				new PageloadListView().execute();

				// Set Item Click Listner for ListView
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, final View view,
							int position, long id) {
						// Tour data is read back from the row's TextViews, not from the adapter's
						// list, so LazyAdapterTour must fill each of these view ids.
						String Latitude = ((TextView) view
								.findViewById(R.id.textViewlat)).getText()
								.toString();
						String Longitude = ((TextView) view
								.findViewById(R.id.textViewlong)).getText()
								.toString();
						String ThumbnailImageUrl = ((TextView) view
								.findViewById(R.id.textView3)).getText().toString();
						String Duration = ((TextView) view
								.findViewById(R.id.textViewdur)).getText().toString();
						String rating = ((TextView) view.findViewById(R.id.textView2))
								.getText().toString();
						String title = ((TextView) view.findViewById(R.id.title))
								.getText().toString();
						String text = ((TextView) view.findViewById(R.id.text))
								.getText().toString();
						String description = ((TextView) view
								.findViewById(R.id.textView1)).getText().toString();

						// Starting new intent
						Intent intent = new Intent(getApplicationContext(),
								TourSearchDetailActivity.class);
						// sending tour details to next activity
						intent.putExtra("Latitude", Latitude);
						intent.putExtra("Longitude", Longitude);
						intent.putExtra("ThumbnailImageUrl", ThumbnailImageUrl);
						intent.putExtra("Duration", Duration);
						intent.putExtra("rating", rating);
						intent.putExtra("title", title);
						intent.putExtra("text", text);
						intent.putExtra("description", description);

						// starting new activity
						startActivity(intent);
					}
				});

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches and parses the results off the UI thread; the dialog cannot be cancelled, so the
	 * screen stays blocked until onPostExecute dismisses it.
	 */
	private class PageloadListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Showing progress dialog
			pDialog = new ProgressDialog(TourSearchActivity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (type != null) {
					if (type.equals("keywords")) {

						if (Skeyword != null) {
							check = 1;
							json = JSONfunctions
									.getJSONfromURL(URL
											+ "field=keywords&value="
											+ URLEncoder.encode(Skeyword, "UTF-8")
											+ "&field=sortby&value=2&field=categories&value=5101");

							if (json == null) {

								error = 1;

							}

						}

					} else if (type.equals("city")) {

						if (Skeyword != null) {
							check = 1;
							// Spaces become "+" because the keyword goes into the geocoding URL
							// without other encoding.
							Skeyword = Skeyword.replace(" ", "+");
							// An all-digit keyword is taken as a zip code and swapped for its city
							// name; if the reply has no "city" key, the digits themselves are
							// geocoded.
							if (isNumeric(Skeyword)) {

								jsonzip = JSONfunctions
										.getJSONfromURL("http://ziptasticapi.com/"
												+ Skeyword);
								if (jsonzip != null) {
									// Looks for "city" as a substring of the key names rendered as
									// text, not as an exact key lookup.
									if (("" + jsonzip.names()).contains("city")) {
										String City = jsonzip.get("city")
												.toString();
										Skeyword = City;
									}
								}
							}

							String GeoURL = "http://maps.googleapis.com/maps/api/geocode/json?address="
									+ Skeyword + "&sensor=false";

							json = JSONfunctions.getJSONfromURL(GeoURL);

							if (json == null) {
								error = 1;
							}
							String sts = json.get("status").toString();
							if (sts.equals("OK")) {

								JSONArray jsonarray = json
										.getJSONArray("results");

								// only the first geocoding result is used
								if (jsonarray.length() > 0) {

									JSONObject e = jsonarray.getJSONObject(0);
									JSONObject gm = e.getJSONObject("geometry");

									JSONObject loc = gm
											.getJSONObject("location");

									lat = loc.getDouble("lat");
									lon = loc.getDouble("lng");

								}
								// If the geocoder returned no results, lat and lon keep their
								// earlier values (0 on the first run) and the search uses those.
								json = JSONfunctions
										.getJSONfromURL(URL
												+ "field=distance&value=20&field=latitude&field=longitude&value="
												+ lat + "&value=" + lon
												+ "&field=sortby&value=8&field=categories&value=5101");

								if (json == null) {

									error = 1;

								}

							} else {

								error = 1;

							}

						}
					} else {
						// A zero getlat means no position was passed, and that is treated as an
						// error without sending a request.
						if (getlat != 0) {
							check = 1;
							json = JSONfunctions
									.getJSONfromURL(URL
											+ "field=distance&value=20&field=latitude&field=longitude&value="
											+ latitude + "&value="
											+ longitude
											+ "&field=sortby&value=8&field=categories&value=5101");

							if (json == null) {
								error = 1;
							}
						} else {
							error = 1;
						}

					}
				} else {
					error = 1;
				}

				// Every branch reaches this point. A null json throws here, and the catch below
				// sets error; an "ERROR" status sets error but parsing still goes on.
				String sts = json.get("Status").toString();
				if (sts.equals("ERROR")) {
					error = 1;
				}
				ArrayList<HashMap<String, String>> tourList = new ArrayList<HashMap<String, String>>();
				JSONObject jsonobj = json.getJSONObject("Data");
				JSONArray jsonarray = jsonobj.getJSONArray("Collection");
				// An empty collection is an error only when a query was sent (check > 0).
				if (jsonarray.length() < 1) {
					if (check > 0) {
						error = 1;
					}
				}
				for (int i = 0; i < jsonarray.length(); i++) {

					// One map per tour, keyed by the KEY_ constants that LazyAdapterTour reads.
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = jsonarray.getJSONObject(i);
					JSONObject loc = e.getJSONObject("Location");
					JSONObject rating = e.getJSONObject("Ratings");
					map.put(KEY_Location_Text, loc.getString("Text"));
					map.put(KEY_Title, e.getString("Title"));
					map.put(KEY_Description, e.getString("Description"));
					map.put(KEY_Picture, e.getString("ThumbnailImageUrl"));
					map.put(KEY_AvgRating, rating.getString("AvgRating"));
					map.put(KEY_Duration, e.getString("Duration"));
					map.put(KEY_Location_Latitude, loc.getString("Latitude"));
					map.put(KEY_Location_Longitude, loc.getString("Longitude"));

					// Each result adds two entries to alist and alistinfo and one to alistimage,
					// which keeps the pairing MapListener relies on.
					alist.add(loc.getString("Latitude"));
					alist.add(loc.getString("Longitude"));
					alistinfo.add(e.getString("Title"));
					alistinfo.add(loc.getString("Text"));
					alistimage.add(e.getString("ThumbnailImageUrl"));

					// A latitude or longitude that does not parse throws and ends the whole loop,
					// so no adapter is built.
					double result_latitude = Double.valueOf(loc.getString(
							"Latitude").trim());
					double result_longitude = Double.valueOf(loc.getString(
							"Longitude").trim());

					// Coordinates outside the valid ranges skip the distance request and show
					// "NA".
					if ((result_latitude >= -90 && result_latitude <= 90)
							&& (result_longitude >= -180 && result_longitude <= 180)) {
						// One distance request is sent per result, one after another, so n results
						// cost n extra network calls.
						String Gapiurl = "http://maps.googleapis.com/maps/api/distancematrix/json?origins="
								+ cur_latitude
								+ ","
								+ cur_longitude
								+ "&destinations="
								+ result_latitude
								+ ","
								+ result_longitude + "&language=en-US&sensor=false";
						json_miles = JSONfunctions.getJSONfromURL(Gapiurl);

						if (json_miles != null) {
							String apists = json_miles.get("status").toString();
							if (apists.equals("OK")) {
								JSONArray jsonarrayapi = json_miles
										.getJSONArray("rows");

								// With one origin and one destination, a single element is
								// expected; if more came back, the last one would set
								// KEY_Distance.
								for (int ap = 0; ap < jsonarrayapi.length(); ap++) {
									JSONObject obj = jsonarrayapi
											.getJSONObject(ap);
									JSONArray jsonarrayelement = obj
											.getJSONArray("elements");
									for (int ap1 = 0; ap1 < jsonarrayelement
											.length(); ap1++) {
										JSONObject obj1 = jsonarrayelement
												.getJSONObject(ap1);
										String elementsts = obj1
												.getString("status");
										if (elementsts.equals("OK")) {
											JSONObject distnc = obj1
													.getJSONObject("distance");
											// Converts the value in metres (the text reads "1,234.5
											// km", or "850 m" under a kilometre) to whole miles:
											// 1234500 m gives 1234.5 * 0.6214 = 767.12, then
											// everything from the last dot is cut, leaving "767
											// miles". Rounding comes before the cut, so 6.999
											// becomes 7.0 and shows "7 miles".
											double dist = distnc.getDouble("value") / 1000 * 0.6214;
											String string_dist = String
													.valueOf(roundTwoDecimals(dist));
											int count = string_dist
													.lastIndexOf(".");
											map.put(KEY_Distance,
													string_dist.substring(0,
															count) + " miles");
										} else {
											map.put(KEY_Distance, "NA");
										}
									}
								}

							} else {
								map.put(KEY_Distance, "NA");
							}
						} else {
							map.put(KEY_Distance, "NA");
						}

					} else {
						map.put(KEY_Distance, "NA");
					}

					// adding HashList to ArrayList
					tourList.add(map);
				}
				// Built in the background, but attached to the ListView only in onPostExecute on
				// the UI thread.
				adapter = new LazyAdapterTour(TourSearchActivity.this,
						TourSearchActivity.this, tourList);
			} catch (Exception e) {
				e.printStackTrace();
				error = 1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Dismiss the progress dialog
			pDialog.dismiss();
			if (error == 1) {

				showAlertDialog(TourSearchActivity.this, "Cougars First",
						"No Records Found!", false);

			}
			// The adapter is attached even when error is set, so any results parsed before the
			// failure still show behind the alert.
			list.setAdapter(adapter);

		}
	}

	/**
	 * Joins the shared lists into strings for TourListMapActivity: alist [1, 2, 3, 4] gives
	 * "1*2,3*4", info pairs give "title*text|title*text", and images give "url|url".
	 */
	private View.OnClickListener MapListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				String str = "";
				String Info = "";
				String img = "";
				for (int i = 0; i < alist.size(); i++) {
					if (i % 2 == 0) {
						str = str + alist.get(i) + "*";
					} else {
						str = str + alist.get(i) + ",";
					}
				}
				// Removes the trailing separator. With no results the string is empty, so
				// substring throws and the catch makes the click do nothing.
				str = str.substring(0, str.length() - 1);

				for (int i = 0; i < alistinfo.size(); i++) {
					if (i % 2 == 0) {
						Info = Info + alistinfo.get(i) + "*";
					} else {
						Info = Info + alistinfo.get(i) + "|";
					}
				}
				Info = Info.substring(0, Info.length() - 1);
				// Commas inside titles and location texts become "~"; the "*" and "|" separators
				// are unchanged.
				Info = Info.replace(",", "~");

				for (int i = 0; i < alistimage.size(); i++) {
					img = img + alistimage.get(i) + "|";
				}
				img = img.substring(0, img.length() - 1);

				// A fresh fix is taken at click time, so the map gets the current position rather
				// than the one used for distances.
				gps = new GPSTracker(TourSearchActivity.this);
				// check if GPS enabled
				if (gps.canGetLocation()) {

					double cur_latitude_map = gps.getLatitude();
					double cur_longitude_map = gps.getLongitude();

					Intent i = new Intent(TourSearchActivity.this,
							TourListMapActivity.class);
					i.putExtra("Value", str);
					i.putExtra("InfoValue", Info);
					i.putExtra("ImgValue", img);
					i.putExtra("Latitude", "" + cur_latitude_map);
					i.putExtra("Longitude", "" + cur_longitude_map);
					startActivity(i);
				} else {
					gps.showSettingsAlert();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	};

	/**
	 * status only picks the icon: tick for true, delete for false. OK always closes this screen
	 * and opens ThingsToSeeActivity.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog.setIcon((status) ? R.drawable.tick : R.drawable.delete);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(TourSearchActivity.this,
						ThingsToSeeActivity.class);
				TourSearchActivity.this.finish();
				startActivity(i);
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Keeps at most two decimals: 6.214 gives 6.21. US symbols keep the text parsable in every
	 * locale.
	 */
	public double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * Optional sign followed by zero or more digits, so "12345" matches, "San+Jose" does not, and
	 * "" and "+" also match.
	 */
	public static boolean isNumeric(String zip) {

		// The pattern is compiled again on every call.
		Pattern p = Pattern.compile("[-+]?[0-9]*");
		Matcher m = p.matcher(zip);

		return m.matches();
	}
}
