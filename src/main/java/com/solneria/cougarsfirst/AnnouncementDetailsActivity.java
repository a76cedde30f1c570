/*
 * Shows one announcement from the launching intent's extras: its title, its description with
 * clickable links, its location text and a thumbnail loaded through ImageLoader. The coordinates
 * are kept in fields so the map button's listener can later pass them to SingleMapActivity, along
 * with the shown title, the place text and the image URL. With no extras at all, the screen closes
 * and AnnouncementActivity opens instead. Exceptions in setup or in the click are printed, not
 * rethrown.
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

public class AnnouncementDetailsActivity extends Activity {
	
	TextView txttitle;
	TextView txtdesc;
	TextView txtloc;
	ImageView img;
	String imgurl;
	String lat;
	String lon;
	ImageButton btnmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		   try{				 super.onCreate(savedInstanceState);
			   setContentView(R.layout.announcement_detail);
			   txttitle=(TextView) findViewById(R.id.textView1);
			   txtdesc=(TextView) findViewById(R.id.textView4);
			   txtloc=(TextView) findViewById(R.id.textViewloc);
			   img=(ImageView) findViewById(R.id.imageviewmain);
			   btnmap=(ImageButton) findViewById(R.id.imageButton1);
			   
			   // The listener reads lat and lon only when clicked, so if no extras arrived both
			   // stay null and a click does nothing.
			   btnmap.setOnClickListener(MapListener);
				
				Bundle extras = getIntent().getExtras();
				if (extras != null) {				
					txttitle.setText(extras.getString("Title"));
					txtdesc.setText(extras.getString("description"));
					txtloc.setText(extras.getString("Location"));
					
					// Runs after setText because Linkify scans the text already in the view; ALL
					// links web addresses, email addresses, phone numbers and map addresses.
					Linkify.addLinks(txtdesc, Linkify.ALL);
					
					imgurl=extras.getString("ThumbnailImageUrl");
					ImageLoader  imgLoader=new ImageLoader(getApplicationContext());
					imgLoader.DisplayImage(imgurl, img);
					
					lat=extras.getString("Latitude");
					lon=extras.getString("Longitude");
					// "-1" marks an announcement without a location
					if(lat.equals("-1")){
						// INVISIBLE keeps the button's space in the layout, unlike GONE.
						btnmap.setVisibility(View.INVISIBLE);
					}
				}
				else
				{					
					Intent i=new Intent(AnnouncementDetailsActivity.this, AnnouncementActivity.class);
					// Finishing takes this empty screen off the back stack, so Back from
					// AnnouncementActivity does not return here.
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
					 Intent i=new Intent(AnnouncementDetailsActivity.this, SingleMapActivity.class);
					 i.putExtra("Latitude", lat);
					 i.putExtra("Longitude", lon);
					 // Title and place are read back from the text views, so they match whatever
					 // the extras put there.
					 i.putExtra("Title", txttitle.getText().toString());
					 i.putExtra("Place", txtloc.getText().toString());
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
