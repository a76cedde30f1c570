/*
 * Binds tour records to rows of the toursearch layout for the things-to-do list, using the same
 * field keys as the business rows. Each record fills title, text, rating, duration, distance,
 * coordinates, thumbnail URL and full description in their own views, plus a trimmed description
 * preview. The thumbnail loads through the adapter's ImageLoader, and positions double as item and
 * ID.
 */
package com.solneria.cougarsfirst;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solneria.cougarsfirst.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapterTour extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Shared across instances; each new adapter overwrites it with its activity's inflater.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * View fields are reassigned on every getView call and so hold only the last bound row's
	 * views.
	 */
	TextView description;
	TextView duration;
	TextView miles;
	TextView imgurl;
	TextView fulldesc;
	TextView rating;
	TextView text;
	ImageView thumb_image;
	TextView lat, lon;
	TextView title;

	/**
	 * The context parameter is unused; the activity supplies the inflater and the loader's
	 * context.
	 */
	public LazyAdapterTour(Activity a, Context context, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Recycled rows skip inflation; every view is refilled below, so nothing stale remains.
		if (convertView == null)

			vi = inflater.inflate(R.layout.toursearch, null);

		title = (TextView) vi.findViewById(R.id.title);
		text = (TextView) vi.findViewById(R.id.text);
		description = (TextView) vi.findViewById(R.id.description);
		fulldesc = (TextView) vi.findViewById(R.id.textView1);
		rating = (TextView) vi.findViewById(R.id.textView2);
		duration = (TextView) vi.findViewById(R.id.textViewdur);
		imgurl = (TextView) vi.findViewById(R.id.textView3);
		miles = (TextView) vi.findViewById(R.id.txtmiles);
		lon = (TextView) vi.findViewById(R.id.textViewlong);
		lat = (TextView) vi.findViewById(R.id.textViewlat);
		thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb image

		HashMap<String, String> Tour = data.get(position);
		// Setting all values in listview
		String desc = Tour.get("Description");
		// Description is required, because its length is read before the bind. Example: 250
		// characters shrink to the first 95 plus "...", and 80 are shown unchanged.
		final int count = desc.length();
		title.setText(Tour.get("Title"));
		text.setText(Tour.get("Text"));
		fulldesc.setText(Tour.get("Description"));
		rating.setText(Tour.get("AvgRating"));
		duration.setText(Tour.get("Duration"));
		imgurl.setText(Tour.get("ThumbnailImageUrl"));
		miles.setText(Tour.get("Distance"));
		lon.setText(Tour.get("Longitude"));
		lat.setText(Tour.get("Latitude"));

		// Long descriptions are cut to a short preview
		if (count <= 100)
			description.setText(Tour.get("Description"));
		else
			description.setText(Tour.get("Description").substring(
					0, 95)
					+ "...");

		imageLoader.DisplayImage(Tour.get("ThumbnailImageUrl"),
				thumb_image);
		return vi;
	}

}
