/*
 * Runs after a reboot to restore alarms, since AlarmManager drops all alarms when the device
 * restarts. Each running timer from AlarmStorage is set again for its end time. If no timer is
 * running and the reboot reminder is enabled, a one-off reminder alarm is scheduled for one minute
 * later. When news checking is enabled, the periodic feed check is started again as well.
 */
package src.schimi.dsotimer.data.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import src.schimi.dsotimer.DefaultPreferences;
import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.rssfeed.RSSFeedChecker;

/**
 * Damit bei Neustart alle Alarme wieder neu gestellt werden.
 *
 */
public class RebootReceiver extends BroadcastReceiver {

	private static String TAG = "RebootReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		

		Log.d(TAG,"aha, das handy wurde neu gestartet");
		boolean isAnyAlarmRunning = false;

		// AlarmStorage laden
	     AlarmStorage.getInstance().init(context);

		
		// getAlarms is read only after init has loaded the storage with this context.
		for (AlarmData alarm : AlarmStorage.getInstance().getAlarms()) {
			if (alarm.isRunning()) {
				isAnyAlarmRunning = true;
				//dann wieder neu setzen
				Tools.setAlarm(context, alarm, alarm.getEndTime());
				Log.d(TAG,"setze alarm fuer: "+alarm.toString());
			}
		}
		
		Log.d(TAG,"isAnyAlarmRunning: "+isAnyAlarmRunning);
		Log.d(TAG,"isRebootReminder: "+DefaultPreferences.isRebootReminder(context));
		
		// wenn kein Alarm läuft und Erinnerung aktiviert
		if (!isAnyAlarmRunning &&  DefaultPreferences.isRebootReminder(context)) {
			Log.d(TAG,"setze erinnerung");
			// 1*60*1000 is 60000 ms, so the reminder fires one minute after boot; RTC_WAKEUP wakes
			// the device for it.
			long triggerAtTime = System.currentTimeMillis()+1*60*1000;
			PendingIntent op = Tools.createAlarmEvent(context, "An die Arbeit, es gibt viel zu tun!", "Eure Siedler haben zu viel Freizeit!", triggerAtTime);

			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, op);
		}
		if (NewsPreferences.isCheckForNews(context)) {
		RSSFeedChecker.initRSSFeedCheckerFirst(context,RSSFeedChecker.five_minutes);
		}
	}

}
