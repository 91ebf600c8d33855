/*
 * Shows the community posts in a list backed by CommunityListViewAdapter, with buttons to add,
 * reload, vote, delete and a sort spinner. The adapter's isMainView flag decides whether the vote
 * controls are visible and whether reloading fetches the top-level list or the sub-posts of the
 * adapter's first post. Voting and deleting act on that first post, send one GET request each, and
 * share callback, which shows a toast and reloads. AddPostDialogFragment receives this fragment so
 * it can trigger a reload after posting. The delete button stays hidden unless the bar check in
 * initDeleteButtonClickListenerStuff passes.
 */
package src.schimi.dsotimer.fragments.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.net.URLEncoder;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.community.Post;
import src.schimi.dsotimer.fragments.DSOFragment;

public class CommunityFragment extends DSOFragment {
	ListView itemlist;
	CommunityListViewAdapter adapter = null;
	/**
	 * Starts as Newest; the spinner changes it, and sortList applies it every time the rating
	 * controls are refreshed.
	 */
	private Tools.SortOrder sortOrder=Tools.SortOrder.Newest;
	/**
	 * isRootDevice compares getDeviceID's result with this value.
	 */
	private String randomRootDevice="ROOT_DEVICE_ID_PLACEHOLDER";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreate");
		View v = inflater.inflate(R.layout.communityfragment, container, false);
		itemlist = (ListView) v.findViewById(R.id.communitypostslist);
		// The adapter must exist before updateRatingButtonsAndLabels and sortList run below, since
		// both read it.
		adapter = new CommunityListViewAdapter(getActivity(), R.layout.communitypostlistviewitem, this);
		itemlist.setAdapter(adapter);
		itemlist.setSelection(0);
		

