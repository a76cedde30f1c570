/*
 * Holds fixed values shared across the app: app identifiers, the Facebook permission list and app
 * id, and base addresses for images, web pages and service endpoints.
 */
package com.solneria.cougarsfirst.util;

public class Constant {

	// AppID
	public static final String AppID = "1";
	public static final String AppCode = "CF1";
	public static final String[] FACEBOOK_PERMISSION = new String[]{"status_update","publish_stream","offline_access","publish_checkins","user_birthday","email" };
	public static final String FACEBOOK_PERMISSION_STORE="fbPermStore";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	// Hack Icon URL
	public static final String HACK_ICON_URL = "http://groups-portal.example/images/appicon.png";
	// About App URL
	public static final String About_App_URL = "http://www.app-site.example";
	// API URL
	public static final String SERVICE_URL = "http://api.audio-tours.example/rest.aspx?method=yodio.yodios.get&"; 
	public static final String Local_URL = "http://api-preview.example/YAPI/";
	/**
	 * The login and user service addresses use HTTPS, while the other addresses here use plain
	 * HTTP.
	 */
	public static final String Login_URL = "https://groups-portal.example/NEWAPI/UserLoginAPI.asmx";
	public static final String User_URL = "https://groups-portal.example/NEWAPI/UsersAPI.asmx";
		
	// Image URL
	public static final String ImageUpload_URL ="http://groups-portal.example/UserImages/";
		
	// Add Business URL
	public static final String Add_Business_URL = "http://groups-portal.example/User/PaymentPlanApp.aspx?id=";
	
	/**
	 * The private constructor stops instantiation, so the class only serves as a holder of static
	 * fields.
	 */
	private Constant() {
		
	}

}
