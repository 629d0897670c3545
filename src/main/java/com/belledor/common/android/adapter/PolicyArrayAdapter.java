/*
 * Adapts '#'-separated policy strings to policy_item rows. Position 0 is shown as a header that
 * fills only the title view. Each other row shows an icon, a title and content text.
 */
package com.belledor.common.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledor.amdm.android.common.R;

public class PolicyArrayAdapter extends ArrayAdapter<String> {
	  private Context context;
	  private String[] values;
	  
	  public PolicyArrayAdapter(Context context, String[] values) {
	    super(context, R.layout.policy_item, values);
	    
		this.context = context;
		this.values = values;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.policy_item, parent, false);	    
	    // Fields are icon key, title and content: for example, "wifi#Wi-Fi#Off" gives drawable
	    // policy_wifi, title Wi-Fi and content Off.
	    String[] data = values[position].split("#");
	    
	    if(position != 0) {
	    	//Get the member fields
		    ImageView image = (ImageView) rowView.findViewById(R.id.policy_icon);
		    TextView title = (TextView) rowView.findViewById(R.id.policy_title);
		    TextView content = (TextView) rowView.findViewById(R.id.policy_content);

		    //Set the values for the fields
		    image.setImageResource(context.getResources().getIdentifier("policy_"+data[0], "drawable", context.getPackageName()));
		    title.setText(data[1]);
		    content.setText(data[2]);
	    }else {
	    	// The header row reads only field 1, so the first entry needs at least two fields.
	    	TextView header = (TextView) rowView.findViewById(R.id.policy_title);
	    	header.setText(data[1]);
	    }
	    

	    return rowView;
	  }
	}
