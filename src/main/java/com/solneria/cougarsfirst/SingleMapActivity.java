/*
 * Shows one place on a Google map, centred on coordinates passed in the launching intent, with a
 * second marker for the device's position from GPSTracker. onCreate reads the extras, picks a
 * toast offset from the screen size, centres and zooms the map, then adds three overlays:
 * SitesOverlay for the place, YouAreHereOverlay for the device and a MyLocationOverlay. The
 * compass runs only between onResume and onPause. Tapping either marker pans the map to it and
 * shows the mapballon layout as a long toast.
 */
package com.solneria.cougarsfirst;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.solneria.cougarsfirst.util.GPSTracker;
import com.solneria.cougarsfirst.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SingleMapActivity extends MapActivity{
	
private MapView map=null;
	private MyLocationOverlay me=null;	
/**
 * Place coordinates in degrees, parsed from the intent extras.
 */
double latitude=0;
double longitude=0;
/**
 * Device coordinates; they stay 0 when GPSTracker has no location, which puts the "You are Here"
 * marker at 0,0.
 */
double clatitude=0;
double clongitude=0;
/**
 * Vertical pixel offset for the balloon toast, chosen from the screen size in onCreate.
 */
int position=0;
	

private String title;
private String place;
private String thumb;
GPSTracker gps;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		//MAIN CODE FOR MAP VIEW

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		// Only exactly 320x480 and 240x320 get their own offsets; every other size, including
		// those sizes in landscape, uses -113.
		if(height==480&&width==320)
		{
			position=-82;
		}
		else if(height==320&&width==240)
		{
			position=-56;
		}
		else
		{
			position=-113;
		}
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
		String lat = extras.getString("Latitude");
		String lon = extras.getString("Longitude");
		title = extras.getString("Title");
		place = extras.getString("Place");
		thumb = extras.getString("Thumb");
		
		// A missing or non-numeric Latitude or Longitude throws here and ends onCreate.
		latitude = Double.valueOf(lat);
		longitude = Double.valueOf(lon);
		
		}
		
		else
		{
			// Without extras the directory opens and this activity closes, as there is no map.
			Intent i = new Intent(SingleMapActivity.this,BizDirectoryActivity.class);
			startActivity(i);
			finish();
			// Returning keeps the rest of setup from running without coordinates.
			return;
		}
		map=(MapView)findViewById(R.id.myGMap);

		map.getController().setCenter(getPoint(latitude,longitude));
		map.getController().setZoom(14);

		map.setBuiltInZoomControls(true);
		gps = new GPSTracker(SingleMapActivity.this);

		// Without a location, the settings alert is shown and setup goes on with 0,0.
		if(gps.canGetLocation()){

			  clatitude = gps.getLatitude();
			  clongitude = gps.getLongitude();

			}

			else
			{


			 gps.showSettingsAlert();

			}
		Drawable marker=getResources().getDrawable(R.drawable.mark_blue);
		Drawable marker1=getResources().getDrawable(R.drawable.mark_red);
		// Bounds are set from each drawable's own size before the overlays use it;
		// boundCenterBottom in each overlay then moves the bottom centre onto the point.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight()); 
		marker1.setBounds(0, 0, marker1.getIntrinsicWidth(), marker1.getIntrinsicHeight()); 


		map.getOverlays().add(new SitesOverlay(marker));
		map.getOverlays().add(new YouAreHereOverlay(marker1));

		// Added last, so it is drawn above the two marker overlays.
		me=new MyLocationOverlay(this, map);
		map.getOverlays().add(me); 



	}


	 
	@Override
	public void onResume() {
		super.onResume();
		me.enableCompass();		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		me.disableCompass();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return(false);
	}
 
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=true;
		
		// Hardware keys: S toggles satellite view and Z shows the zoom controls; any other key
		// goes to the default handling.
		if (keyCode==KeyEvent.KEYCODE_S)
			map.setSatellite(!map.isSatellite());
		else if (keyCode==KeyEvent.KEYCODE_Z)
			map.displayZoomControls(true);
		else
			handled=super.onKeyDown(keyCode, event);
		
		return(handled);
	}
	
	
	
	/**
	 * Converts degrees to the microdegree integers that GeoPoint takes; for example 46.7298
	 * becomes 46729800, with the fraction truncated toward zero.
	 */
	private GeoPoint getPoint(double lat, double lon) {		
		return(new GeoPoint((int)(lat*1000000.0),
												(int)(lon*1000000.0)));
	}
	
	/**
	 * Holds a single item at the place; the item's title and snippet are empty because the balloon
	 * takes its texts from the activity's fields.
	 */
	private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items=new ArrayList<OverlayItem>();
		
		public SitesOverlay(Drawable marker) {
			super(marker);			
			boundCenterBottom(marker);			
		items.add(new OverlayItem(getPoint(latitude,longitude), "", ""));
			// populate must run after items is filled, since it reads size and createItem to build
			// the overlay's items.
			populate();
		}

		
		@Override
		protected OverlayItem createItem(int i) {
			return(items.get(i));
		}

		
		@Override
		protected boolean onTap(int i) {
			map.getController().animateTo(getPoint(latitude,longitude));

			LayoutInflater inflater = getLayoutInflater();
			// A fresh balloon is inflated on every tap.
			View layout = inflater.inflate(R.layout.mapballon,
			                               (ViewGroup) findViewById(R.id.balloon_main_layout));
			 
			ImageView image = (ImageView) layout.findViewById(R.id.balloon_close);
			ImageLoader imgLoader = new ImageLoader(getApplicationContext());

	        // Hands the thumb string from the intent and the balloon's image view to ImageLoader.
	        imgLoader.DisplayImage(thumb, image);
			TextView text = (TextView)layout.findViewById(R.id.balloon_item_title);
			text.setText(title);

			TextView textsnippet = (TextView)layout.findViewById(R.id.balloon_item_snippet);
			textsnippet.setText(place);


			Toast toast = new Toast(getApplicationContext());

			// Centred vertically and moved by position pixels; the negative values move it up.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, position);

			toast.setDuration(Toast.LENGTH_LONG);

			toast.setView(layout);
			toast.show();		
			  
			  
			  // Returning true marks the tap as handled.
			  return(true);
		}


	@Override
	public int size() {
		return items.size();
	}


}
/**
 * Works like SitesOverlay, but for the device position read in onCreate; the point is fixed when
 * the overlay is built and does not follow later movement.
 */
