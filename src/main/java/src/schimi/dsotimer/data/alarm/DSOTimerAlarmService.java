/*
 * Posts the timer notification for an alarm forwarded by DSOAlarm. It runs on WakeIntentService's
 * worker thread while the wake lock is held. The message and title extras become the ticker and
 * the text, tapping the notification opens DSOTimerActivity, and sound and vibration follow
 * DefaultPreferences.
 */
package src.schimi.dsotimer.data.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.DefaultPreferences;
import src.schimi.dsotimer.R;

public class DSOTimerAlarmService extends WakeIntentService {
	/**
	 * Fixed notification id, so a new timer alarm replaces the previous timer notification instead
	 * of adding another one.
	 */
	int id = 123;

	public DSOTimerAlarmService() {
		super("AlarmService");

	}

	@Override
	void doReminderWork(Intent intent) {

		Log.d("AlarmService", "empfange");

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
	    Intent notificationIntent = new Intent(this, DSOTimerActivity.class);
	    
	    // FLAG_ONE_SHOT means this PendingIntent can be sent only once.
	    PendingIntent pi = PendingIntent.getActivity(this, 0,
	    		notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        String message= (String) intent.getExtras().get(DSOAlarm.alarm_message);
		String title = (String) intent.getExtras().get(DSOAlarm.alarm_title);

	    Notification note = new Notification(R.drawable.launcher,
				   message,
				   System.currentTimeMillis());
	      
	    // The message extra is shown as the notification title and the title extra as its body
	    // text.
	    note.setLatestEventInfo(this, message,
	    				title, pi);

	    // LED an; Auto cancel: entferne Notification nach anklicken.	    
	
	    note.defaults |= Notification.DEFAULT_LIGHTS;
	    note.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    // Sound
	    if (DefaultPreferences.isSoundOn(this)){
		    	String ringTone = DefaultPreferences.getRingTone(this);
		    	// The stored ringtone string is parsed directly as the sound URI.
		    	note.sound = Uri.parse(ringTone);	    	
	     }
	     
	     //Vibrieren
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
		     // Android reads the pattern as alternating off and on times in milliseconds, starting
		     // with off. Indices 6 to 9 continue with a pause, a short buzz, a pause and a final
		     // 500 ms buzz, giving 1300 ms of vibration spread over 2500 ms.
		     vibrate[6] = 300;
		     vibrate[7] = 100;
		     vibrate[8] = 300;
		     vibrate[9] = 500;
		     if (DefaultPreferences.isVibrateOn(this)){
		    	 Log.d("AlarmService", "vibrate");
		    	 note.vibrate = vibrate;
		     }
			  
	
	    Log.d("AlarmService", "starte notification "+message+" mit id: "+title);
	    notificationManager.notify(id, note);

	}

}
