/*
 * Lists the news items stored by FeedStorage and lets the user refresh, clear and open them. The
 * storage is opened when the view is created and closed in onDestroy. reloadAdapter rebuilds the
 * list from it on creation, resume, onShow, refresh and clear. Tapping an item first asks the
 * server whether a comment post exists for its title. Only when that answer arrives does a dialog
 * show the description with close, optional open-link and comment buttons. Each dialog it shows is
 * kept in a field so onStop can dismiss it.
 */
package src.schimi.dsotimer.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.net.URLEncoder;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.RSSFeedListAdapter;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.alarm.AsyncFeedLoader;
import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import src.schimi.dsotimer.data.rssfeed.FeedType;
import src.schimi.dsotimer.data.rssfeed.RSSItem;
import src.schimi.dsotimer.fragments.community.AddPostDialogFragment;

public class NewsFragment extends DSOFragment {
	
	ListView itemlist;
	TextView feedtitle;
	private String TAG = "NewsFragment";
	
	private ProgressDialog updateDialog = null;
	private AlertDialog deleteDialog = null;
	private AlertDialog popupDialog = null;


	@Override
	public void onShow() {
		super.onShow();
		reloadAdapter();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onresume newsfragment");
		reloadAdapter();
	}
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		if (updateDialog!=null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		if (deleteDialog!=null) {
			deleteDialog.dismiss();
			deleteDialog = null;
		}
		if (popupDialog!=null) {
			popupDialog.dismiss();
			popupDialog = null;
		}
	}
	
	@Override
	protected void showPreferencesDialog() {
		Intent newsPrefs = new Intent(getActivity(), NewsPreferences.class);
		this.startActivity(newsPrefs);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.newsfragment, container, false);
		FeedStorage.getDB(this.getActivity());
		Log.d(TAG, "onCreate");


		if (Tools.isDeviceInTheLandscapeMode(getActivity()) | Tools.isTablet(getActivity())) {
			Log.d(TAG, "is Landscape: "+Tools.isDeviceInTheLandscapeMode(getActivity()));
		} 
		
