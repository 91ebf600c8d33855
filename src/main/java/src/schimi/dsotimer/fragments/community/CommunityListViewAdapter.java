/*
 * Shows community posts in a list, either the top-level posts or one post followed by its replies,
 * fetched as JSON over HTTP with AQuery. getCount starts a load whenever the list is empty, and
 * loadItems picks the request from selected. The asynchronous callback turns the reply into Post
 * objects, replaces posts and refreshes the fragment. getView reuses or inflates a row, picks its
 * bubble from position and isMainView, fills it through updateCell and wires back and forward
 * clicks through setListeners; those clicks change selected and load again. sortList reorders
 * posts in place.
 */
package src.schimi.dsotimer.fragments.community;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.community.Post;

public class CommunityListViewAdapter extends ArrayAdapter<String>
{
	private static final String TAG = "CommunityListViewAdapter";
	private List<Post> posts = new ArrayList<Post>();
	/**
	 * Shared with PostDateComparator, which parses post ids with it. "HH" is the 24-hour field of
	 * the ids, so "12:30" is half past noon.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	Context context;
	/**
	 * -1 means the top-level list; any other value is an index into posts whose replies loadItems
	 * fetches. A forward click sets it and a back click resets it to -1.
	 */
	int selected = -1;
	CommunityFragment frag = null;
	int resource = 0;
	/**
	 * Used for posts from the current day; the hour has no leading zero, so 09:05 shows as 9:05.
	 */
	SimpleDateFormat newFormatter = new SimpleDateFormat("H:mm");
	SimpleDateFormat yesterdayFormatter = new SimpleDateFormat("E, MMM d\nH:mm");
	/**
	 * Set before the request goes out, true by reloadMainPosts and false by reloadSubPosts, so
	 * while a reply is pending it already describes the coming list.
	 */
	public boolean isMainView = true;

	public CommunityListViewAdapter(final Context context, int res, CommunityFragment frag)
	{
		super(context, res);
		this.selected = -1;
		this.frag = frag;
		this.resource = res;

	}

	/**
	 * Keeps the given list object itself, so later sorts and clears in this adapter change the
	 * caller's list too.
	 */
	public void setPosts(List<Post> posts)
	{
		this.posts = posts;
		this.notifyDataSetChanged();
	}

	public List<Post> getPosts()
	{
		return posts;
	}

	public void setSelected(int pos)
	{
		selected = pos;
	}

	/**
	 * True when any post names the first post as its parent, or when exactly one post is shown. It
	 * throws on an empty list, which getView avoids by checking the size first.
	 */
	public boolean isSubEntryListItem()
	{
		Post first = posts.get(0);
		for(Post p : posts)
		{
			if(p.getParentID().equals(first.getId()))
				return true;
		}
		if(posts.size()==1)
			return true;
		return false;
	}

	public boolean isSubEntryList()
	{
		for(Post p : posts)
		{
			if(p.parentIDIsSet())
				return true;
		}
		return false;
	}

	public Post getFirstPost()
	{
		return posts.size()>0?posts.get(0):null;
	}