private class YouAreHereOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items=new ArrayList<OverlayItem>();
	
	public YouAreHereOverlay(Drawable marker1) {
		super(marker1);			
		boundCenterBottom(marker1);			
	items.add(new OverlayItem(getPoint(clatitude,clongitude), "You are Here", "You are Here"));
		populate();
	}

	
	@Override
	protected OverlayItem createItem(int i) {
		return(items.get(i));
	}

	
	@Override
	protected boolean onTap(int i) {
		map.getController().animateTo(getPoint(clatitude,clongitude));


		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mapballon,
		                               (ViewGroup) findViewById(R.id.balloon_main_layout));
		 
		ImageView image1 = (ImageView) layout.findViewById(R.id.balloon_close);
		// The image is hidden but still takes its space in the layout.
		image1.setVisibility(View.INVISIBLE);
		TextView text = (TextView)layout.findViewById(R.id.balloon_item_title);
		text.setText("You Are Here");

		TextView textsnippet = (TextView)layout.findViewById(R.id.balloon_item_snippet);
		// The device has no place text, so the snippet is cleared.
		textsnippet.setText("");


		Toast toast = new Toast(getApplicationContext());

		toast.setGravity(Gravity.CENTER_VERTICAL, 0, position);

		toast.setDuration(Toast.LENGTH_LONG);

		toast.setView(layout);
		toast.show();		
		  
		  
		  return(true);
	}


@Override
public int size() {
	return items.size();
}


}

}
