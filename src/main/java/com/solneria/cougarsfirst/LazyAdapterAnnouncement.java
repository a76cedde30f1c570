/*
 * Binds announcement records, each a map of string fields, to rows of the announcement layout.
 * Each row gets the title, a shortened description and the ImageLoader thumbnail. The full
 * description, thumbnail URL, coordinates and location text also go into their own text views, so
 * each of these values travels with its row view. Positions serve as both item and ID.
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

public class LazyAdapterAnnouncement extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static and shared by all instances; the latest constructor's inflater is the one used.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private Context context;
	/**
	 * Fields, not locals: after each getView call they refer to the views of the row bound last.
	 */
	TextView lat, lon;
	TextView location;

	public LazyAdapterAnnouncement(Activity a, Context context,ArrayList<HashMap<String, String>> d) {
		activity = a;
		this.context = context;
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
		// A null convertView means no row to recycle, so a fresh one is inflated; otherwise the
		// old row is refilled below.
		if (convertView == null)

			vi = inflater.inflate(R.layout.announcement, null);

		TextView title = (TextView) vi.findViewById(R.id.title);
		TextView text = (TextView) vi.findViewById(R.id.text);
		TextView imgurl = (TextView) vi.findViewById(R.id.textView1);
		TextView fulldesc = (TextView) vi.findViewById(R.id.textView2);
		lon = (TextView) vi.findViewById(R.id.textViewlong);
		lat = (TextView) vi.findViewById(R.id.textViewlat);
		location = (TextView) vi.findViewById(R.id.textviewlocation);
		ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // thumb image

		HashMap<String, String> Announcement = data.get(position);
		// Setting all values in listview
		String desc = Announcement.get("Description");
		// Description must be present because its length is read before any view is set. Example:
		// 100 characters show in full, while 140 show the first 95 plus "...", 98 in all.
		final int count = desc.length();
		title.setText(Announcement.get("Title"));
		imgurl.setText(Announcement.get("ThumbnailImageUrl"));
		fulldesc.setText(Announcement.get("Description"));
		lon.setText(Announcement.get("Longitude"));
		lat.setText(Announcement.get("Latitude"));
		location.setText(Announcement.get("Text"));

		// Long descriptions are cut to a short preview
		if (count <= 100)
			text.setText(Announcement.get("Description"));
		else
			text.setText(Announcement.get("Description").substring(0, 95)
					+ "...");

		// The URL shown in imgurl is the same one handed to the loader.
		imageLoader.DisplayImage(Announcement.get("ThumbnailImageUrl"),
				thumb_image);

		return vi;
	}
}
