/*
 * Shows the about screen with two buttons: one opens JoinActivity and the other opens AddBusiness.
 * Both listeners are fields, so they already exist when onCreate attaches them.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class AboutAppActivity extends Activity {
 Button btnjoin,btnbusiness;
	public void onCreate(Bundle savedInstanceState){
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app);
		btnjoin=(Button) findViewById(R.id.btnjoin);
		btnjoin.setOnClickListener(JoinListener);
		
		btnbusiness=(Button) findViewById(R.id.btnBusiness);
		btnbusiness.setOnClickListener(AddBusinessListener);
		
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private View.OnClickListener JoinListener=new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			// open the new screen
			try{
			Intent mainpage=new Intent(AboutAppActivity.this,JoinActivity.class);
			startActivity(mainpage);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	};
private View.OnClickListener AddBusinessListener=new View.OnClickListener()
{

@Override
public void onClick(View v) {
	// open the new screen
	try{
	Intent mainpage=new Intent(AboutAppActivity.this,AddBusiness.class);
	startActivity(mainpage);
	}catch (Exception e) {
		e.printStackTrace();
	}
	
}

};

}
