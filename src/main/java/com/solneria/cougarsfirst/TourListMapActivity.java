/*
 * Shows tour sites as markers on a map centred on a given point, plus a marker for that point and
 * a device location layer. onCreate takes everything from intent extras: the centre as "Latitude"
 * and "Longitude" strings, and three encoded lists read in parallel by SitesOverlay, which builds
 * one marker per site. Each marker stores its place text and image address together in its
 * snippet. Tapping a marker pans the map to it and shows a balloon layout inside a long toast,
 * shifted by a vertical offset picked from the screen size. The compass runs only between onResume
 * and onPause.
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
import com.solneria.cougarsfirst.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TourListMapActivity extends MapActivity {
		
		//Create Map Control
		private MapView map=null;
		private MyLocationOverlay me=null;
		

		
		/**
		 * list holds comma-separated "lat*lon" pairs, Datalst holds "|"-separated "title*place"
		 * entries, and Imglst holds "|"-separated image addresses; entry i of each describes the
		 * same site.
		 */
		private String list,Datalst,Imglst;
		
		/**
		 * Map centre, used both for the first view and for the You are Here marker.
		 */
		double latitude = 0;
		double longitude = 0;

		/**
		 * Vertical toast offset in pixels, fixed once in onCreate from the display size.
		 */
		int position=0;
		
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.mapview);
			
            
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;	
            
            // Only exact sizes match: 320x480 gives -82, 240x320 gives -56, and any other size,
            // such as 480x800, gives -113.
            if(height==480 && width==320)
            	position=-82;
            else if(height==320 && width==240)
            	position=-56;
            else
            	position=-113;
            
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
			String lat = extras.getString("Latitude");
			String lon = extras.getString("Longitude");
			list = extras.getString("Value");
			Datalst = extras.getString("InfoValue");
			Imglst = extras.getString("ImgValue");
			
			// Text that is not a number throws NumberFormatException here.
			latitude = Double.valueOf(lat);
			longitude = Double.valueOf(lon);

			}
			else
			{ 
				// Without extras it opens BizDirectoryActivity and closes, as there is no map to build.
				Intent i = new Intent(TourListMapActivity.this, BizDirectoryActivity.class);
				startActivity(i);		
				finish();
				// Returning stops the map setup from running for an activity that is already
				// finishing.
				return;
			
			}
			
			map=(MapView)findViewById(R.id.myGMap);
			map.getController().setCenter(getPoint(latitude,longitude));
			// Starts at zoom level 12 around the centre, with the built-in zoom buttons enabled
			// below.
			map.getController().setZoom(12);
			map.setBuiltInZoomControls(true);
			
			Drawable marker= getResources().getDrawable(R.drawable.mark_blue);	
			Drawable marker2 = getResources().getDrawable(R.drawable.mark_red);
			
			marker.setBounds(0, 0,
					marker.getIntrinsicWidth(),
					marker.getIntrinsicHeight());
			
			marker2.setBounds(0, 0,
					marker2.getIntrinsicWidth(),
					marker2.getIntrinsicHeight());
			

			// Overlays draw in list order, so the You are Here marker sits above the site markers
			// and the location layer above both.
			map.getOverlays().add(new SitesOverlay(marker));		
			map.getOverlays().add(new YouAreHereOverlay(marker2));	
			
			// Only the compass of this layer is switched on, in onResume.
			me = new MyLocationOverlay(this, map);
			
			map.getOverlays().add(me);		
	
		}
		
		/**
		 * Converts latitude and longitude in degrees to a GeoPoint in microdegrees.
		 */
		private GeoPoint getPoint(double lat, double lon) {
			// The cast truncates toward zero: 37.5 becomes 37500000 and -122.4194 becomes
			// -122419400.
			return(new GeoPoint((int)(lat*1000000.0),
			(int)(lon*1000000.0)));
		}
		
		@Override
		public void onResume() {
		    super.onResume();
		    // Paired with disableCompass in onPause, so the sensor runs only while the map is on
		    // screen.
		    me.enableCompass();
		 }
		
		  @Override
		  public void onPause() {
		    super.onPause();
		    me.disableCompass();
		  }
		  
		 
	  /**
	   * MapActivity requires this; the map never draws a route.
	   */
	  protected boolean isRouteDisplayed() {
	    return(false);
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean result=true;
	  
	    // S toggles satellite view and Z shows the zoom controls; both keys are consumed, and any
	    // other key goes to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_S) {
	      map.setSatellite(!map.isSatellite());
	    }
	    else if (keyCode == KeyEvent.KEYCODE_Z) {
	      map.displayZoomControls(true);
	    }
	    else {
	      result=super.onKeyDown(keyCode, event);
	    }
	  
	    return(result);
	  }
		

	  /**
	   * Site markers parsed from the three extras lists, with a balloon for the tapped one.
	   */
	  private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items=new ArrayList<OverlayItem>();
		  
		  public SitesOverlay(Drawable marker) {
			  
			   super(marker);
			    // Anchors the marker image at its bottom centre, so the pin tip marks the site.
			    boundCenterBottom(marker);
			    
			    
			    // With list "10.5*20.25,11*21", Datalst "Museum*Main St|Park*Elm Rd" and Imglst
			    // "a.png|b.png", two items are built; the first sits at 10.5, 20.25 with title
			    // Museum and snippet "Main St`a.png".
			    String [] arr = list.split("\\,");
			    String [] arrinfo = Datalst.split("\\|");
			    String [] arrimage = Imglst.split("\\|");
			    		    
			    // The loop count comes from list, so Datalst and Imglst need at least as many
			    // entries.
			    int len = arr.length;
			    int lenImage = arrimage.length;
			    
			    for(int i=0;i<len;i++)
			    {
			    	String ary = arr[i];
			    	String aryinfo = arrinfo[i];
			    	String aryimg = arrimage[i];
			    	
			    	// Splits at the first '*': the part before it is the latitude and the part
			    	// after it is the longitude.
			    	int indx = ary.indexOf("*");
			    	String lt = ary.substring(0,indx);
			    	String lg = ary.substring(indx+1);
			    	
			    	
			    	// The place text must not contain a backtick, because it is joined to the
			    	// image address with one and split at the first backtick on tap.
			    	int indxinfo = aryinfo.indexOf("*");
			    	String title = aryinfo.substring(0,indxinfo);
			    	String plc = aryinfo.substring(indxinfo + 1);
			    	
			    	double ary_lat = Double.valueOf(lt);
					double ary_lng = Double.valueOf(lg);
					
					//adding item to Array
					items.add(new OverlayItem(getPoint(ary_lat, ary_lng),title, plc + "`" + aryimg));
					// populate makes the overlay read size() and createItem() again; the call
					// after the last add covers every item.
					populate();				
			    }
		   
		  }
		  
		  @Override
		  protected OverlayItem createItem(int i) {
		    return(items.get(i));
		  }
		  
		  @Override
		  protected boolean onTap(int i) {
			  
			  // Undoes the microdegree scaling so getPoint can rebuild the point, and the map pans
			  // smoothly to the tapped site.
			  double Move_lat = items.get(i).getPoint().getLatitudeE6() / 1000000.0;
				double Move_long = items.get(i).getPoint().getLongitudeE6() / 1000000.0;
				map.getController().animateTo(getPoint(Move_lat, Move_long));
			  
			  /* Code to display baloon */
			  
			  LayoutInflater inflater = getLayoutInflater();
		      View layout = inflater.inflate(R.layout.mapballon, (ViewGroup)findViewById(R.id.balloon_main_layout));  
		  
		      ImageView image = (ImageView)layout.findViewById(R.id.balloon_close);
		      
			    // For the snippet "Main St`a.png", the image address is a.png and the text shown
			    // is "Main St".
			    int Indx = items.get(i).getSnippet().indexOf("`");
		        String ImageUrl = items.get(i).getSnippet().substring(Indx + 1);
			    ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			    // The site image is loaded into the view whose id is balloon_close.
			    imgLoader.DisplayImage(ImageUrl, image);          
		      
			  TextView text = (TextView) layout.findViewById(R.id.balloon_item_title);
			  // Each ~ is shown as a comma, so "Main St~ Suite 2" displays as "Main St, Suite 2".
			  text.setText(items.get(i).getTitle().replace("~", ","));

			  TextView textsnippet = (TextView)layout.findViewById(R.id.balloon_item_snippet);
			  textsnippet.setText(items.get(i).getSnippet().substring(0, Indx).replace("~", ","));
			  
			  // A toast with a custom view carries the balloon; it closes on its own after the
			  // long duration.
			  Toast toast = new Toast(getApplicationContext());
			  toast.setGravity(Gravity.CENTER_VERTICAL, 0, position);
			  toast.setDuration(Toast.LENGTH_LONG);
			  toast.setView(layout);
			  toast.show();
			  
			  
		    /* Ends code for baloon */
		    return(true);
		    
		  }

		  @Override
		  public int size() {
		    return(items.size());
		  }

		  
		  
		}
	  
	
	
	  /**
	   * A single marker at the map centre, with a fixed balloon text.
	   */
	  private class YouAreHereOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items=new ArrayList<OverlayItem>();
		  
		  public YouAreHereOverlay(Drawable marker1) {
			  
			   super(marker1);
			   boundCenterBottom(marker1);
			    
		      // onTap writes its own balloon text, so this title and snippet are not shown there.
		      items.add(new OverlayItem(getPoint(latitude,longitude), "You are Here", "You are Here"));
			  
			  populate();			    

		   
		  }
		  
		  @Override
		  protected OverlayItem createItem(int i) {
		    return(items.get(i));
		  }
		  
		  @Override
		  protected boolean onTap(int i) {
			  
			map.getController().animateTo(getPoint(latitude,longitude));
			  
			  /* Code to display baloon */
			  
			  LayoutInflater inflater = getLayoutInflater();
		      View layout = inflater.inflate(R.layout.mapballon, (ViewGroup)findViewById(R.id.balloon_main_layout));  
			  
			  
		      ImageView image = (ImageView)layout.findViewById(R.id.balloon_close);
		      // This marker has no image, so the image view is hidden rather than left empty.
		      image.setVisibility(View.INVISIBLE);
		      		      
			  TextView text = (TextView) layout.findViewById(R.id.balloon_item_title);
			  text.setText("You Are Here");

			  TextView textsnippet = (TextView)layout.findViewById(R.id.balloon_item_snippet);
			  textsnippet.setText("");
			  
			  Toast toast = new Toast(getApplicationContext());
			  toast.setGravity(Gravity.CENTER_VERTICAL, 0, position);
			  toast.setDuration(Toast.LENGTH_LONG);
			  toast.setView(layout);
			  toast.show();
			  
			  
		    /* Ends code for baloon */
		    return(true);
		    
		  }

		  @Override
		  public int size() {
		    // Always 1, since the constructor adds the only item.
		    return(items.size());
		  }

		  
		  
		}
	 
	
}
