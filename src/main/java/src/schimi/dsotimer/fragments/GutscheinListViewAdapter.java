/*
 * Binds voucher items to list rows that show date, code and up/down vote counts, each with a
 * button that asks for confirmation and then sends the vote to a server. getView builds or
 * recycles a row, fills its text views, and attaches fresh click listeners that capture the row's
 * item. The vote request names the fragment and its reloadCodes method as the AQuery callback, so
 * the fragment refreshes after every answered vote.
 */
package src.schimi.dsotimer.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.gutscheine.GutscheinItem;

public class GutscheinListViewAdapter extends ArrayAdapter<GutscheinItem> {

		Context context;
		int resource;
		String response;
		private GutscheinFragment fragment;
		public GutscheinListViewAdapter(GutscheinFragment fragment, Context context, int res,
				List<GutscheinItem> objects) {
			super(context,res,objects);
			this.fragment = fragment;
			this.context = context;
			resource=res;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout rowView;
			final GutscheinItem item=getItem(position);
			// A new row is a plain LinearLayout with the row layout inflated into it, so the cast
			// of a recycled convertView below holds for views this adapter produced.
			if (convertView==null) {
				rowView = new LinearLayout(getContext());
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi.inflate(resource, rowView,true);
			}else {
				rowView=(LinearLayout) convertView;
			}
				TextView dateLabel, textLabel;
				dateLabel = (TextView) rowView.findViewById(R.id.dateLabel);
				textLabel = (TextView) rowView.findViewById(R.id.textLabel);

				// Concatenating with an empty string turns the date into text before it is set.
				dateLabel.setText(item.getDate()+"");
				textLabel.setText(item.getCode());
				final  TextView upvotes,downvotes;
				upvotes = (TextView) rowView.findViewById(R.id.upvotes);
				downvotes = (TextView) rowView.findViewById(R.id.downvotes);
				
				setCountToTextView(upvotes, item.getGoodVotes());
				setCountToTextView(downvotes, item.getBadVotes());
				
				Button voteUp, voteDown;
				voteUp = (Button) rowView.findViewById(R.id.voteUpButton);
				voteDown = (Button) rowView.findViewById(R.id.voteDownButton);
				
				// Listeners are set on every bind, replacing those from a recycled row, so a click
				// always votes on the item now at this position.
				voteUp.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						new AlertDialog.Builder(getContext()).setTitle(R.string.voucher_rate_voucher)
						.setMessage(R.string.voucher_rate_voucher_good)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AQuery aq = new AQuery(context);
								// The code is appended unencoded, so characters such as '&' or
								// spaces in a code would change the query.
								// The codes are reloaded once the vote is answered, so the new counts
								// include it.
								aq.ajax("http://dsotimer-server.example/dsotimer/vote_up.php?code="+item.getCode(), String.class, fragment, "reloadCodes");
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).show();
						
					}
				});
				
				voteDown.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getContext()).setTitle(R.string.voucher_rate_voucher)
						.setMessage(R.string.voucher_rate_voucher_bad)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								AQuery aq = new AQuery(context);
								// Same request as the vote-up handler but against the vote_down
								// endpoint, with the same reload callback.
								aq.ajax("http://dsotimer-server.example/dsotimer/vote_down.php?code="+item.getCode(), String.class, fragment, "reloadCodes");
							}
						}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).show();
						
					}
				});
			
			return rowView;
		}
		
		/**
		 * Pads counts below ten with a leading space so one- and two-digit counts line up, e.g. 7
		 * becomes " 7" and 12 stays "12". Building a String matters, because TextView.setText(int)
		 * would treat the count as a resource id.
		 */
		private void setCountToTextView(TextView tv, int count) {
			if (count<10) {
				tv.setText(" "+count);
			} else {
				tv.setText(""+count);
			}
			
		}

}
