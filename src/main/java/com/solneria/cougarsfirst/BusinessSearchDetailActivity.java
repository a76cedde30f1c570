/*
 * Shows one business-search result from the intent's extras: a title, a name text, a description
 * with clickable links, a thumbnail and a duration given in whole seconds, shown as minutes and
 * seconds. Latitude, longitude and image URL are kept in fields for the map button, which passes
 * them to SingleMapActivity with the shown title and name text. Without extras it closes and opens
 * BusinessSearchActivity. Any exception during setup is printed, and every step after the failing
 * one is skipped.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.ImageLoader;

public class BusinessSearchDetailActivity extends Activity {
	private TextView vwtitle;
	private TextView vwname;
	private TextView vwdesc;
	private TextView vwduration;
	private ImageView img;
	String duration;
	String lat,lon,imgurl;
	ImageButton btnmap;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.business_search_detail);
			
			vwtitle = (TextView) findViewById(R.id.textView1);
			vwname = (TextView) findViewById(R.id.textView2);
			vwdesc = (TextView) findViewById(R.id.textView3);
			vwduration = (TextView) findViewById(R.id.textView4);
			img = (ImageView) findViewById(R.id.imageView1);
	        btnmap=(ImageButton) findViewById(R.id.imageButton1);
	        
	        // Like the announcement screen, a click before extras are read, or with none, finds
	        // lat and lon null and does nothing.
	        btnmap.setOnClickListener(MapListener);
			
			Bundle extras = getIntent().getExtras();
			if (extras != null) {				
				vwtitle.setText(extras.getString("title"));
				vwname.setText(extras.getString("text"));
				vwdesc.setText(extras.getString("description"));
				
				Linkify.addLinks(vwdesc, Linkify.ALL);
				
				// Kept as text and parsed below; Integer.parseInt throws on null or non-numeric
				// text, and the catch then leaves the duration view unset.
				duration=extras.getString("Duration");
				imgurl=extras.getString("ThumbnailImageUrl");
				lat=extras.getString("Latitude");
				lon=extras.getString("Longitude");
				ImageLoader  imgLoader=new ImageLoader(getApplicationContext());
				imgLoader.DisplayImage(imgurl, img);
				
                // duration is given in seconds and shown as minutes:seconds
                int durationtime = Integer.parseInt(duration); 
                
                // Duration is whole seconds. Seconds are zero-padded, e.g. 45 gives "00:45" and
                // 5 gives "00:05".
                if(durationtime==0){
                	vwduration.setText("00:00");
                }
                else if(durationtime<=59){
                	vwduration.setText("00:"+(durationtime<10 ? "0" : "")+durationtime);
                }
                else {					     				           
			           // Example: 125 seconds gives 125 / 60 = 2 minutes and 125 - 120 = 5
			           // seconds, shown as "2:05".
			           int timetemp= durationtime / 60;
			           durationtime -= timetemp * 60;
			           // Minutes are not padded and there is no hours part, so 600 seconds shows
			           // "10:00" and 3600 shows "60:00".
			           vwduration.setText(timetemp+ ":"+(durationtime<10 ? "0" : "")+durationtime);
				}
			}
			else {
					Intent i=new Intent(BusinessSearchDetailActivity.this, BusinessSearchActivity.class);
					// Finishing keeps this empty screen off the back stack.
					finish();
					startActivity(i);		
			}
		}
		catch (Exception e) {
			e.printStackTrace();  
		}		
		
	}
	
private View.OnClickListener MapListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				if(lat!=null && lon!=null){
					 Intent i=new Intent(BusinessSearchDetailActivity.this, SingleMapActivity.class);
					 i.putExtra("Latitude", lat);
					 i.putExtra("Longitude", lon);
					 i.putExtra("Title", vwtitle.getText().toString());
					 // The "Place" extra carries the business name text here, not a location
					 // string.
					 i.putExtra("Place", vwname.getText().toString());
					 i.putExtra("Thumb", imgurl);
					 startActivity(i);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};	
}
