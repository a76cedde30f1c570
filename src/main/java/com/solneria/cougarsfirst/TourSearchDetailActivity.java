/*
 * Shows one tour's details from the extras sent by the search list: title, place text, linkified
 * description, thumbnail, a "m:ss" duration and a rating bar. The map button forwards the stored
 * coordinates, title, place and thumbnail to SingleMapActivity. Without extras it closes and
 * reopens the search screen.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.ImageLoader;

public class TourSearchDetailActivity extends Activity {
	private TextView vwtitle, vwname, vwdesc, vwduration;
	private ImageView img;
	ImageButton btnmap;
	private RatingBar ratingBar;
	/**
	 * Raw extra strings, kept so the map button can pass them on unchanged.
	 */
	String imgurl;
	String lat;
	String lon;
	String duration;
	String rating;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tour_searchdetail);
		vwtitle = (TextView) findViewById(R.id.textView1);
		vwname = (TextView) findViewById(R.id.textView2);
		vwdesc = (TextView) findViewById(R.id.textView5);
		vwduration = (TextView) findViewById(R.id.textViewdur);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
		img = (ImageView) findViewById(R.id.ImageView1);
		btnmap = (ImageButton) findViewById(R.id.imageButton1);

		btnmap.setOnClickListener(MapListener);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vwtitle.setText(extras.getString("title"));
			vwname.setText(extras.getString("text"));
			vwdesc.setText(extras.getString("description"));
			// Turns web addresses, email addresses, phone numbers and map addresses in the
			// description into clickable links.
			Linkify.addLinks(vwdesc, Linkify.ALL);
			duration = extras.getString("Duration");
			rating = extras.getString("rating");
			imgurl = extras.getString("ThumbnailImageUrl");
			lat = extras.getString("Latitude");
			lon = extras.getString("Longitude");

			ImageLoader imgLoader = new ImageLoader(getApplicationContext());
			imgLoader.DisplayImage(imgurl, img);
			// Duration must be an integer string, or this throws. It is split by 60 with the
			// seconds zero-padded: 125 gives "2:05", and 45 gives "00:45".
			int durationtime = Integer.parseInt(duration);

			if (durationtime == 0) {
				vwduration.setText("00:00");

			} else if (durationtime <= 59) {

				vwduration.setText("00:" + (durationtime < 10 ? "0" : "") + durationtime);

			} else {
				// dur is whole minutes and durationtime becomes the remaining seconds; 3600 gives
				// "60:00", because hours are not split out.
				int dur = durationtime / 60;
				durationtime -= dur * 60;
				vwduration.setText(dur + ":" + (durationtime < 10 ? "0" : "") + durationtime);

			}
			// rating must parse as a float; the bar keeps its default half-star step.
			float number = Float.valueOf(rating);
			ratingBar.setRating(number);
		}

		else {
			// The search screen opened here gets no extras either, so it has no search to run.
			finish();
			Intent i = new Intent(TourSearchDetailActivity.this,
					TourSearchActivity.class);

			startActivity(i);
		}

	}

	private View.OnClickListener MapListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				// Without coordinates in the extras, the button does nothing.
				if (lat != null && lon != null) {
					Intent i = new Intent(TourSearchDetailActivity.this,
							SingleMapActivity.class);
					i.putExtra("Latitude", lat);
					i.putExtra("Longitude", lon);
					i.putExtra("Title", vwtitle.getText().toString());
					i.putExtra("Place", vwname.getText().toString());
					i.putExtra("Thumb", imgurl);

					startActivity(i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