	/**
	 * An empty list starts a new load on each count request. The load is asynchronous, so this
	 * call still returns 0; the rows appear after the callback's notifyDataSetChanged.
	 */
	@Override
	public int getCount()
	{
		if(posts.size() <= 0)
		{
			loadItems();
		}
		return posts.size();
	}
	public void loadItems()
	{
		Log.d(TAG,"selected: " + selected + " posts.size: " + posts.size());
		if(selected == -1)
		{
			reloadMainPosts();
		}
		else if(posts.size()>selected)
		{
			Post p = posts.get(selected);
			reloadSubPosts(p.getId());
		}
	}
	/**
	 * Clears posts before the request, so the list reads as empty until the reply arrives.
	 */
	public void setPost(int position, String parentid)
	{
		posts.clear();
		reloadSubPosts(parentid);
	}
	/**
	 * AQuery fetches the URL in the background and then calls this adapter's method named
	 * "callback" by reflection with (url, body, status). Renaming callback or changing its
	 * parameters therefore stops replies from arriving. When offline, the list is cleared and the
	 * spinner hidden without a request.
	 */
	public void reloadSubPosts(String parentid)
	{
		if(Tools.isOnline(getContext()))
		{
			frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			AQuery aq = new AQuery(getContext());
			isMainView=false;
			aq.ajax("http://community.example/dsotimer/listSubPosts.php?id=" + parentid, String.class, this, "callback");
		}
		else
		{
			posts.clear();
			frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	public void reloadMainPosts()
	{
		if(Tools.isOnline(getContext()))
		{
			frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
			isMainView=true;
			AQuery aq = new AQuery(getContext());
			aq.ajax("http://community.example/dsotimer/listMainPosts.php", String.class, this, "callback");
		}
		else
		{
			posts.clear();
			frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	/**
	 * A null body, the literal text "null" or a body that is no JSON array leaves the current posts
	 * untouched. A valid but empty array clears them, because posts.clear() runs after the loop and
	 * list stays empty.
	 */
	public void callback(String url, String arrayString, AjaxStatus status)
	{
		Log.d(TAG,"ajax callback fertig... " + arrayString);
		try
		{
			ArrayList<Post> list = new ArrayList<Post>();
			// Every row becomes a Post before posts is touched, so a row that throws JSONException
			// partway leaves the previous list in place.
			if (arrayString != null && !arrayString.equals("null"))
			{
				JSONArray array = new JSONArray(arrayString);
				for (int i = 0; i < array.length(); i++)
				{
					final JSONObject row = array.getJSONObject(i);
					final Post post = new Post(row);
					list.add(post);
					Log.d(TAG, "row : " + row.toString());
				}
				posts.clear();
			}
			if (list.size() != 0)
				posts = list;
			frag.updateRatingButtonsAndLabels();
			notifyDataSetChanged();
			if(frag.itemlist != null)
				frag.itemlist.setSelectionAfterHeaderView();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

		}
		// Reached both on success and after a JSONException, so the spinner is hidden either way.
		frag.getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);

	}

	private void reloadPosts()
	{
		loadItems();
	}

	private void updateCell(View view, final Post post, int position)
	{
		final TextView textLabel = (TextView) view.findViewById(R.id.textLabel);
		setCellTitle(textLabel, post);

		final TextView contentView = (TextView) view.findViewById(R.id.contentLabel);
		setCellTextContent(contentView, post, position);

		TextView dateLabel = (TextView) view.findViewById(R.id.dateLabel);
		setCellDateText(dateLabel, post, position);

		// Reads back the title set by setCellTitle, so it must run after it; "Harbour trade" with
		// 4 answers reads "Harbour trade (4)".
		textLabel.setText(textLabel.getText() + " (" +post.getAnswers()+")");

		TextView ratingLabel = (TextView) view.findViewById(R.id.ratingsLabel);
		setRatingLabelText(ratingLabel, post);

		frag.getSherlockActivity().registerForContextMenu(view);
	}

	private void setRatingLabelText(TextView ratingLabel, Post post)
	{
		int good = post.getGoodvotes();
		int bad = post.getBadvotes();
		// For example, 3 good and 1 bad votes render as "3/1", with the 3 green and the 1 red.
		String styledText = "<font color='green'>" + good + "</font>/<font color='red'>" + bad + "</font>";
		ratingLabel.setText(Html.fromHtml(styledText));
	}

	private void setCellReplyCountText(TextView replyLabel, Post post)
	{
			replyLabel.setText("Antworten (" + post.getAnswers() + ")");
	}

	private void setCellDateText(TextView dateLabel, Post post, int position)
	{
		// The post id doubles as its timestamp. An id that fails to parse leaves the label's
		// previous text in place.
		String datestr = post.getId();
		Log.d(TAG,"date: " + datestr);
		try
		{
			Date date = formatter.parse(datestr);
			// Compares calendar days in the default time zone, not a 24-hour span, so a post from
			// 23:50 shows the date form at 00:10.
			if(isSameDay(date, new Date(System.currentTimeMillis())))
				dateLabel.setText(newFormatter.format(date));
			else
			{
				dateLabel.setText(yesterdayFormatter.format(date));
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

	}

	private void setCellTextContent(TextView contentLabel, Post post,
			int position)
	{
		// & binds tighter than |, and neither short-circuits, so this reads (isSubEntryListItem()
		// & position>=0) | posts.size()==1 with every part evaluated. getView only passes
		// positions from 0 up, so the text shows for a thread led by its parent or for a lone
		// post, and is hidden otherwise.
		if(isSubEntryListItem() & position>=0 | posts.size()==1)
			contentLabel.setVisibility(View.VISIBLE);
		else
			contentLabel.setVisibility(View.GONE);
		contentLabel.setText(AddPostDialogFragment.htmltonewline(post.getText()));
	}

	private void setCellTitle(TextView textLabel, Post post)
	{
		String title = AddPostDialogFragment.htmltonewline(post.getTitle());
		// Titles over 50 characters are cut to 50, and titles under 10 get ten spaces appended, so
		// "Hi" becomes 12 characters.
		final int maxtitlelength = 50;
		if(title.length() > maxtitlelength)
			title = title.substring(0,maxtitlelength);
		else if(title.length() < 10)
			title += "          ";
		textLabel.setText(title);
	}

	private void setListeners(View view, Post post, final int position)
	{
		final TextView spacer = (TextView) view.findViewById(R.id.spacerLabel);
		final TextView lowerspacer = (TextView) view.findViewById(R.id.spasdacerLabel);
		// If the row's post has a parent, this loads that parent's replies; otherwise it returns
		// to the top-level list. posts.get(position) runs at click time, against whatever list is
		// loaded then.
		final View.OnClickListener back = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(posts.get(position).parentIDIsSet())
				{
					final String parentid = posts.get(position).getParentID();
					selected = -1;
					reloadSubPosts(parentid);
				}
				else
				{
					selected = -1;
					reloadPosts();
				}

			}
		};
		final View.OnClickListener forward = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selected = position;
				reloadPosts();
			}
		};


		// Rows are recycled, so old listeners are removed before new ones are set.
		view.setOnClickListener(null);
		spacer.setOnClickListener(null);
		// The back arrow goes only on row 0, and only when the list is a lone post or contains
		// replies; the branches below can still hide it.
		if(!isSubEntryList() || position == 0)
		{
			if(position == 0 && (posts.size()==1||isSubEntryList()))
			{
				spacer.setVisibility(View.VISIBLE);
				lowerspacer.setVisibility(View.INVISIBLE);
				spacer.setBackgroundResource(R.drawable.ic_menu_back);
				spacer.setOnClickListener(back);
			}
		}
		// In the top-level list every row opens its replies. In a reply list only rows after the
		// first do, which leaves row 0 with the back arrow.
		if(isMainView)
		{
			spacer.setVisibility(View.GONE);
			lowerspacer.setVisibility(View.GONE);
			view.setOnClickListener(forward);
		}
		else if(isMainView == false && position>0)
		{
			spacer.setVisibility(View.GONE);
			lowerspacer.setVisibility(View.GONE);
			view.setOnClickListener(forward);
		}
	}

	private void showVideo(int position)
	{

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		Log.d(TAG, "pos_" + (position));
		Log.d(TAG, "sel: " + selected);

		LinearLayout rowView;
		if (convertView == null)
		{
			rowView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, rowView, true);
		}
		else
		{
			rowView = (LinearLayout) convertView;
		}
		Log.d(TAG,"is main: " + isMainView);
		RelativeLayout outer = (RelativeLayout) rowView.findViewById(R.id.outerLayout);
		LinearLayout out = (LinearLayout) rowView.findViewById(R.id.oulayout);
		if(posts.size() > 0)
		{
			Post currentPost = posts.get(position);

			// Taken together with the override below, these branches give every row of the
			// top-level list, and row 0 of a reply list, the left bubble aligned left. Later reply
			// rows get the right bubble aligned right, so a thread of three shows left, right,
			// right.
			if(position == 0 | isMainView)
			{
				outer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bubble_left_small));
				out.setGravity(Gravity.LEFT);
			}
			else 
			{
				outer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.empty_cell));
				out.setGravity(Gravity.LEFT);
			}
			if(isMainView == false && position>0)
			{
				outer.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bubble_right_small));
				out.setGravity(Gravity.RIGHT);
			}
			updateCell(rowView, currentPost, position);
			setListeners(rowView, currentPost, position);
		}
		else
		{
			TextView noResults = (TextView) rowView.findViewById(R.id.textLabel);
			noResults.setText("offline :/");
		}
		return rowView;
	}
	/**
	 * <p>Checks if two dates are on the same day ignoring time.</p> 
	 * @param date1  the first date, not altered, not null
	 * @param date2  the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either date is <code>null</code>
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * <p>Checks if two calendars represent the same day ignoring time.</p> 
	 * @param cal1  the first calendar, not altered, not null
	 * @param cal2  the second calendar, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either calendar is <code>null</code>
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		// Era and year are checked as well because day of year alone would match across years;
		// 23:59 and 00:01 of the next day differ in DAY_OF_YEAR.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public void sortList(Tools.SortOrder order)
	{
		Log.d(TAG,"sort by  " + order.toString());
		boolean isSubView = true;
		if(isMainView)
			isSubView = false;
		Post firstPost = null;
		if(isSubView)
		{
			// This local list is the same object as the field, so the removal below takes the
			// parent out of the adapter's list.
			final List<Post> posts = getPosts();
			if(posts.size()>0)
			{
				firstPost = posts.get(0);
				// The parent post is taken out before sorting and added back at index 0
				// afterwards, and the adapter is notified again once it is back.
				posts.remove(firstPost);
			}
		}
		// Newest uses the date comparator. TopRated and HallOfShame use the vote comparator in
		// opposite directions, and MostPopular uses the reply-count comparator. Collections.sort
		// is stable, so tied posts keep their order.
		switch(order)
		{
		case Newest:
			Collections.sort(getPosts(),new PostDateComparator());
			notifyDataSetChanged();
			break;
		case TopRated:
			Collections.sort(getPosts(),new PostRatingComparator(PostRatingComparator.SortDirection.ASCENDING));
			notifyDataSetChanged();

			break;
		case MostPopular:
			Collections.sort(getPosts(),new PostReplyComparator(PostRatingComparator.SortDirection.ASCENDING));
			notifyDataSetChanged();
			break;
		case HallOfShame:
			Collections.sort(getPosts(),new PostRatingComparator(PostRatingComparator.SortDirection.DESCENDING));
			notifyDataSetChanged();
			break;
		default:Log.d(TAG,"error...sorting wrong");
		}
		// the parent post stays on top in a sub view
		if(isSubView && firstPost != null)
		{
			final List<Post> posts = getPosts();
			posts.add(0,firstPost);
			notifyDataSetChanged();
		}
	}

}
