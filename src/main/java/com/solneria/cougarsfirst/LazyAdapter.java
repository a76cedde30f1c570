/*
 * Binds a list of member records, each a map of string fields, to rows of the membersearch layout
 * for a ListView. The count is the list size, and getItem and getItemId both return the position
 * itself, so callers read the record from their own copy of the list. Each row's thumbnail loads
 * through the adapter's ImageLoader from the record's Picture value.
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

public class LazyAdapter extends BaseAdapter {
     
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so all instances share one inflater; each constructor replaces it with one from its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    private Context context;
	
    public LazyAdapter(Activity a, Context context,ArrayList<HashMap<String, String>> d) {
        activity = a;
        this.context = context;
        data=d;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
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
         
        View vi=convertView;
        // A recycled row is reused as it is; every view below is rewritten from the map, so no
        // value from an earlier row stays.
        if(convertView==null)
        	
            vi = inflater.inflate(R.layout.membersearch, null);
 
        TextView name = (TextView)vi.findViewById(R.id.title);
        TextView year = (TextView)vi.findViewById(R.id.artist);
        TextView city = (TextView)vi.findViewById(R.id.city);
        TextView Id = (TextView)vi.findViewById(R.id.textView1);
        ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image); // thumb image
                 
        HashMap<String, String> Member = data.get(position);
         
        // Setting all values in listview
        String lastname = Member.get("Last_Name");
        String mname = Member.get("Maiden_Name");
        // A member without a maiden name (missing, or "null" from the service) shows first and last name only.
        name.setText(Member.get("First_Name")+" "+(mname == null || mname.equals("null") ? "" : mname+" ")+lastname);
        year.setText(Member.get("Class_Year"));
        city.setText(Member.get("City"));
        Id.setText(Member.get("User_ID"));
        imageLoader.DisplayImage(Member.get("Picture"), thumb_image);
        
        // The image view also carries the record's User_ID as its tag, the same value written into
        // the Id text view.
        thumb_image.setTag(Member.get("User_ID"));
        return vi;
    }
}
