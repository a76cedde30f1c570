/*
 * Menu for the business directory, where each of five buttons opens another screen. Add-business
 * opens AddBusiness. The other four buttons all start BusinessSearchActivity and differ in the
 * "type" extra and what they attach. Nearby asks a GPSTracker for the current position and sends
 * it as double latitude and longitude, or shows the tracker's settings alert. Alphabetical sends
 * only its type. City/zip and keyword open the same search dialog layout and send the trimmed
 * text, with double quotes removed, under "Keyword". Exceptions are printed rather than rethrown,
 * in onCreate and in the add-business, nearby and alphabetical clicks.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solneria.cougarsfirst.util.GPSTracker;

public class BizDirectoryActivity extends Activity{
	Button btnbusiness,btnnearby,btnalpha,btnzip,btnkeyword;
	/**
	 * Holds the activity so the anonymous listeners below can build Dialogs and Intents, since
	 * inside them "this" is the listener.
	 */
	final Context context=this;
	GPSTracker gps;
	/**
	 * Shared by both search dialogs and overwritten each time one opens; the search button reads
	 * txtSearch when clicked, so it sees the field of the most recently opened dialog.
	 */
	private EditText txtSearch;
	private Button btnCancel;
	private Button btnSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.biz_directory);
			
			btnbusiness=(Button) findViewById(R.id.btnaddbusiness);
			btnbusiness.setOnClickListener(AddBusinessListener);
			
			btnnearby=(Button) findViewById(R.id.btnnearby);
			btnnearby.setOnClickListener(NearbyListener);
			
			btnalpha=(Button) findViewById(R.id.btnAlpha);
			btnalpha.setOnClickListener(AlphaListener);
			
			btnzip=(Button) findViewById(R.id.btnCityzip);
			btnzip.setOnClickListener(ZipListener);
			
			btnkeyword=(Button) findViewById(R.id.btnkeyword);
			btnkeyword.setOnClickListener(KeywordListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    private View.OnClickListener AddBusinessListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				 Intent i=new Intent(BizDirectoryActivity.this, AddBusiness.class);
				 startActivity(i); 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener NearbyListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				// A new tracker is built on every tap, and the field keeps only the latest one.
				gps = new GPSTracker(BizDirectoryActivity.this);
		       	 if(gps.canGetLocation()){		 	        		      
			        double latitude = gps.getLatitude();
			        double longitude = gps.getLongitude();
			        
			        Intent i=new Intent(BizDirectoryActivity.this, BusinessSearchActivity.class);
					// The coordinates go as doubles, unlike the string coordinates the detail
					// screens pass to the map.
					i.putExtra("latitude", latitude);
					i.putExtra("longitude", longitude);
					i.putExtra("type", "nearby");
					startActivity(i);
		       }
		 	   else
		 	   {		      
		 		   // No search starts in this branch; only the tracker's alert is shown.
		 		   gps.showSettingsAlert();		      
		 	   }
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private View.OnClickListener AlphaListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				Intent i=new Intent(BizDirectoryActivity.this, BusinessSearchActivity.class);
				i.putExtra("type", "alpha");
				startActivity(i);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener ZipListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
		    final Dialog dialog = new Dialog(context);
		    dialog.setContentView(R.layout.search);
		    dialog.setTitle("Cougars First");
		    
		    txtSearch = (EditText) dialog.findViewById(R.id.txt_search_text);
		    btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		    btnSearch = (Button) dialog.findViewById(R.id.btn_search);
		    // Only the city dialog sets a hint, so the keyword dialog shows whatever the search
		    // layout defines.
		    txtSearch.setHint("Enter Zip code or City");
		    
		    // The listeners are attached right after show(), and no click can reach them first
		    // because both run on the main thread.
		    dialog.show();
		    btnCancel.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Cancel sends nothing; it only closes the dialog.
						dialog.dismiss();
					}
			});		    
			
			btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			           // The check runs on trimmed text, so a field of only spaces is rejected too.
			           if(txtSearch.getText().toString().trim().length()==0){
			        	   txtSearch.setError( "City/Zip is Required!" );
				        }
				        else
				        {
				      	   // Trimming happens before quote removal, so a field containing " 78701
				      	   // " inside double quotes yields " 78701 " with its inner spaces kept,
				      	   // while 78701 surrounded by plain spaces yields 78701.
				      	   String city=txtSearch.getText().toString().trim().replace("\"","");
				      	          				         
					       Intent i=new Intent(context,BusinessSearchActivity.class);
					       i.putExtra("Keyword", city);
					       i.putExtra("type", "city");
					       // The dialog is not dismissed here, so it is still open when the search
					       // screen starts.
					       startActivity(i);					        
				        }							 					
					}
				});
		}
	};
	
	private View.OnClickListener KeywordListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

		    final Dialog dialog = new Dialog(context);
		    dialog.setContentView(R.layout.search);
		    dialog.setTitle("Cougars First");
		    
		    txtSearch = (EditText) dialog.findViewById(R.id.txt_search_text);
		    btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		    btnSearch = (Button) dialog.findViewById(R.id.btn_search);
		    
		    dialog.show();
		    btnCancel.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
			});		    
			
			btnSearch.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			           // Same rule as the city search.
			           if(txtSearch.getText().toString().trim().length()==0){
			        	   // The error is shown on the field and the dialog stays open for another
			        	   // try.
			        	   txtSearch.setError( "Keyword is Required!" );
				        }
				        else
				        {
				      	   String keywrd=txtSearch.getText().toString().trim().replace("\"","");
				      	          				         
					       Intent i=new Intent(context,BusinessSearchActivity.class);
					       i.putExtra("Keyword", keywrd);
					       // The type is "keywords", plural, where the city search sends "city".
					       i.putExtra("type", "keywords");
					       startActivity(i);					        
				        }							 					
					}
				});
		}
	};	
}
