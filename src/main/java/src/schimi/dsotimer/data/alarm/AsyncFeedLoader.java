/*
 * Downloads every subscribed news feed asynchronously with AQuery, stores the items and shows a
 * progress dialog until all requests have answered. initialLoading opens the dialog and starts one
 * request per feed. Each request names as its handler this object plus the method name from the
 * feed's getCallbackName, and AQuery calls that method by reflection, so the callbacks must keep
 * their (String, String, AjaxStatus) signature. Each callback passes its response to
 * readFeedAndUpdateStorage, which counts the answer in checkProgressBarEnd. When the count reaches
 * the number of subscribed feeds, the news fragment is refreshed and the dialog closes a second
 * later. The counter, dialog and AQuery instance are shared by all callbacks of one load.
 */
package src.schimi.dsotimer.data.alarm;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;

import java.util.ArrayList;
import java.util.List;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import src.schimi.dsotimer.data.rssfeed.FeedType;
import src.schimi.dsotimer.data.rssfeed.RSSFeed;
import src.schimi.dsotimer.data.rssfeed.RSSItem;
import src.schimi.dsotimer.data.rssfeed.feeds.DOGFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.DSOFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.DSOToolsFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.SiedlerVisionFeed;

public class AsyncFeedLoader {
	private static final String TAG = "AsyncFeedLoader";
	/**
	 * Number of feed responses handled since the last initialLoading; it is compared with the
	 * subscribed-feed count to detect the end of a load.
	 */
	int ajaxcalls = 0;
	
	String dialogMessage = "";
	ProgressDialog dialog;
	AQuery aq;
	
	

	
	/**
	 * Builds a new list on each call from the four news switches, each of which defaults to
	 * subscribed; with only the tools feed turned off, for example, it holds three feeds. The list
	 * is rebuilt several times during one load, so a preference change mid-load changes the
	 * expected count.
	 */
	public static List<FeedType> getAllFeeds(Context con)
	{
		List<FeedType> feeds = new ArrayList<FeedType>();
		
		if (NewsPreferences.getBoolean(con, NewsPreferences.KEY_DOG_NEWS, true)) {
			feeds.add(new DOGFeed());
			
		}
		 if (NewsPreferences.getBoolean(con, NewsPreferences.KEY_DSO_NEWS, true)) {
			feeds.add(new DSOFeed());

		}
		 
		 if (NewsPreferences.getBoolean(con, NewsPreferences.KEY_SV_NEWS, true)) {
			 feeds.add(new SiedlerVisionFeed());
		}
		 
		 if (NewsPreferences.getBoolean(con, NewsPreferences.KEY_TOOLS_NEWS, true)) {
			 feeds.add(new DSOToolsFeed());
		}
		
		
		return feeds;
	}
	

	
	public ProgressDialog initialLoading(Context con) {
		Log.d(TAG, "lade Daten...");
		aq = new AQuery(con);

			// Reset for each load so that a second load counts from zero.
			ajaxcalls = 0;
			dialogMessage = "";

			startDialog(con); // dialog öffnen
			for (FeedType feed : getAllFeeds(con)) {

				AjaxCallback<String> cb = new AjaxCallback<String>();

				Log.d(TAG, "feed: update: callback name: " + feed.getCallbackName());
				cb.expire(-1); // -1 cached infinite

				// hier setzt er die HTTP-Header
				cb.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");
				// The response returns to whichever callback method below matches the feed's
				// callback name.
				aq.ajax(cb.url(feed.getFeedForLocale(con))
						.type(String.class).handler(this, feed.getCallbackName()));

			}
			
			// With no subscriptions no callback ever runs, so the dialog has to be closed here
			// rather than by checkProgressBarEnd.
			if (getAllFeeds(con).size()==0) {
				Toast toast = Toast.makeText(con,
					"Keine News abonniert...", Toast.LENGTH_SHORT);
			toast.show();
			dialog.dismiss();
				
			}

		

		return dialog;

	
		
		
	}
	
	
    private void startDialog(Context con) {
		dialog = new ProgressDialog(con);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog stays indeterminate until the first response arrives. Its maximum is the feed
		// count, so progress reads as feeds answered, for example 2 of 4.
		dialog.setIndeterminate(true);
		dialog.setMax(getAllFeeds(con).size());

		dialog.setCancelable(true);
		dialog.setInverseBackgroundForced(false);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.setTitle(R.string.searchingNews);

		dialog.show();

	}
	
