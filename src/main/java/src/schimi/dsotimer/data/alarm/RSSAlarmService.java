/*
 * Checks all subscribed news feeds in the background and posts a notification for the newest item
 * that is not yet stored. doReminderWork first schedules the next check through RSSFeedChecker,
 * then downloads each feed synchronously with AQuery on the service's worker thread. syncCallback
 * parses each response, stores only the items FeedStorage does not already contain and returns
 * them. The collected new items are sorted newest first and only the first one is announced, so
 * several new items produce a single notification. The wake lock taken by RSSAlarm stays held
 * until this work returns.
 */
package src.schimi.dsotimer.data.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.RSSItemComparator;
import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import src.schimi.dsotimer.data.rssfeed.FeedType;
import src.schimi.dsotimer.data.rssfeed.RSSFeed;
import src.schimi.dsotimer.data.rssfeed.RSSFeedChecker;
import src.schimi.dsotimer.data.rssfeed.RSSItem;

public class RSSAlarmService extends WakeIntentService {

	RSSItem lastItem;
	/**
	 * Fixed id, so each news notification replaces the previous one.
	 */
	int id = 1234;
	private static final String TAG = "RSSAlarmService";
	int testid = 666;

	public RSSAlarmService() {
		super("RSSAlarmService");

	}

	@Override
	void doReminderWork(Intent intent) {

		Log.d(TAG, "empfange");
		
		
      // The next check is scheduled before any network work, so it is set even if a download below
      // throws.
      RSSFeedChecker.initRSSFeedCheckerOnRepeating(this.getApplicationContext());
		 
		FeedStorage.getDB(getApplicationContext());
		
		List<RSSItem> newItems = new ArrayList<RSSItem>();
		for (FeedType feed : AsyncFeedLoader.getAllFeeds(getApplicationContext())) {

			AQuery aq = new AQuery(this.getApplicationContext());

			AjaxCallback<String> cb = new AjaxCallback<String>();

			cb.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:6.0.2) Gecko/20100101 Firefox/6.0.2");

	
			cb.url(feed.getFeedForLocale(getApplicationContext())).type(String.class);
						
			// sync blocks until the response arrives, which is possible because onHandleIntent
			// runs off the main thread.
			aq.sync(cb);
			
			String html = cb.getResult();
			AjaxStatus status = cb.getStatus();
			// A failed download adds an empty list, so one broken feed does not stop the remaining
			// feeds from being checked.
			newItems.addAll(syncCallback(feed,html, status));
			

		}
		
		
		// After sorting with RSSItemComparator, index 0 holds the item with the latest publication
		// date across all feeds.
		if (newItems.size()>0) {
			Collections.sort(newItems, new RSSItemComparator());
			setNotification(newItems.get(0));
			
		}
		else {
			Log.d(TAG, "keine neuen news vorhanden");
		}

	}
	
	
	/**
	 * Returns an empty list when the response is null or the parsed feed has no item list.
	 * Otherwise it returns the items the database did not yet contain, after adding them. Each
	 * item is tagged with the feed's short name before both dbcontainsEntry and addItemToDB, so
	 * both calls see the tag.
	 */
	public List<RSSItem> syncCallback(FeedType feed,String html, AjaxStatus status) {
		Log.d(TAG, "sync ajax callback fertig... "+feed.getCallbackName());
		
		List<RSSItem> newItems = new ArrayList<RSSItem>();
		
		if (html != null) {

			Log.d(TAG, "text: " + html);

			RSSFeed rssfeed = RSSFeed.createFeed(html);

			if (rssfeed != null && rssfeed.getAllItems()!=null) {
				
				for (RSSItem item : rssfeed.getAllItems()) {
	
					item.setKey(feed.getShortName());
					
					// aufpassen, nur neue items
					if (!FeedStorage.dbcontainsEntry(this.getApplicationContext(), item)) {
						FeedStorage.addItemToDB(this.getApplicationContext(), item);
						newItems.add(item);
					}
	
				}
				return newItems;
			}
			else {
				Log.d(TAG, "fehler, rss.getAllItems() ist null");
				return newItems;
			}

		} else {

			Log.e(TAG, "irgendwas beim neuladen schief gelaufen...keine daten...");
		
			Log.e(TAG, "feed: "+feed.getCallbackName()+" ajaxstatus: " + status+" feed: "+html);

		}
		
		return newItems;

	}

	


	
	private String getMD5(String text)
	{
	byte[] bytesOfMessage;
	try {
		bytesOfMessage = text.getBytes("UTF-8");
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] thedigest = md.digest(bytesOfMessage);
		
		
		return new String(thedigest);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	}
	
	return "error";
	
	}
	
	private void setTestNotification()
	{

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		
	    Intent notificationIntent = new Intent(this, DSOTimerActivity.class);

	    PendingIntent pi = PendingIntent.getActivity(this, 0,
	    		notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    String titletext = "news test...";
	    String text = "Test: "+new Date(System.currentTimeMillis()).toLocaleString();

	    Notification note = new Notification(R.drawable.launcher,
	    		titletext,
				   System.currentTimeMillis());
	      
	    note.setLatestEventInfo(this, titletext,
	    				text, pi);

	    // LED an; Auto cancel: entferne Notification nach anklicken.
	    
	    note.defaults |= Notification.DEFAULT_LIGHTS;
	    note.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    // Sound
	    note.defaults |= Notification.DEFAULT_SOUND;
	    
	    // nur einmal alarmieren
	    note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	
	    Log.d(TAG, "starte notification "+titletext+" mit id: "+ text);
	    notificationManager.notify(testid, note);

	}

	
	
	/**
	 * Builds the news notification for one item. The app's news string is the title and ticker,
	 * the item's title is the text, and tapping opens DSOTimerActivity.
	 */
	private void setNotification(RSSItem item) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(this, DSOTimerActivity.class);

	    // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates its extras
	    // instead of creating a new one.
	    PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    String titletext = getResources().getString(R.string.dsonews);
	    
	    String text = item.getTitle();

	    Notification note = new Notification(R.drawable.launcher, titletext, System.currentTimeMillis());

	    note.setLatestEventInfo(this, titletext, text, pi);
	      
	    
	    // LED AN
	    note.defaults |= Notification.DEFAULT_LIGHTS;
	    // Auto cancel: entferne Notification nach anklicken
	    note.flags |= Notification.FLAG_AUTO_CANCEL;

	    // Sound
	    if (NewsPreferences.isSoundOn(this)) {
	    		// Sound and vibration here follow NewsPreferences, which are separate from the
	    		// timer settings in DefaultPreferences.
	    		String ringTone = NewsPreferences.getRingTone(this);
			note.sound = Uri.parse(ringTone);
		    	
	    }
	    // Vibrieren
	    long[] vibrate = new long[10];
	    // 0 is wait time
	    // 1 is vibrate first value
	    // 2 is wait second value
	    // 3 is vibrate second value
	    // 4 is wait third value
	    // 5 is vibrate third value
	    vibrate[0] = 0;
	    vibrate[1] = 500;
	    vibrate[2] = 300;
	    vibrate[3] = 100;
	    vibrate[4] = 300;
	    vibrate[5] = 100;
	    // Same pattern as the timer alarm, read as alternating off and on milliseconds from index
	    // 0: 1300 ms of vibration over 2500 ms, ending with a 500 ms buzz.
	    vibrate[6] = 300;
	    vibrate[7] = 100;
	    vibrate[8] = 300;
	    vibrate[9] = 500;
	    if (NewsPreferences.isVibrateOn(this)) {
	    		note.vibrate = vibrate;

	    }

	    Log.d(TAG, "starte notification " + titletext + " mit id: " + text);
	    notificationManager.notify(id, note);

	}

	

}
