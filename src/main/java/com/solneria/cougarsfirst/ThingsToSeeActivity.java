/*
 * Offers four ways to find sights: a keyword search and a city or zip search, each typed into a
 * small dialog, a nearby search from the device's current position, and a web page opened through
 * the system. Each of the three searches ends by starting TourSearchActivity with a "type" extra
 * of "keywords", "city" or "nearby". It also passes either a "Keyword" string or "latitude" and
 * "longitude" doubles. The dialog controls live in shared activity fields that are reassigned
 * whenever a dialog is built, and the search handlers read them through those fields.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solneria.cougarsfirst.util.GPSTracker;

public class ThingsToSeeActivity extends Activity {

	//GPSTracker
	GPSTracker gps;
	
	//Create View Controls
	Button imgbtnkeyword,imgbtncity, imgbtnnearby, btnShareTips;
	/**
	 * Set each time a search dialog is built; the search handlers read the text through this
	 * field, not through a local.
	 */
	private EditText txtSearch;           //         -->  txt_search_text
	private Button btnCancel, btnSearch; //           -->   btn_cancel, btn_search
	/**
	 * Kept so the anonymous listeners can build dialogs and intents against the activity, since
	 * inside them this would be the listener.
	 */
	final Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.things_to_see);
        
        imgbtnkeyword = (Button)findViewById(R.id.btnKeyword);
        imgbtnkeyword.setOnClickListener(KeywordlistListener);
        
        imgbtncity = (Button)findViewById(R.id.btncityzip);
        imgbtncity.setOnClickListener(CityListener);
        
        imgbtnnearby = (Button)findViewById(R.id.btnnearby);
        imgbtnnearby.setOnClickListener(NearbyListener);
        
        btnShareTips = (Button)findViewById(R.id.btnshare);
        btnShareTips.setOnClickListener(ShareTipListener);
	}
   
	
	/**
	 * Builds a new dialog on every tap, so no text or error state carries over from an earlier
	 * search.
	 */
	private View.OnClickListener KeywordlistListener = new View.OnClickListener() {	
		
		//go to Keyword List Screen
		@Override
		public void onClick(View v) 
		{
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.search);
			dialog.setTitle("Cougars First");
			
			txtSearch = (EditText)dialog.findViewById(R.id.txt_search_text);
			btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
			btnSearch = (Button)dialog.findViewById(R.id.btn_search);
	
			dialog.show();
			
			btnCancel.setOnClickListener(new View.OnClickListener() 
			{
				@Override 
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			
			btnSearch.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				
					// An empty field, or one of only spaces, shows an error on the field and leaves
					// the dialog open; nothing is started.
					if(txtSearch.getText().toString().trim().length() == 0){
						txtSearch.setError("Keyword is Required!");
					}else{
						
						Intent i = new Intent(context,TourSearchActivity.class);
						// The trimmed text is sent, so "  park " arrives as "park"; the dialog is
						// left showing, as only Cancel dismisses it.
						i.putExtra("Keyword", txtSearch.getText().toString().trim());
						i.putExtra("type", "keywords");
						startActivity(i);						
					}
				}
			});
		}
		
	};
	
	private View.OnClickListener CityListener = new View.OnClickListener() {	
		
		//go to City/Zip List Screen
		@Override
		public void onClick(View v) 
		{
			final Dialog dialog = new Dialog(context);
			dialog.setContentView(R.layout.search);
			dialog.setTitle("Cougars First");
			
			txtSearch = (EditText)dialog.findViewById(R.id.txt_search_text);
			btnCancel = (Button)dialog.findViewById(R.id.btn_cancel);
			btnSearch = (Button)dialog.findViewById(R.id.btn_search);
	
			// Same search layout as the keyword dialog; only the hint and the error text differ.
			txtSearch.setHint("Enter zip code or city");			
			
			dialog.show();
			
			btnCancel.setOnClickListener(new View.OnClickListener() 
			{
			@Override 
				public void onClick(View v) 
				{
					dialog.dismiss();
				}
			});
			
			btnSearch.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				
					if(txtSearch.getText().toString().trim().length() == 0){
						txtSearch.setError("City/Zip is Required!");
					}else{
						// Double quotes are removed after trimming, so ' "12345" ' is sent as
						// 12345.
						String city = txtSearch.getText().toString().trim().replace("\"","");
						Intent i = new Intent(context,TourSearchActivity.class);
						i.putExtra("Keyword", city);
						i.putExtra("type", "city");
						startActivity(i);						
					}
				}
			});
		}
		
	};
	
	
	private View.OnClickListener NearbyListener = new View.OnClickListener() {
		
		//go to Nearby List Screen
		@Override
		public void onClick(View v) {
			
			// A new tracker on each tap; when it reports no location, its settings alert is shown
			// and no search starts.
			gps = new GPSTracker(ThingsToSeeActivity.this);
			if(gps.canGetLocation()){
					
				double latitude = gps.getLatitude();
				double longitude = gps.getLongitude();
				 
				Intent i = new Intent(ThingsToSeeActivity.this,TourSearchActivity.class);
				// Sent as doubles, so the receiving screen reads them as numbers rather than
				// strings.
				i.putExtra("latitude", latitude);
				i.putExtra("longitude", longitude);
				i.putExtra("type", "nearby");
				startActivity(i);
								
			}else{				
				gps.showSettingsAlert();			    
			}
		}
	};
		
	
	private View.OnClickListener ShareTipListener = new View.OnClickListener() {
	//open the points of interest page in the browser
		@Override
		public void onClick(View v) {
	
			String url = "http://www.pointsguide.example/pointsofinterest2.htm";
			// ACTION_VIEW with an http address lets the system choose the app that opens it,
			// normally a browser.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
	
		}
	};

    
	
}