	public void callbackSV(String url, String html, AjaxStatus status) {
	  	Log.d(TAG, "callback duration: "+status.getDuration());
		   	readFeedAndUpdateStorage( html, new SiedlerVisionFeed());
	    	status.invalidate();
			
	}
	
	
    public void callbackDSOTools(String url, String html, AjaxStatus status) {
	  	Log.d(TAG, "callback duration: "+status.getDuration());

	    	readFeedAndUpdateStorage( html, new DSOToolsFeed());
		    	status.invalidate();
				
		}
	
	public void callbackDSO(String url, String html, AjaxStatus status) {

		Log.d(TAG, "callback duration: "+status.getDuration());

    	readFeedAndUpdateStorage( html, new DSOFeed());
    	status.invalidate();
		
	}

	public void callbackDOG(String url, String html, AjaxStatus status) {
	  	Log.d(TAG, "callback duration: "+status.getDuration());
	    	readFeedAndUpdateStorage( html, new DOGFeed());
	    	status.invalidate();
			
		}
	
	
	
	/**
	 * Runs once per response, whether it succeeded or failed, so a broken feed still advances the
	 * progress bar and cannot hold the dialog open.
	 */
	private void checkProgressBarEnd(FeedType feedtype,String ajaxstatus) {
		 ajaxcalls++;
		 Log.d(TAG, "ajax call counts: "+ ajaxcalls);
		 
		 if (dialog!=null){
			 dialog.setIndeterminate(false);
			 dialog.setProgress(ajaxcalls);
		 }
		  
			// The comparison is against a freshly built feed list; with 4 feeds, for example, the
			// fourth answer triggers the refresh and the closing of the dialog.
			if (ajaxcalls >= getAllFeeds(aq.getContext()).size()) {
				updateNewsFragment();
				if (dialog!=null) {
					Log.d(TAG, "progress dialog weg");
					 dialogMessage += "Fertig!";
					 dialog.setMessage(dialogMessage);
					// dialog nach einer Sekunde schliessen
					 AQUtility.postDelayed(new Runnable() {
					     @Override
					     public void run() {
					    	 if (dialog != null && dialog.isShowing())
					    		 dialog.dismiss();
					     }
					 }, 1000);
				}

			}
		
	}
	

	
	
	/**
	 * synchronized so that calls on this object do not interleave their item inserts or counter
	 * updates. A null result from RSSFeed.createFeed stores nothing but is still counted.
	 */
	private synchronized void readFeedAndUpdateStorage(String html, FeedType feedtype) {
		
		Log.d(TAG, "ajax callback fertig for: "+feedtype.getShortName());
		RSSFeed feed = RSSFeed.createFeed(html);

		if (feed!=null) {
		
			for (RSSItem item : feed.getAllItems()) {
				// Each item is tagged with the feed's short name before it is stored.
				item.setKey(feedtype.getShortName());
				FeedStorage.addItemToDB(aq.getContext(), item);
				
			}
			
		checkProgressBarEnd(feedtype,"Erfolg");
		} else {
	
			Log.d(TAG, "Fehler beim feed...");

			checkProgressBarEnd(feedtype,"Fehler");
		
		}
		
	}
	
	
	private void updateNewsFragment()
	{
	
		// The fragment is refreshed only when the loader was created from DSOTimerActivity; with
		// any other context the items are stored without a refresh.
		if (aq.getContext() instanceof DSOTimerActivity) {
			DSOTimerActivity act = (DSOTimerActivity) aq.getContext();
			act.updateNewsFragment();
			
		}
		
	}
	
	
	

	
	/**
	 * Formats the source, response code, message and duration of an AjaxStatus as one log line.
	 */
	public String ajaxStatusToString(AjaxStatus status) {
		int source = status.getSource();
		int respcode = status.getCode();
		long duration = status.getDuration();
		long time = status.getTime().getTime();
		
		String servtext = status.getMessage();
		
	
		
		return "ajaxstatus: source: " + source + " response: " + respcode
				+ " message: " + servtext + " duration: " + duration;

		
	}


}
