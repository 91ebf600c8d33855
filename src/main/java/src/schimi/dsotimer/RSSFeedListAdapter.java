/*
 * Adapter that turns RSSItem objects into list rows showing the feed key, the formatted date and
 * the title. Tapping a row's source label searches AsyncFeedLoader.getAllFeeds for the feed whose
 * short name equals the item's key and shows that feed's description in a toast.
 */
package src.schimi.dsotimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import src.schimi.dsotimer.data.alarm.AsyncFeedLoader;
import src.schimi.dsotimer.data.rssfeed.FeedType;
import src.schimi.dsotimer.data.rssfeed.RSSItem;

public class RSSFeedListAdapter extends ArrayAdapter<RSSItem>
{
	Context context; 
	int resource;
	String response;
	public RSSFeedListAdapter(Context context, int res,  List<RSSItem> items) {
		super(context, res, items);
		resource = res;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView;
		final RSSItem item = getItem(position);

		// New rows wrap the inflated layout in a fresh LinearLayout, and recycled rows are cast
		// back, so convertView must be one of these wrappers.
		if (convertView == null) {
			rowView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource,  rowView, true);
		} else {
			rowView = (LinearLayout) convertView;
		}
		TextView sourceLabel = (TextView) rowView.findViewById(R.id.rssSourceLabel);
		// The listener is set on every bind so it captures this position's item, not the one a
		// recycled row showed before.
		sourceLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The value stays "notset" when no feed's short name matches the item key.
				String source = "notset";
				for(FeedType feed: AsyncFeedLoader.getAllFeeds(RSSFeedListAdapter.this.getContext()))
				{
					if(feed.getShortName().equals(item.getKey()))
					{
						source = feed.getDescription();
						break;
					}
				}

				Toast.makeText(RSSFeedListAdapter.this.getContext(), getContext().getResources().getString(R.string.newsFeedInfo) + " "+source, Toast.LENGTH_SHORT).show();
			}
			
		});
		TextView dateLabel = (TextView) rowView.findViewById(R.id.dateLabel);
		TextView textLabel = (TextView) rowView.findViewById(R.id.textLabel);

		// The key shown here is the same value compared against each feed's short name when the
		// label is tapped.
		sourceLabel.setText(item.getKey());
		dateLabel.setText(item.getNiceDate());
		textLabel.setText(item.getTitle());


		return rowView;
	}

}