		Button addButton = (Button) v.findViewById(R.id.addCommunityPostButton);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addPostButtonClicked();
			}	
			
		});

		Button reloadButton = (Button) v.findViewById(R.id.reloadButton);
		reloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reloadAdapter();
			}

			

		});

		Button voteUpButton = (Button) v.findViewById(R.id.upvoteButton);
		Button voteDownButton = (Button) v.findViewById(R.id.downvoteButton);
		// Turns on AQuery's debug logging for all later requests.
		AQUtility.setDebug(true);
		
		voteUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVoteUpDialog();
			}
		});

		voteDownButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showVoteDownDialog();

			}
		});
		
		Button deleteButton = (Button)v.findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePost();
			}
		});
		
		updateRatingButtonsAndLabels(v);
		initSortSpinner(v);
		
		initDeleteButtonClickListenerStuff(v);
		
		// getView() is still null inside onCreateView, so the sort at the end of
		// updateRatingButtonsAndLabels was skipped and the list is sorted here instead.
		sortList(v);
		
		return v;
	}
	
	private void initSortSpinner(View view) {
		// Names follow the enum's declaration order, so spinner position i maps back to
		// SortOrder.values()[i] in onItemSelected.
		String[] names= new String[Tools.SortOrder.values().length];
		int index=0;
		for (Tools.SortOrder order:Tools.SortOrder.values()) {
			names[index++]=order.toString();
		}
		Spinner sortSpinner = (Spinner)view.findViewById(R.id.sortSpinner);
		ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner.setAdapter(adapter);
		sortSpinner.setSelection(0, true);
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG,"selected "+position);
				sortOrder=Tools.SortOrder.values()[position];
				// The view passed here is the selected spinner row, but sortList does not use its
				// argument.
				sortList(view);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
	}
	
	private void sortList(View v) {
		adapter.sortList(sortOrder);
	}
	
	/**
	 * Shared by the delete and both vote requests. It reloads whatever the status, then hides the
	 * progress indicator that reloadAdapter had just shown.
	 */
	public void callback(String url, String str,AjaxStatus status) {
		Log.d(TAG,"ajaxstatus: "+status.getCode());
		Toast.makeText(getActivity(), status.getCode() == 200 ? R.string.thanks : R.string.error, Toast.LENGTH_SHORT).show();
		reloadAdapter();
		stopProgressBar();
	}

	/**
	 * Acts only when the adapter has a first post, and sends the request only after the user
	 * confirms.
	 */
	private void deletePost() {
		if (adapter.getFirstPost() != null) {
			Post p = adapter.getFirstPost();
			final String id = URLEncoder.encode(p.getId());	
			new AlertDialog.Builder(getActivity()).setTitle("delete " + p.getTitle()).setMessage("sicher?")
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							AQuery aq = new AQuery(getActivity());
							startProgressBar();
							aq.ajax("http://community.example/dsotimer/delete_post.php?post_id="+id, String.class, CommunityFragment.this, "callback");
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
					
						}
					}).show();
			
		}
	}
	
	private void stopProgressBar() {
		if (getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void startProgressBar() {
		if (getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	private void showVoteDownDialog() {
		// The vote applies to the adapter's first post; its id is URL-encoded before it goes into
		// the query.
		Post p = adapter.getFirstPost();
		final String id = URLEncoder.encode(p.getId());
		new AlertDialog.Builder(getActivity())
				.setTitle(new StringBuilder().append(getResources().getString(R.string.communityRateTitle)).append(" ").append(p.getTitle()).toString())
				.setMessage(R.string.communityRateNegative)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						AQuery aq = new AQuery(getActivity());
						startProgressBar();
						aq.ajax("http://community.example/dsotimer/vote_post_down.php?post_id="+id, String.class, CommunityFragment.this, "callback");

					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	private void showVoteUpDialog() {
		Post p = adapter.getFirstPost();

		final String id = URLEncoder.encode(p.getId());
		new AlertDialog.Builder(getActivity())
				.setTitle(new StringBuilder().append(getResources().getString(R.string.communityRateTitle)).append(" ").append(p.getTitle()).toString())
				.setMessage(R.string.communityRatePositive)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						AQuery aq = new AQuery(getActivity());
						Log.d(TAG,"vote post up url: http://community.example/dsotimer/vote_post_up.php?post_id="+id);
						startProgressBar();
						aq.ajax("http://community.example/dsotimer/vote_post_up.php?post_id="+id, String.class, CommunityFragment.this, "callback");

					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * For callers without a view reference; while the fragment has no view it only logs.
	 */
	public void updateRatingButtonsAndLabels() {
		if (getView()!=null) {
			updateRatingButtonsAndLabels(getView());	
		}
		else {
			Log.d(TAG,"leider ist getView() null, darum kein update der rating buttons");
		}
	}
	
	/**
	 * Counts taps on the bottom bar and is never reset, so from the fifth tap on every tap repeats
	 * the device check.
	 */
	int bottomclicks=0;
	// The delete button stays hidden until the bottom bar is tapped five times on the admin device.
	private void initDeleteButtonClickListenerStuff(View v) {
		final Button deleteButton = (Button)v.findViewById(R.id.deleteButton);
		LinearLayout bottomBar= (LinearLayout)v.findViewById(R.id.bottomBar);
		
		bottomBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bottomclicks=bottomclicks+1;
				if (bottomclicks >=5) {
					if (isRootDevice()) {
						Toast.makeText(getActivity(), "clicks: "+bottomclicks, Toast.LENGTH_SHORT).show();
						deleteButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// The listener is attached first, then the button is hidden until the device check shows
		// it.
		deleteButton.setVisibility(View.GONE);
	}
	
	private boolean isRootDevice() {
		String device_id=AddPostDialogFragment.getDeviceID(getActivity());
		return device_id.equals(randomRootDevice); 
	}
	public void updateRatingButtonsAndLabels(View v) {

		Button voteUpButton = (Button) v.findViewById(R.id.upvoteButton);
		TextView voteUplabel = (TextView) v.findViewById(R.id.upvotelabel);

		Button voteDownButton = (Button) v.findViewById(R.id.downvoteButton);
		TextView voteDownlabel = (TextView) v.findViewById(R.id.downvotelabel);

		// INVISIBLE rather than GONE keeps the vote controls' space in the layout on the main
		// list.
		if (adapter.isMainView) {

			voteUpButton.setVisibility(View.INVISIBLE);
			voteUplabel.setVisibility(View.INVISIBLE);

			voteDownButton.setVisibility(View.INVISIBLE);
			voteDownlabel.setVisibility(View.INVISIBLE);
		} else {
			voteUpButton.setVisibility(View.VISIBLE);
			voteUplabel.setVisibility(View.VISIBLE);

			voteDownButton.setVisibility(View.VISIBLE);
			voteDownlabel.setVisibility(View.VISIBLE);
		}

		// The labels show the first post's good and bad vote counts; with an empty adapter they
		// keep their previous text.
		if (adapter.getCount() > 0) {
			if (adapter.getFirstPost() != null) {

				Post first = adapter.getFirstPost();
				voteUplabel.setText("" + first.getGoodvotes());
				voteDownlabel.setText("" + first.getBadvotes());
			}
		}
		
		if (getView()!=null) {
			sortList(getView());	
		}
	}

	/**
	 * Before onCreateView has created the adapter this only logs.
	 */
	public void showNews(String postid) {
		if (adapter!=null) {
			adapter.reloadSubPosts(postid);
		}
		else {
			Log.d(TAG,"Sorry Error...adapter is null");
		}
	}

	public void reloadAdapter() {
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		// On the main list the selection is cleared to -1 and all items are loaded again;
		// otherwise only the sub-posts of the first post are reloaded.
		if (adapter.isMainView) {
			adapter.selected = -1;
			adapter.loadItems();
		} else {
			Post first = adapter.getFirstPost();
			String id = first.getId();
			adapter.reloadSubPosts(id);
		}
	}

	private void addPostButtonClicked() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		AddPostDialogFragment dialog = new AddPostDialogFragment();
		dialog.setParentFragment(this);
		// Passing the first post makes the dialog open in reply mode, with parent_id set to that
		// post's id.
		if (adapter.isSubEntryListItem()) {
			dialog.setParentPost(adapter.getFirstPost());
		}
		dialog.show(fm, "fragment_add_com_post");
	}

	@Override
	public void onShow() {
			super.onShow();
			if (getView()!=null) {
				ListView itemlist = (ListView) getView().findViewById(R.id.communitypostslist);
				// Redraws the visible rows each time the fragment is shown again.
				itemlist.invalidateViews();
			}
	}

}
