/*
 * Presents the main menu, where six section buttons each start one screen. The sign-up and login
 * buttons share the activity's own onClick. The login state is the "Registered" entry of the
 * private "Conguars" preferences, read once in onCreate into Reg. A YES, in any case, relabels the
 * login button "Log-Out". A login press opens LoginActivity only when the label reads "LogIn";
 * when Reg was YES, it also stores "NO" and resets the label to "LogIn".
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class MainMenuActivity extends Activity implements OnClickListener{

	Button btnmember, btnabout, btnbiz, btnthings, btnshare, btnannouncement;
	/**
	 * Registered value as read in onCreate; the click handler uses this copy rather than reading
	 * the preferences again.
	 */
	String Reg;
	 Button btnSignup, btnLogin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_new);
		
		btnbiz = (Button) findViewById(R.id.btnbizdirectory);
		btnmember = (Button) findViewById(R.id.btnmemberlist);
		btnthings = (Button) findViewById(R.id.btnThingsToDo);
		btnabout = (Button) findViewById(R.id.btnaboutapp);
		btnshare = (Button) findViewById(R.id.btnshare);
		btnannouncement = (Button) findViewById(R.id.btnannouncements);

		
		btnmember.setOnClickListener(memberlistListener);
		btnbiz.setOnClickListener(bizListener);
		btnthings.setOnClickListener(ThingsToDoListener);
		btnabout.setOnClickListener(AboutAppListener);
		btnshare.setOnClickListener(ShareListener);
		btnannouncement.setOnClickListener(AnnouncementListener);
		

		// The login button's label decides what a press does.
		btnLogin = (Button) findViewById(R.id.btnLogin);
	     // The activity itself is the listener here, so onClick below tells the two buttons apart
	     // by view ID.
	     btnLogin.setOnClickListener(this);
	       
	     btnSignup = (Button) findViewById(R.id.btnSignUp);
	     btnSignup.setOnClickListener(this);
	     
	     SharedPreferences myPrefs = getSharedPreferences("Conguars",Context.MODE_PRIVATE);
  	   
	     // A missing key gives the empty default, which does not match YES, so the label stays as
	     // the layout sets it.
	     Reg = myPrefs.getString("Registered", "");
	          if(Reg.compareToIgnoreCase("YES") == 0){
	        	  btnLogin.setText("Log-Out");
	          }
		
	}

	/**
	 * Each section listener starts its activity without finishing this one, so Back returns to the
	 * menu.
	 */
	private OnClickListener memberlistListener = new OnClickListener() {

		public void onClick(View v) {
			Intent i = new Intent(MainMenuActivity.this, MemberListActivity.class);
			startActivity(i);

		}
	};

	private OnClickListener bizListener = new OnClickListener() {

		public void onClick(View v) {

			Intent i = new Intent(MainMenuActivity.this,
					BizDirectoryActivity.class);

			startActivity(i);

		}
	};

	private OnClickListener ThingsToDoListener = new OnClickListener() {

		public void onClick(View v) {

			Intent i = new Intent(MainMenuActivity.this,
					ThingsToSeeActivity.class);

			startActivity(i);

		}
	};

	private OnClickListener AboutAppListener = new OnClickListener() {

		public void onClick(View v) {

			Intent i = new Intent(MainMenuActivity.this,
					AboutAppActivity.class);

			startActivity(i);

		}
	};

	private OnClickListener ShareListener = new OnClickListener() {

		public void onClick(View v) {

			Intent i = new Intent(MainMenuActivity.this,
					ShareFbActivity.class);

			startActivity(i);

		}
	};

	private OnClickListener AnnouncementListener = new OnClickListener() {

		public void onClick(View v) {

			Intent i = new Intent(MainMenuActivity.this,
					AnnouncementActivity.class);

			startActivity(i);

		}
	};
	
	
	/**
	 * The two ifs are separate checks on the view ID; only the login branch reads the label and
	 * Reg.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnSignUp) {
            Intent i = new Intent(getApplicationContext(), JoinActivity.class);
            startActivity(i);
        }
  
        if (v.getId() == R.id.btnLogin) {
             
        	// The check ignores case but needs the exact word, so a label of "Log-Out" does not
        	// open the login screen.
        	if(btnLogin.getText().toString().equalsIgnoreCase("LogIn"))
        	{        		
        		 	Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                     startActivity(i);    
            	}        
                	// Logged in: clear the registered flag
                	if(Reg.equalsIgnoreCase("YES")){
                         
                	SharedPreferences myPrefs;
                	myPrefs = this.getSharedPreferences("Conguars", Context.MODE_PRIVATE);
            	     SharedPreferences.Editor prefsEditor =  myPrefs.edit();
            	     prefsEditor.putString("Registered", "NO");
            	     // commit writes the change at once; Reg itself still holds YES until the
            	     // activity is created again.
            	     prefsEditor.commit();
            	     // Setting the label to "LogIn" lets the next press take the branch above and
            	     // open the login screen.
            	     btnLogin.setText("LogIn");
                    
                }
            }
        }
}
