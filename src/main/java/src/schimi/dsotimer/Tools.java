/*
 * Static helpers for screen metrics, connectivity and alarm scheduling. setAlarm asks AlarmManager
 * for a wake-up broadcast to DSOAlarm, built by createAlarmEvent with a title and message that
 * depend on the alarm's job type. Both createAlarmEvent overloads tell PendingIntents apart by a
 * "timer:" data URI that carries a start time.
 */
package src.schimi.dsotimer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.alarm.DSOAlarm;
import src.schimi.dsotimer.data.type.Buff;
import src.schimi.dsotimer.data.type.Vorkommen;

public class Tools {	
	static public int compare (int a, int b)
	{
		// Returns a negative, zero or positive value like Integer.compareTo; for example,
		// compare(3, 5) is negative.
		return Integer.valueOf(a).compareTo(b);
	}
	static public float getSizeForDensity(Context act,float size)
	{
		// Converts a dp size to pixels: 10 at density 1.5 gives 15.
		float densityMultiplier = act.getResources().getDisplayMetrics().density; 		
		float scaledPx = size * densityMultiplier;	
		return scaledPx;
	}
	public static boolean isTablet(Context context) {
		// Masks the size bits of screenLayout; a large or xlarge screen counts as a tablet.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		return (xlarge || large);
	}
	public static boolean isDeviceInTheLandscapeMode(Activity activity)
	{
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// A square display returns false.
		return width> height;
	}
	public static boolean isLandscape(Context context)
	{
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// Only xlarge screens can report landscape here; a phone held sideways returns false.
		if(xlarge)
		{
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				return true;
		}
		return false;
	}
	public static boolean isOnline(Context context) {  
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo netInfo = cm.getActiveNetworkInfo();  
		// With no active network, NetworkInfo is null and the device is treated as offline.
		if (netInfo != null && netInfo.isConnected()) {  
			return true;  
		}  
		return false;  
	}
	public static void setAlarm(final Context context, final AlarmData alarm, long time)
	{
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP takes time as wall-clock milliseconds and wakes the device when it fires.
		am.set(AlarmManager.RTC_WAKEUP, 
				time,
				createAlarmEvent(context, alarm));
	}
	
	public static PendingIntent createAlarmEvent(Context context, String title, String message, long startTime)
	{
		Intent i = new Intent(context, DSOAlarm.class);
		i.putExtra(DSOAlarm.alarm_message, message);
		i.putExtra(DSOAlarm.alarm_title, title);
		// Kurios! Sonst grabed er sich die immer gleiche PendingIntend > unique	
		i.setData(Uri.parse("timer:" + startTime));
		// Intents that differ only in extras match as the same PendingIntent, so only the data URI
		// separates them. Start times 1000 and 2000 give timer:1000 and timer:2000 and two
		// separate alarms, while equal start times share one PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                i, 1);
		Log.d("Tools", "pi: "+pi.toString());
		return pi;
	}
	public static PendingIntent createAlarmEvent(Context context, AlarmData alarm)
	{
		Intent i = new Intent(context, DSOAlarm.class);
		String title = "";
		String message = "";
		// There are three message variants. A depleted deposit (Vorkommen) uses string resources
		// plus the sub type name. A Buff uses fixed German text that names the target when one is
		// set. Any other job is reported as returned and ready.
		if(alarm.getJob() instanceof Vorkommen)
		{
			title = context.getResources().getString(R.string.messageVorkommenAufgebraucht1)+" ";
			title+= alarm.getJob().getSubType().getName(context)+" ";
			title+= context.getResources().getString(R.string.messageVorkommenAufgebraucht2);
			message = context.getResources().getString(R.string.messageVorkommenAufgebraucht3);
		}
		else
		{

			if(alarm.getJob() instanceof Buff)
			{
				Buff b = (Buff)alarm.getJob();
				if(b.getBuffTargetName()!=null)
					title="Ein "+ alarm.getJob().getName() +" auf "+((Buff)alarm.getJob()).getBuffTargetName()+" ist aufgebraucht.";
				else
					title="Ein "+alarm.getJob().getName()+" ist aufgebraucht.";
				
				message= "Es ist Zeit erneut zu buffen.";
			}
			else
			{
				title = context.getResources().getString(R.string.messageReturned1)+" ";
				title+= alarm.getJob().getName()+" ";
				title+= context.getResources().getString(R.string.messageReturned2);
				message = alarm.getJob().getName()+" "+ context.getResources().getString(R.string.messageReady);
			}	
		}

		i.putExtra(DSOAlarm.alarm_message, message);
		i.putExtra(DSOAlarm.alarm_title, title);

		// Unique setData schein wichtig da kurios.. sonst wird immer dieelbe pendingIntend zurückgegeben :/
		i.setData(Uri.parse("timer:" + alarm.getStartTime()));
		// Same uniqueness rule as the other overload, keyed on the alarm's start time.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				i, 
				1
				);
		Log.d("Tools", "pi: "+pi.toString());
		return pi;
	}
	public enum SortOrder
	{
		Newest, TopRated, MostPopular, HallOfShame
	}

}
