/*
 * Shows a paged list of announcements fetched as JSON from a feed, and opens a details screen for
 * a tapped row. onCreate checks connectivity, adds Load More and Previous footer buttons, and
 * starts AnnouncementListView for the first page. The three AsyncTasks share the fields
 * current_page, json, adapter and pDialog. Each shows a progress dialog, fetches one page and
 * turns every entry of Data.Collection into a map of title, description, thumbnail, location text
 * and coordinates. It then replaces the list adapter with that page. Error dialogs come from
 * showAlertDialog, whose OK button leaves for the main menu.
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
import com.solneria.cougarsfirst.util.JSONfunctions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementActivity extends Activity{

	ListView list;
	LazyAdapterAnnouncement adapter;
	String URL;
	ProgressDialog pDialog;
	Button btnLoadMore;
	/**
	 * These keys read each JSON entry and also key its row map. KEY_Text, KEY_Location_Latitude
	 * and KEY_Location_Longitude are read from the entry's nested Location object, not from the
	 * entry itself.
	 */
	static final String KEY_Title = "Title";
	static final String KEY_Description = "Description";
	static final String KEY_Picture = "ThumbnailImageUrl";
	static final String KEY_Location_Longitude="Longitude";
	static final String KEY_Location_Latitude="Latitude";
	static final String KEY_Text="Text";
	Boolean isInternetPresent = false;
	/**
	 * This is the page now shown, starting at 1. Load More raises it and Previous lowers it before
	 * fetching, and the first load sends no page parameter.
	 */
	int current_page=1;
	/**
	 * The last parsed reply. A task's background step writes it, and the Runnable that task posts
	 * to the UI thread reads it.
	 */
	JSONObject json;
	JSONArray jarry;
	
	/**
	 * Only the first load sets this to 1, on any failure, and its onPostExecute reads it.
	 */
	int error=0;
	int check;
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate(Bundle savedInstanceState){
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ImageButton imageButton1=(ImageButton)findViewById(R.id.imageButton1);
	 	imageButton1.setVisibility(View.INVISIBLE);
		// StrictMode exists from API 9; permitting everything keeps the thread policy from raising
		// violations for network work on the UI thread.
		if (android.os.Build.VERSION.SDK_INT > 8) 
        {
       StrictMode.ThreadPolicy policy = new StrictMode. ThreadPolicy. Builder(). permitAll().build();
          StrictMode.setThreadPolicy(policy);
         }
		
		// creating connection detector class instance
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		 // Without a connection the list, buttons and first load are never set up, and the
		 // dialog's OK button leaves for the main menu.
		 if (!isInternetPresent) {
			 showAlertDialog(AnnouncementActivity.this, "Network failure","This application is requires a working data connection.", false);
		 }
		 else
		 {
		list=(ListView)findViewById(R.id.list);
		//For Load More button
		btnLoadMore = new Button(this);
		btnLoadMore.setText("Load More...");
		btnLoadMore.setBackgroundColor(getResources().getColor(R.color.blue));
		Button btnPrev = new Button(this);
		btnPrev.setText("Previous");
		list.addFooterView(btnLoadMore);
		list.addFooterView(btnPrev);
		
		

			btnLoadMore.setOnClickListener(new View.OnClickListener() {
				
			public void onClick(View arg0) {
					// Starting a new async task
					new loadMoreListView().execute();
				}
			});
					
			btnPrev.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
						// Starting a new async task; the first page has no previous one
						if(current_page > 1)
						new PreviousListView().execute();
					}
				});
		// Starts the first load. Its adapter is attached in onPostExecute, after onCreate has
		// returned.
		new AnnouncementListView().execute();
		
		//Listview click go to details page
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	 	{
		public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) 
		{
			// Row values are read back from the tapped row's own TextViews by id, so the row
			// layout must contain every one of these ids.
			String Location = ((TextView) view.findViewById(R.id.textviewlocation)).getText().toString();
			String Latitude = ((TextView) view.findViewById(R.id.textViewlat)).getText().toString();
			String Longitude = ((TextView) view.findViewById(R.id.textViewlong)).getText().toString();
			
			String Title = ((TextView) view.findViewById(R.id.title)).getText().toString();
			String ThumbnailImageUrl=((TextView)view.findViewById(R.id.textView1)).getText().toString();
			String description=((TextView)view.findViewById(R.id.textView2)).getText().toString();

			// Extras are Title under KEY_Title, then the literal names ThumbnailImageUrl,
			// description, Latitude, Longitude and Location. The details screen must read the same
			// names.
			Intent intent = new Intent(getApplicationContext(),AnnouncementDetailsActivity.class);
			intent.putExtra(KEY_Title, Title); 
			intent.putExtra("ThumbnailImageUrl",ThumbnailImageUrl);
			intent.putExtra("description", description);
			intent.putExtra("Latitude", Latitude);
			intent.putExtra("Longitude", Longitude);
			intent.putExtra("Location", Location);
		     startActivity(intent);
		    	    
		}
	 	});
	 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Loads the first page. The fetch and all parsing run in the background, and only the finished
	 * adapter is attached on the UI thread.
	 */
	private class AnnouncementListView extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute()
		{
			pDialog = new ProgressDialog(AnnouncementActivity.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();	
		}
		protected Void doInBackground(Void... arg0)
		{
			// Getting JSON from URL
			 URL="http://api.feed.example/rest.aspx?method=yodio.yodios.get&field=categories&value=6192&field=sortby&value=1";
			 try{  
				 
				json=JSONfunctions.getJSONfromURL(URL);
				if(json==null)
				{
					
					error=1;
				}
				
				 // A Status of ERROR marks an error, but parsing still goes on, so Data.Collection
				 // is still read.
				 String status=json.get("Status").toString();
				 if(status.equals("ERROR"))
				 {
					 error=1;
				 }
				ArrayList<HashMap<String, String>> announcementList = new ArrayList<HashMap<String, String>>();
				JSONObject jobjecttemp=json.getJSONObject("Data");
				JSONArray jarry=jobjecttemp.getJSONArray("Collection");
				if((jarry.length()<1) && (check> 0))
					{
					error=1;
					}
				for(int i=0;i<jarry.length();i++)
				{
					 
				HashMap<String,String> items = new HashMap<String, String>();
				JSONObject e = jarry.getJSONObject(i);
				// Each entry needs a Location object holding Text, Latitude and Longitude. A
				// missing key throws JSONException; the catch then sets error to 1, and no adapter
				// is built for this page.
				JSONObject cjLocation=e.getJSONObject("Location");
				
				items.put(KEY_Title, e.getString(KEY_Title));
				items.put(KEY_Description, e.getString(KEY_Description));
				items.put(KEY_Picture, e.getString(KEY_Picture));
				items.put(KEY_Text, cjLocation.getString(KEY_Text));
				items.put(KEY_Location_Latitude,cjLocation.getString(KEY_Location_Latitude));
    			items.put(KEY_Location_Longitude,cjLocation.getString(KEY_Location_Longitude));
    			
				announcementList.add(items);
				}
				 // The adapter is built here on the background thread but attached only in
				 // onPostExecute, on the UI thread.
				 adapter=new LazyAdapterAnnouncement(AnnouncementActivity.this,AnnouncementActivity.this,announcementList);
				}catch(Exception e){
					error=1;
					
					e.printStackTrace();
				}
					return null;	
		}
		protected void onPostExecute(Void unused)
		{
			pDialog.dismiss();
			// The adapter is set even after an error. On a failed first load it is still null, so
			// the list shows only its footers.
			if(error==1)
			{
				showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
			}
			// Setting the adapter to the listView
		    list.setAdapter(adapter);
		}
	}
	
	
	/**
	 * Loads the next page. current_page is raised and that page fetched in the background, then
	 * parsing and the adapter swap run on the UI thread through runOnUiThread, since they touch
	 * the ListView. The new adapter holds only the new page, not the rows before it.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute()
		{
			pDialog = new ProgressDialog(AnnouncementActivity.this);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();	
		}
		/**
		 * The next page is fetched here, off the UI thread; the list is then updated on the UI
		 * thread.
		 */
		protected Void doInBackground(Void... arg0)
		{
			current_page++;
			
			// Example: from page 1 this request ends in pageon with value 2.
			URL="http://api.feed.example/rest.aspx?method=yodio.yodios.get&field=categories&value=6192&field=sortby&value=1&field=pageon&value="+current_page;
			json=JSONfunctions.getJSONfromURL(URL);
			 runOnUiThread(new Runnable() {
		            public void run() {
			 try{  
				 
				if(json==null)
				{
					
					showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
				}
				
				 // An ERROR status only shows the dialog while parsing goes on; a reply without
				 // Data or Collection ends in the catch, which only logs.
				 String status=json.get("Status").toString();
				 if(status.equals("ERROR"))
				 {
					 showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
				 }
				ArrayList<HashMap<String, String>> announcementList = new ArrayList<HashMap<String, String>>();
				JSONObject jobjecttemp=json.getJSONObject("Data");
				JSONArray jarry=jobjecttemp.getJSONArray("Collection");
				if((jarry.length()<1) && (check> 0))
					{
					showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
					}
			
				for(int i=0;i<jarry.length();i++)
				{
					 
				HashMap<String,String> items = new HashMap<String, String>();
				JSONObject e = jarry.getJSONObject(i);
				JSONObject cjLocation=e.getJSONObject("Location");
				
				items.put(KEY_Title, e.getString(KEY_Title));
				items.put(KEY_Description, e.getString(KEY_Description));
				items.put(KEY_Picture, e.getString(KEY_Picture));
				items.put(KEY_Text, cjLocation.getString(KEY_Text));
				items.put(KEY_Location_Latitude,cjLocation.getString(KEY_Location_Latitude));
    			items.put(KEY_Location_Longitude,cjLocation.getString(KEY_Location_Longitude));
				announcementList.add(items);
				}
				// The scroll position is taken before the adapter swap. Example: if row 3 was
				// first visible, the new page opens with row 4 at the top.
				int currentPosition = list.getFirstVisiblePosition();
			     adapter=new LazyAdapterAnnouncement(AnnouncementActivity.this,AnnouncementActivity.this,announcementList);
			     list.setAdapter(adapter);
			     list.setSelectionFromTop(currentPosition +1, 0);
				}catch(Exception e){
					
					e.printStackTrace();
				}
		            }

		        });
			return null;	
		}
		protected void onPostExecute(Void unused)
		{
			pDialog.dismiss();
		}
	}
	
	 /**
	  * Works like loadMoreListView but lowers current_page first, and the Previous button starts
	  * it only above page 1.
	  */
	 private class PreviousListView extends AsyncTask<Void, Void, Void>{

			protected void onPreExecute()
			{
				pDialog = new ProgressDialog(AnnouncementActivity.this);
				pDialog.setMessage("Please wait...");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
			protected Void doInBackground(Void... arg0)
			{
				// Getting JSON from URL, off the UI thread; the Previous button only starts this
				// task above page 1.
				current_page--;
				 // Example: from page 3 this requests pageon value 2.
				 URL="http://api.feed.example/rest.aspx?method=yodio.yodios.get&field=categories&value=6192&field=sortby&value=1&field=pageon&value="+current_page;
				 json=JSONfunctions.getJSONfromURL(URL);
				runOnUiThread(new Runnable() {
		            public void run() {
				 try
				 {
						if(json==null)
						{
							showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
						}
						
						 String status=json.get("Status").toString();
						 if(status.equals("ERROR"))
						 {
							 showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
						 }
						ArrayList<HashMap<String, String>> announcementList = new ArrayList<HashMap<String, String>>();
						JSONObject jobjecttemp=json.getJSONObject("Data");
						JSONArray jarry=jobjecttemp.getJSONArray("Collection");
						if((jarry.length()<1) && (check> 0))
							{
							showAlertDialog(AnnouncementActivity.this, "Cougars First","No Records Found!", false);
							}
					
						for(int i=0;i<jarry.length();i++)
						{
							 
						HashMap<String,String> items = new HashMap<String, String>();
						JSONObject e = jarry.getJSONObject(i);
						JSONObject cjLocation=e.getJSONObject("Location");
						
						items.put(KEY_Title, e.getString(KEY_Title));
						items.put(KEY_Description, e.getString(KEY_Description));
						items.put(KEY_Picture, e.getString(KEY_Picture));
						items.put(KEY_Text, cjLocation.getString(KEY_Text));
						items.put(KEY_Location_Latitude,cjLocation.getString(KEY_Location_Latitude));
		    			items.put(KEY_Location_Longitude,cjLocation.getString(KEY_Location_Longitude));
						announcementList.add(items);
						}
						// The scroll rule matches the next-page task: the new page opens one row
						// past the old first visible row.
						int currentPosition = list.getFirstVisiblePosition();
					     adapter=new LazyAdapterAnnouncement(AnnouncementActivity.this,AnnouncementActivity.this,announcementList);
					     list.setAdapter(adapter);
					     list.setSelectionFromTop(currentPosition +1, 0);
				 }catch(Exception e){
					e.printStackTrace();
				}
		            }

		        });
		return null;
				

			}
			protected void onPostExecute(Void unused)
			{
			
		pDialog.dismiss();
			}
		}
	/**
	 * Builds an alert where status picks the tick icon for true and the delete icon for false;
	 * every call here passes false. Whatever the message, OK closes this screen and opens
	 * MainMenuActivity.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
        // Setting Dialog Title
        alertDialog.setTitle(title);
 
        // Setting Dialog Message
        alertDialog.setMessage(message);
        
        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.tick : R.drawable.delete);
 
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	Intent i = new Intent(AnnouncementActivity.this,MainMenuActivity.class);
            	
    			// Close this screen and return to the main menu
    			AnnouncementActivity.this.finish();
    			// The intent is built from this activity before finish, which only marks it to
    			// close, so startActivity still launches the main menu.
    			startActivity(i);
            }
        });
 
        // Showing Alert Message
        
        alertDialog.show();
    }
}
