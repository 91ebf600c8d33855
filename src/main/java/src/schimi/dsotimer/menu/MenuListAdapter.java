/*
 * Lets ArrayAdapter build each row and fill its text, then puts the row's Item icon at the left of
 * the standard text1 view.
 */
package src.schimi.dsotimer.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the add dialog: each item's icon beside its name.
 */
public class MenuListAdapter extends ArrayAdapter<Item> {

	public MenuListAdapter(Context context, int resource, int textViewResourceId, Item[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// The row layout passed to the constructor must contain a TextView with id
		// android.R.id.text1.
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		// Zero for top, right and bottom leaves those sides without a drawable.
		tv.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, 0, 0, 0);
		tv.setCompoundDrawablePadding(10);
		return v;
	}
}
