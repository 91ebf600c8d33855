/*
 * Schedules the next RSS check as a one-shot alarm that broadcasts to RSSAlarm, either after a
 * given delay or one preference interval later. Both paths compute an absolute time on the
 * elapsed-realtime clock and pass it to startAlarm.
 */
package src.schimi.dsotimer.data.rssfeed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.Date;

import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.data.alarm.RSSAlarm;

public class RSSFeedChecker {
	
	/**
	 * wird ab begin des launchs des programms im ersten mal ausgeführt
	 */
	public static void initRSSFeedCheckerFirst(Context context, long startTime)
	{
		// startTime is a delay in milliseconds added to the time since boot; passing ten_seconds
		// puts the check 10,000 ms from now.
		long curtime = SystemClock.elapsedRealtime();
		long time = curtime+startTime;
		startAlarm(context, time);
	}
	
	public static void initRSSFeedCheckerOnRepeating(Context context)
	{
		long curtime = SystemClock.elapsedRealtime();
		// The interval preference is in hours, so a value of 2 gives 2*60*60*1000 = 7,200,000 ms
		// from now.
		long time = curtime+NewsPreferences.getNewsInterval(context)*60*60*1000;

		startAlarm(context, time);
	}
	
	private static void startAlarm(Context context, long startTime) {	
		Intent myIntent = new Intent(context, RSSAlarm.class);
		// The request code and intent are the same on every call, so AlarmManager.set replaces any
		// alarm still pending for this intent instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME, startTime, pendingIntent);
		Log.d("RSSFeedChecker", "RSS Check Alarm gestartet! "+new Date(System.currentTimeMillis()+startTime).toGMTString());
	}
	public static final long five_minutes = 1000*5*60;
	public static final long ten_seconds = 10 * 1000;
}
