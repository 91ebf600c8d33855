/*
 * Receives the system alarm for a timer and passes its message and title extras on to
 * DSOTimerAlarmService, which posts the notification. The shared wake lock is taken before
 * startService, so the device stays awake until the service releases the lock after its work.
 */
package src.schimi.dsotimer.data.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class DSOAlarm extends BroadcastReceiver{
	
	public static String alarm_message ="alarmMessage";
	public static String alarm_title ="alarmTitle";
	private static String TAG = "DSOAlarm";
	
	// wird ueber system alarm gestartet
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "Alarm empfangen!");
		
		String message= (String) intent.getExtras().get(alarm_message);
		String title = (String) intent.getExtras().get(alarm_title);
        
        Log.d(TAG, message+" Alarm geht los: "+new Date(System.currentTimeMillis()).toGMTString());
		
		Intent serv = new Intent(context,DSOTimerAlarmService.class);
		
		serv.putExtra(alarm_message, message);
		serv.putExtra(alarm_title, title);

		// The lock is taken here because onReceive returns before the service has started its
		// work.
		WakeIntentService.acquireStaticLock(context);
		context.startService(serv);
		
	}

}