		itemlist = (ListView) v.findViewById(R.id.itemlist);
		itemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDetails(position);
			}
		});
		reloadAdapter();
		initRefreshButton(v);
		initDeleteButton(v);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FeedStorage.closeDB();
	}
	

	
	public void reloadAdapter() {
		Log.d(TAG, "activity: "+this.getActivity());
		// Skipped while detached, since the adapter needs an Activity as its Context and to read
		// the storage. A new adapter is built from a fresh read each time, and the list then
		// scrolls back to the first item.
		if (this.getActivity()!=null) {
			RSSFeedListAdapter adapter = new RSSFeedListAdapter(this.getActivity(), R.layout.rsslistview, FeedStorage.getItemsFromDB(this.getActivity()));
			itemlist.setAdapter(adapter);
			itemlist.setSelection(0);
		}
	}
	
	private void initRefreshButton(View v) {
		Button refreshButton = (Button) v.findViewById(R.id.reloadButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline taps only show a toast. Otherwise the loader's progress dialog is stored
				// so onStop can dismiss it, and the list is reloaded at once with whatever the
				// storage holds at that moment.
				if (Tools.isOnline(getActivity())) {
					AsyncFeedLoader f = new AsyncFeedLoader();
					updateDialog = f.initialLoading(getActivity());
					reloadAdapter();
					itemlist.invalidateViews();
				} else {
					Toast.makeText(getActivity(), "Offline :/", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initDeleteButton(View v) {
		Button deleteButton = (Button) v.findViewById(R.id.clearButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // Only OK clears the storage and empties the list; Cancel does nothing.
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
					        FeedStorage.clearDB(getActivity());
					        reloadAdapter();
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.deleteNews).setPositiveButton(R.string.ok, dialogClickListener)
				    .setNegativeButton(R.string.cancel, dialogClickListener);
				deleteDialog = builder.show();	
			}
		});
	}
	
	private void showDetails(int pos) {
		// The position comes from the list's adapter, which may be older than the storage, e.g.
		// after a clear. An index past the stored items lands in the else branch, which shows a
		// toast and reloads the list.
		if (FeedStorage.getItemsFromDB(this.getActivity()).size()>pos) {
			RSSItem item = FeedStorage.getItemsFromDB(this.getActivity()).get(pos);
			Log.d(TAG, "description: "+item.getDescription());
			Log.d(TAG, "url: "+item.getLink());
			String tempURL = null;
			// A URL found in the description wins; otherwise the default home URL of the feed
			// whose short name equals the item's key is used. If no feed matches, url stays null
			// and the dialog gets no open button.
			if (item.findURLInDescription()==null) {
				for (FeedType feed : AsyncFeedLoader.getAllFeeds(getActivity())) {
					if (feed.getShortName().equals(item.getKey())) {
						tempURL = feed.getDefaultHomeURL();
						Log.d(TAG, "default url geladen...");
						break;
					}
				}
			} else {
				tempURL = item.findURLInDescription();
			}
			final String url = tempURL;
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			
			alertDialogBuilder.setTitle(item.getNiceDate());
			alertDialogBuilder.setMessage(item.getDescription());
			alertDialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			if (url!=null) {
			alertDialogBuilder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
					Uri.parse(url));
					startActivity(browserIntent);
				}
			});
			}
			
			// The builder is not shown here; setCommentButton shows it once the server answers.
			setCommentButton(alertDialogBuilder, item);
		
		} else {
			Log.d(TAG, "nix da, versuche neu zu laden");
			Toast.makeText(getActivity(), "Sorry, Fehler :/", Toast.LENGTH_SHORT).show();
			reloadAdapter();
		}
	}
	
	private void stopProgressBar() {
		if (this.getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity)this.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	private void startProgressBar() {
		if (this.getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity)this.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}
	
	/**
	 * Shows the activity's indeterminate progress while the comment lookup runs and hides it when
	 * the callback fires.
	 */
	private void setCommentButton(final AlertDialog.Builder view, final RSSItem item) {
		startProgressBar();
		AQuery aq = new AQuery(this.getActivity());
		
		// The title is URL-encoded so spaces and symbols in it cannot alter the query string.
		final String newstitle = URLEncoder.encode(item.getTitle());
		String url = "http://dsotimer-server.example/dsotimer/news_comment_exists.php?title="+newstitle;
		
		AjaxCallback<String> cb = new AjaxCallback<String>();
		cb.url(url).type(String.class);
		cb.timeout(1500);
		cb.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2" );

		aq.ajax(url, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				// The reply picks the neutral button. Null leaves no comment button. An empty
				// string means no post exists yet, so the button opens a new comment. Any other
				// text is taken as the post id and opens the community view for it.
				final String postid = result;
				if (postid==null) {
					
				} else if (postid.equals("")) {
					view.setNeutralButton(R.string.comment, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							addNewsComment(item);
						}
					});
				} else {
					view.setNeutralButton(R.string.viewComments, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// The cast assumes a SherlockFragmentActivity host; only a
							// DSOTimerActivity switches to the community fragment, and other hosts
							// ignore the tap.
							SherlockFragmentActivity act = (SherlockFragmentActivity) getActivity();
							if (act instanceof DSOTimerActivity) {
								DSOTimerActivity dsoact = (DSOTimerActivity) act;
								dsoact.showCommunityFragment(postid);
							}
						}
					});
				}
				// Stored so onStop can dismiss it; not shown once the screen has been left.
				if (isResumed()) {
					setPopupDialog(view.show());
				}
				stopProgressBar();
			}
			
			
		});
		
	
	}
	
	/**
	 * Dismisses any dialog already tracked so only the newest popup stays open and onStop reaches
	 * it.
	 */
	private void setPopupDialog(AlertDialog dialog) {
		if (this.popupDialog != null) {
			this.popupDialog.dismiss();
		}
		this.popupDialog = dialog;
	}
	
	/**
	 * Falls back to "source not set" when no feed's short name equals the item's key.
	 */
	private String getSourceString(RSSItem item) {
		String source = "source not set";
		for (FeedType feed : AsyncFeedLoader.getAllFeeds(getActivity())) {
			if (feed.getShortName().equals(item.getKey())) {
				source = feed.getDescription();
				break;
			}
			
		}
		return source;
	}
	
	private void addNewsComment(RSSItem item) {
		FragmentManager fm = getActivity().getSupportFragmentManager();
	    AddPostDialogFragment dialog = new AddPostDialogFragment();
	    // The new post carries the item's title, and its description with a Source line naming the
	    // matching feed appended.
	    dialog.setNewsTitle(item.getTitle(), item.getDescription()+"\nSource: "+getSourceString(item));
	    dialog.show(fm, "fragment_add_news_com_post");
	}
	
}
