/*
 * Receives the periodic news-check alarm, takes the shared wake lock and starts RSSAlarmService,
 * which releases the lock once the feeds have been checked.
 */
package src.schimi.dsotimer.data.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RSSAlarm extends BroadcastReceiver {

	private static String TAG = "RSSCheckAlarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "RSS Alarm empfangen!");
		
		Intent serv = new Intent(context, RSSAlarmService.class);
		WakeIntentService.acquireStaticLock(context);
		context.startService(serv);

	}

}
