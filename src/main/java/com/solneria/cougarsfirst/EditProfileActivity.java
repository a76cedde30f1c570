/*
 * Lets a logged-in user view and edit their profile through a SOAP service, and upload a profile
 * picture to it. onCreate checks the network, binds the views and starts a background thread that
 * fetches the profile; Get_Profile then fills the fields on the UI thread. Save runs PostData,
 * which sends the form fields with the current picture name and then records the city for the zip
 * code. Browse and Upload pick an image, downscale it, Base64-encode it and send it through
 * PostImage. The shared check flag and the ImageName and encodedImage fields tie the upload and
 * save flows together.
 */
package com.solneria.cougarsfirst;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.solneria.cougarsfirst.util.Base64;
import com.solneria.cougarsfirst.util.BaseActivity;
import com.solneria.cougarsfirst.util.ConnectionDetector;
import com.solneria.cougarsfirst.util.JSONfunctions;
import com.solneria.cougarsfirst.util.SessionManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EditProfileActivity extends Activity {
	
	/**
	 * Request code for the gallery pick; onActivityResult only handles results that carry this
	 * code.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	/**
	 * Navigation lock: it starts at 0, a successful upload sets it to 1, and PostData sets it to
	 * 2. While it is 1, Cancel and Back refuse to leave, so a new picture must be followed by a
	 * save.
	 */
	int check=0;
	/**
	 * ImageName is the picture name sent with a save; it comes from the server profile or from a
	 * newly picked image.
	 */
	String Uid,ImageName,appid,imgresult;
	Button btnlogout,btncancel,btnsave,btnbrowse,btnupload;
	JSONObject jsonzip;
	EditText  txtfname,txtmname,txtlname,txtclass,txtzip,txtsname,txtpwd,txtemail;
	RadioButton radioMale,radioFemale,radiogenderButton;
	RadioGroup rbdgender;
	ImageView imgprofile;
	BaseActivity bact = new BaseActivity();
	private Facebook mFacebook;
	String encodedImage = null,postresult;					// Base64-encoded picked image
	SessionManager session;
	ProgressDialog pDialog;
	String image_url;
	Boolean isInternetPresent = false;
	
	// ### WebServices Parameters ###
	public final String SOAP_ACTION = "http://profile-service.example/EditProfileSave";
	public final String OPERATION_NAME = "EditProfileSave";
	public final String SOAP_ACTION_CITY = "http://profile-service.example/SaveCityZip";
	public final String OPERATION_NAME_CITY = "SaveCityZip";
	public final String SOAP_ACTION_GetProfile = "http://profile-service.example/EditProfileGet";
	public final String OPERATION_NAME_GetProfile = "EditProfileGet";
	public final String SOAP_ACTION_Image = "http://profile-service.example/UploadImage";
	public final String OPERATION_NAME_Image = "UploadImage";
	public final String WSDL_TARGET_NAMESPACE = "http://profile-service.example/";
	public final String SOAP_ADDRESS = "https://profile-service.example/NEWAPI/UsersAPI.asmx";
//***** END *****
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		try{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        // The SOAP and HTTP calls made in this class are blocking, and this policy stops
        // StrictMode from rejecting them on whatever thread runs them.
        if (Build.VERSION.SDK_INT > 8) 
		{
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
       
        // CHECK Internet/Network connection
		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// With no connection, none of the views or listeners below are bound; the dialog's OK
		// button only finishes and returns to HomeActivity.
		if (!isInternetPresent) {
			showAlertDialog(EditProfileActivity.this, "Network failure", "This application is requires a working data connection.", false);
		}
        else{
        btnlogout = (Button)findViewById(R.id.button2);
        btnlogout.setOnClickListener(LogoutListener);
        
        btncancel = (Button)findViewById(R.id.button1);
        btncancel.setOnClickListener(CancelListener);
        
        btnsave = (Button)findViewById(R.id.button5);
        btnsave.setOnClickListener(SaveChangesListener);
        
        btnbrowse = (Button)findViewById(R.id.button4);
        btnbrowse.setOnClickListener(BrowseListener);
        
        btnupload = (Button)findViewById(R.id.button6);
        btnupload.setOnClickListener(UploadListener);
        
        txtfname = (EditText)findViewById(R.id.editText1);
        txtmname = (EditText)findViewById(R.id.editText2);
        txtlname = (EditText)findViewById(R.id.editText3);
        txtclass = (EditText)findViewById(R.id.editText4);
        txtzip = (EditText)findViewById(R.id.editText5);
        txtsname = (EditText)findViewById(R.id.editsname);
        txtpwd = (EditText)findViewById(R.id.editText6);
        txtemail = (EditText)findViewById(R.id.editText7);
        radioMale = (RadioButton) findViewById(R.id.radio1);
        radioFemale = (RadioButton) findViewById(R.id.radio0);
        rbdgender = (RadioGroup) findViewById(R.id.radioGroup1);
        imgprofile = (ImageView)findViewById(R.id.imageView3);
        // With no key listener the email field shows the server value but cannot be typed into, so
        // it is never sent back in a save.
        txtemail.setKeyListener(null);
       
		// User Session Manager
       	session = new SessionManager(getApplicationContext());
       	session.checkLogin();
       	
       	HashMap<String, String> user = session.getUserDetails();
       	Uid   = user.get("name");
       	// Without a stored user id there is nothing to load or save, so the screen closes before
       	// any network call is made.
       	if(Uid == null){
       		this.finish();
       		return;
       	}
       	appid = user.get("App_ID");
        // The profile is fetched off the UI thread; Get_Profile fills the fields on it.
        new Thread(new Runnable() {
			public void run() {
				retrieveData();
			}
		}).start();
        }
		}catch(Exception e){ 
			e.printStackTrace();
		}
    }
	
	private View.OnClickListener LogoutListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
				session.logoutUser();						
		}
	};
		
	private View.OnClickListener CancelListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {					
			// Leaving after an upload but before a save is blocked; see the check field.
			if(check==1){
					Toast.makeText(getBaseContext(), "Please Click on Save Changes Button", Toast.LENGTH_SHORT).show();
					}
				else{	
					Intent i = new Intent(EditProfileActivity.this,HomeActivity.class); 
					 startActivity(i);
					}
		}
	};

	private View.OnClickListener BrowseListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {		
				Intent i = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);			
		}
	};
		
	private View.OnClickListener UploadListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {						
				session.checkLogin();
				// ImageName alone can already be set by Get_Profile, but encodedImage is only set
				// by a gallery pick, so an upload needs a freshly picked image.
				if((ImageName!=null) && (encodedImage!=null)){
				new PostImage().execute();
				}
				else{	
					Toast.makeText(getBaseContext(), "Image is Required!!", Toast.LENGTH_SHORT).show();
					}											
		}
	};
	

	private View.OnClickListener SaveChangesListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {										
				session.checkLogin();
				// Only first name, last name, class and zip are required; maiden name, password
				// and school name may be empty and are handled in PostData.
				if((txtfname.getText().toString().length()==0)
						||(txtlname.getText().toString().length()==0)
						||(txtclass.getText().toString().length()==0)
										||(txtzip.getText().toString().length()==0))
				{					
					Toast.makeText(getBaseContext(), "All Fields are Required!!", Toast.LENGTH_SHORT).show();
				}				
				else{					
				new PostData().execute();
				}											
		}
	};
	
	/**
	 * Runs on the background thread started in onCreate; Uid was checked for null before that
	 * thread started.
	 */
	private void retrieveData(){
		 try{
			       
			        session.checkLogin();
					 Get_Profile(Uid.trim());
	 } catch (Exception e) {
			e.printStackTrace();
	 }
	}
	
	/**
	 * Looks up a city name for the entered zip code and stores it with Send_CITY under id "0".
	 * When the lookup fails or the reply has no city, it still sends the zip code with an empty
	 * city name.
	 */
	public void PostCity(){
		try{
			String Zipcode = txtzip.getText().toString().trim();
			String URL = "http://ziptasticapi.com/"+Zipcode;
			String City = "";
			jsonzip = JSONfunctions.getJSONfromURL(URL);					
			if(jsonzip!=null){	
				// names() returns the reply's key list, so this is a substring test on that list's
				// text rather than an exact key lookup.
				String keys = jsonzip.names()+"";
					if (keys.contains("city"))	{								
						City = jsonzip.get("city").toString();
					}
			}					
			Send_CITY("0", City, Zipcode);
		} catch(Exception ex) { 
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// A cancelled pick or a missing intent leaves ImageName and encodedImage as they were.
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
					&& null != data) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				BitmapFactory.Options o = new BitmapFactory.Options();         
		        // The first decode reads only the bounds into outWidth and outHeight, so the
		        // sample size can be chosen before any pixels are allocated.
		        o.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(picturePath, o);
		        
		        int REQUIRED_SIZE=150;

		        int scale=1;
		        o.inSampleSize = 1;
		        int width_tmp=o.outWidth, height_tmp=o.outHeight;
		        // Halve the sample size until both sides are below REQUIRED_SIZE
		        while((width_tmp>=REQUIRED_SIZE) || (height_tmp>=REQUIRED_SIZE))
		        {
		            width_tmp/=2;
		            height_tmp/=2;
		            scale*=2;
		        }
		        o.inSampleSize = scale;
		        o.inJustDecodeBounds = false;
		        o.inDither = false;
		        o.inPurgeable = true;
		        Bitmap bitmapOrg = BitmapFactory.decodeFile(picturePath,o);
				// The extension is taken from the last dot in the file path, so a path with no dot
				// throws here and the catch only prints the error.
				int ival = picturePath.lastIndexOf(".");
				String imgextension=picturePath.substring(ival);
                // Math.random gives a value like 0.123, so the name becomes cougarimg0123 plus the
                // picked file's extension once its dots are stripped.
                ImageName="cougarimg"+Math.random();
                ImageName=ImageName.replace(".", "")+imgextension;
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				// The bytes are always re-encoded as JPEG at quality 90, whatever the picked
				// file's format or extension.
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, bao);
				byte[] byt = bao.toByteArray();
				encodedImage = Base64.encodeBytes(byt);
		        Log.d("imgvla", encodedImage);
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "Image Size is too large!!", Toast.LENGTH_SHORT).show();
		}

	}
	
	 public void showAlertDialog(Context context, String title, String message, Boolean status) {
	        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
	        alertDialog.setTitle(title);
	        alertDialog.setMessage(message);
	        // status only picks the icon; both outcomes get the same OK action.
	        alertDialog.setIcon((status) ? R.drawable.tick : R.drawable.delete);
	        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            // The current screen is finished before HomeActivity starts, so Back from Home
	            // does not return to this form.
	            Intent i = new Intent(EditProfileActivity.this,HomeActivity.class); 
	            finish();
	            startActivity(i);
	            }
	        });
			alertDialog.show();
	    }
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        if (event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	            switch (keyCode)
	            {
	                case KeyEvent.KEYCODE_BACK:
	                	// Back is always consumed here; it closes the screen unless an uploaded
	                	// picture is still waiting for a save.
	                	if(check==1){
							Toast.makeText(getBaseContext(), "Please Click on Save Changes Button", Toast.LENGTH_SHORT).show();
							}
						else{
							finish();
						}
	                          return true;
	            }
	        }

	        return super.onKeyDown(keyCode, event);
	    }
	   
	    // ##########################  WEBSERVICE CALLS  ##################################
	    // ############ 1.  EDIT PROFILE ###########
	    
	    public String Call_EditProfile(String UserID,String fname,String lastname,String maidenname,String classyear,String zipcode,String gender,String picture,String password,String Schoolname){
	        // The properties are added in this order (maidenname before lastname), which differs
	        // from the parameter order; the order of the addProperty calls is what goes on the
	        // wire.
	        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);
	        PropertyInfo pi=new PropertyInfo();     
	        pi.setName("UserID");
	        pi.setValue(UserID);
	        pi.setType(android.R.string.class);
	        request.addProperty(pi);
	        
	        PropertyInfo pi1=new PropertyInfo();     
	        pi1.setName("fname");
	        pi1.setValue(fname);
	        pi1.setType(android.R.string.class);
	        request.addProperty(pi1);
	        
	        PropertyInfo pi2=new PropertyInfo();     
	        pi2.setName("maidenname");
	        pi2.setValue(maidenname);
	        pi2.setType(android.R.string.class);
	        request.addProperty(pi2);
	        
	        PropertyInfo pi3=new PropertyInfo();     
	        pi3.setName("lastname");
	        pi3.setValue(lastname);
	        pi3.setType(android.R.string.class);
	        request.addProperty(pi3);
	        
	        PropertyInfo pi4=new PropertyInfo();     
	        pi4.setName("classyear");
	        pi4.setValue(classyear);
	        pi4.setType(android.R.string.class);
	        request.addProperty(pi4);
	        
	        PropertyInfo pi5=new PropertyInfo();     
	        pi5.setName("zipcode");
	        pi5.setValue(zipcode);
	        pi5.setType(android.R.string.class);
	        request.addProperty(pi5);
	        
	        PropertyInfo pi6=new PropertyInfo();     
	        pi6.setName("gender");
	        pi6.setValue(gender);
	        pi6.setType(android.R.string.class);
	        request.addProperty(pi6);

	        PropertyInfo pi7=new PropertyInfo();     
	        pi7.setName("picture");
	        pi7.setValue(picture);
	        pi7.setType(android.R.string.class);
	        request.addProperty(pi7);
	        
	        PropertyInfo pi8=new PropertyInfo();     
	        pi8.setName("password");
	        pi8.setValue(password);
	        pi8.setType(android.R.string.class);
	        request.addProperty(pi8);
	        
	        PropertyInfo pi9=new PropertyInfo();     
	        pi9.setName("Schoolname");
	        pi9.setValue(Schoolname);
	        pi9.setType(android.R.string.class);
	        request.addProperty(pi9);
	       
	        // Declare the version of the SOAP request
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        // The dotNet flag makes ksoap2 build the request in the form an ASP.NET .asmx service
	        // expects.
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);       
	        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
	        Object response=null;
	        String sts = null;
	        try {
	            httpTransport.call(SOAP_ACTION, envelope);
	            response = envelope.getResponse();   
	        } catch (Exception exception) {
	        	exception.printStackTrace();
	        }

	     // ###### Parsing JSON Data; a failed call leaves response null and sts null #############
			JSONArray jArray;
		    try {
		    	// If the call failed, response is null and toString throws here; the catch prints
		    	// it and sts stays null, which PostData treats as a failure.
		    	JSONObject json = new JSONObject(response.toString());
					jArray = json.getJSONArray("jsonarray");	                   
	                // When several entries are returned, the result of the last one wins; an empty
	                // array leaves sts null.
	                for (int i = 0; i < jArray.length(); i++) {						
							JSONObject json_data = jArray.getJSONObject(i);
							sts =json_data.getString("result");
					}	  
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		return sts;		
	    }
	    
	    // ## END ##
	    
	    // ############ 2.  CITY UPDATE ###########
	    public void Send_CITY(String CityID,String CityName,String ZipCode) {
	        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_CITY);

	        PropertyInfo pi=new PropertyInfo();     
	        pi.setName("CityID");
	        pi.setValue(CityID);
	        pi.setType(android.R.string.class);
	        request.addProperty(pi);

	        PropertyInfo pi1=new PropertyInfo();     
	        pi1.setName("CityName");
	        pi1.setValue(CityName);
	        pi1.setType(android.R.string.class);
	        request.addProperty(pi1);
	               
	        PropertyInfo pi2=new PropertyInfo();     
	        pi2.setName("ZipCode");
	        pi2.setValue(ZipCode);
	        pi2.setType(android.R.string.class);
	        request.addProperty(pi2);
	        
	        // Declare the version of the SOAP request
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);       
	        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
	        try {
	            httpTransport.call(SOAP_ACTION_CITY, envelope);
	            // The reply is read but ignored, so a failed city save is never shown to the user.
	            envelope.getResponse();
	        } catch (Exception exception) {
	        	exception.printStackTrace();
	        }
		}
	    // ## END ##
	    
	    // ############ 3.  GET PROFILE ###########
	    public void Get_Profile(String userid) {
	        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_GetProfile);

	        PropertyInfo pi=new PropertyInfo();     
	        pi.setName("userid");
	        pi.setValue(userid);
	        pi.setType(android.R.string.class);
	        request.addProperty(pi);
	               
	        // Declare the version of the SOAP request
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);       
	        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
	        Object response=null;
	        try {
	            httpTransport.call(SOAP_ACTION_GetProfile, envelope);
	            response = envelope.getResponse();   
	        } catch (Exception exception) {
	        	exception.printStackTrace();
	        }

	     // ###### Parsing JSON Data, on the UI thread that owns the fields #############
	        final Object result = response;
	        runOnUiThread(new Runnable() {
	        public void run() {
			JSONArray jArray;
		    try {
		    	JSONObject json = new JSONObject(result.toString());
					jArray = json.getJSONArray("jsonarray");
					for (int i = 0; i < jArray.length(); i++) {						
							JSONObject json_data = jArray.getJSONObject(i);
							// The server can send the text "null" for an empty maiden name, and
							// that is shown as an empty field.
							if(json_data.getString("Maiden_Name").equals("null")){
							txtmname.setText("");
							}
							else{
							txtmname.setText(json_data.getString("Maiden_Name"));
							}
							// School names arrive with underscores in place of spaces; the spaced
							// form is what a later save sends back.
							String schoolname = json_data.getString("School_Name").replace("_", " ");							
							txtfname.setText(json_data.getString("First_Name"));
							txtlname.setText(json_data.getString("Last_Name"));
							txtclass.setText(json_data.getString("Class_Year"));
							txtzip.setText(json_data.getString("ZipCode"));
							txtemail.setText(json_data.getString("UserEmail"));
							txtsname.setText(schoolname);
							String Gender = json_data.getString("Gender");
							// Keeping the stored picture name means a save without a new upload
							// resends the existing picture.
							ImageName = json_data.getString("Picture");

							// Any gender other than M or F leaves the radio group as it was.
							if (Gender.trim().equals("M")) 
									radioMale.setChecked(true);
								else if (Gender.trim().equals("F")) 
									radioFemale.setChecked(true);
					}					
			} catch (Exception e) {
				e.printStackTrace();
			}		
	        }
	        });
	    }
	    // ## END ##
	    
	    // ############ 4. IMAGE UPLOAD ###########
	    
	    public String Upload_Image(String encodedImage,String imagename) {
	        // The whole Base64 image travels in a single SOAP string property along with the
	        // generated file name.
	        SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME_Image); 
	        PropertyInfo pi=new PropertyInfo();     
	        pi.setName("encodedImage");
	        pi.setValue(encodedImage);
	        pi.setType(android.R.string.class);
	        request.addProperty(pi);
	        
	        PropertyInfo pi1=new PropertyInfo();     
	        pi1.setName("imagename");
	        pi1.setValue(imagename);
	        pi1.setType(android.R.string.class);
	        request.addProperty(pi1);        
	       
	        // Declare the version of the SOAP request
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        envelope.dotNet = true;
	        envelope.setOutputSoapObject(request);       
	        HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);
	        Object response=null;
	        String Sts = null;
	        try {
	            httpTransport.call(SOAP_ACTION_Image, envelope);
	            response = envelope.getResponse();   
	        } catch (Exception exception) {
	        	exception.printStackTrace();
	        }

	     // ###### Parsing JSON Data #############
			JSONArray jArray;
		    try {
		    	// As in Call_EditProfile, a failed call leads to a caught exception here and a
		    	// null status.
		    	JSONObject json = new JSONObject(response.toString());
					jArray = json.getJSONArray("jsonarray");	                   
	                for (int i = 0; i < jArray.length(); i++) {						
							JSONObject json_data = jArray.getJSONObject(i);
							Sts =json_data.getString("result");
					}	  
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		return Sts;		
	    }
	    
	    // AsyncTask Integration.... 1. Editing Profile Data
	    
	    private class PostData extends AsyncTask<Void, Void, Void> {
	       	@Override
	       	protected void onPreExecute() {
	       		pDialog = new ProgressDialog(EditProfileActivity.this);
	       		pDialog.setMessage("Updating...");
	       		pDialog.setIndeterminate(true);
	       		pDialog.setCancelable(false);
	       		pDialog.show();
	       	}
	       	@Override
	       	protected Void doInBackground(Void... params) {

	       		try {            		                		                   			
	            	// Setting check to 2 releases the lock that a successful upload set, as soon
	            	// as a save starts.
	            	check=2;
	            	String SelectedGender = null;
	        		int selectedId = rbdgender.getCheckedRadioButtonId();
	        		radiogenderButton = (RadioButton) findViewById(selectedId);
	        		String _gender = radiogenderButton.getText().toString();
	        		// The radio label is mapped to the one-letter code the server returns in
	        		// Get_Profile; any other label sends null.
	        		if (_gender.trim().equals("Male")) 
	        				SelectedGender = "M";
	        			else if (_gender.trim().equals("Female")) 
	        				SelectedGender = "F";
	        			
	        			String Password;
		        		// A blank password field is sent as the literal A, never as an empty
		        		// string.
		        		if(txtpwd.getText().toString().trim().length()<1){
		        		Password="A";
		        		}
		        		else{
		        		Password = txtpwd.getText().toString().trim();
		        		}
	        		
		        		String MaidenName;	        		
		        		// An empty maiden name is sent as null. The length test runs before
		        		// trimming, so a field holding only spaces is sent as an empty string
		        		// instead.
		        		if(txtmname.getText().toString().length()==0){
		        			MaidenName = null;
		        		}
		        		else{
		        			MaidenName = txtmname.getText().toString().trim();
		        		}
		        		
		        		String schoolname = txtsname.getText().toString();
	        		// ImageName is the server's stored name or the name of the last picked image,
	        		// whether or not that image was uploaded.
	        		postresult = Call_EditProfile(Uid.trim(),txtfname.getText().toString().trim(),txtlname.getText().toString().trim(),MaidenName,txtclass.getText().toString().trim(),txtzip.getText().toString().trim(),SelectedGender,ImageName,Password,schoolname);
	        		// Runs after the profile call on the same background thread; its outcome does
	        		// not affect the success dialog.
	        		PostCity();

	      } catch (Exception e) {
				e.printStackTrace();
				} 
	      return null;
	  }

	   @Override
	   protected void onPostExecute(Void result) {

		   pDialog.dismiss();
		   
		   // Success is any status text containing "true"; a null status, from a failed call or an
		   // empty reply, counts as an error.
		   Boolean rslt = postresult != null && postresult.contains("true");
		    if(rslt){
		    showAlertDialog(EditProfileActivity.this, "Cougars First", "Profile Updated Successfully", true);		    	
		    }
		    else{
		    showAlertDialog(EditProfileActivity.this, "Cougars First", "Some Error Occured!!", false);
		    }
	   }
	}
	    
	    // 2. Image Upload
	    private class PostImage extends AsyncTask<Void, Void, Void> {
	       	@Override
	       	protected void onPreExecute() {
	       		pDialog = new ProgressDialog(EditProfileActivity.this);
	       		pDialog.setMessage("Uploading...");
	       		pDialog.setIndeterminate(true);
	       		pDialog.setCancelable(false);
	       		pDialog.show();
	       	}
	       	@Override
	       	protected Void doInBackground(Void... params) {

	       		try {            		                		                   			
	       			// Reads encodedImage and ImageName as they stand when the task runs;
	       			// UploadListener has already checked that both are non-null.
	       			imgresult = Upload_Image(encodedImage, ImageName);	        		
	      } catch (Exception e) {
				e.printStackTrace();
				} 
	      return null;
	  }

	   @Override
	   protected void onPostExecute(Void result) {

		   pDialog.dismiss();
		   Boolean rslt = imgresult != null && imgresult.contains("true");
		    if(rslt){
		    	// Locks Cancel and Back until the user saves, so the new picture name reaches the
		    	// profile.
		    	check = 1;
		    	Toast.makeText(getBaseContext(), "Image Uploaded Successfully", Toast.LENGTH_SHORT).show(); 
		    }
		    else{
		    	Toast.makeText(getBaseContext(), "Some error occured!!", Toast.LENGTH_SHORT).show();
		    }
	   }
	}
}
