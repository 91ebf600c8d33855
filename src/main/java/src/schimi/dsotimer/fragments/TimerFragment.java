/*
 * Shows the stored alarms as a draggable grid of icons and starts or stops their timers. The grid
 * is filled in AlarmStorage's order, and drags move the same entries in storage, so a tapped
 * position indexes both. A tap opens the item's context menu in edit mode and otherwise toggles
 * that alarm. Starting records the start time, saves, and schedules a system alarm for the end.
 * Stopping cancels it, resets the alarm, saves and rebuilds the grid. While resumed, a Handler
 * redraws every icon once a second.
 */
package src.schimi.dsotimer.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.animoto.android.views.DraggableGridView;
import com.animoto.android.views.OnRearrangeListener;

import java.util.Calendar;

import src.schimi.dsotimer.ContextMenu;
import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.DefaultPreferences;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.DSOIconView;
import src.schimi.dsotimer.menu.AddItemMenu;

public class TimerFragment extends DSOFragment {

	private DraggableGridView gridView;
	public static final String TAG = "TimerFragment";
	private AlertDialog contextMenu=null, addItemMenu=null;
	private Handler handler = new Handler();
	
	/**
	 * Reposts itself every 1000 ms whether or not showing is true, so the loop keeps running until
	 * onPause or onDestroy removes it; only the redraw depends on showing.
	 */
	final Runnable repaintRunnable = new Runnable() {
		@Override
		public void run() {
			
			if (showing) {
				Log.d(TAG, "update gridview");
				repaintGridView();
			}
			TimerFragment.this.handler.postDelayed(this, 1000); //Rerun this code after 1000 milliseconds
		}				
	}; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "onCreate");

		View v = inflater.inflate(R.layout.timerfragment, container, false);
		
		if (Tools.isDeviceInTheLandscapeMode(getActivity()) | Tools.isTablet(getActivity())) {
			Log.d(TAG, "is Landscape: "+Tools.isDeviceInTheLandscapeMode(getActivity()));
		} 
		Log.d(TAG, "hier");
		gridView = (DraggableGridView) v.findViewById(R.id.gridviewFrag);
		gridView.setOnRearrangeListener(new OnRearrangeListener() {
				
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
					Log.d(TAG, "oldindex: " +oldIndex+ " new: "+newIndex);
					AlarmStorage.getInstance().moveAlarm(getActivity(),oldIndex, newIndex);
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.d(TAG, "klick on: "+pos);
	
				// The edit mode flag is read from preferences on every tap, so a toggle by the
				// edit button takes effect at once.
				if (DefaultPreferences.getEditState(getActivity().getApplicationContext())) {	
					showContextMenu(pos, TimerFragment.this, (DSOTimerActivity)getActivity());
				}
				else
					startStopTimer(pos);
					
				
			}
	
		});
	
		for (AlarmData alarm : AlarmStorage.getInstance().getAlarms()) {
			DSOIconView icon = new DSOIconView(getActivity().getApplicationContext());
			icon.setAlarmData(alarm);
			gridView.addView(icon);
		}
		if (Tools.isTablet(getActivity())) {
			DraggableGridView.setScaleDP(130);
		}
		DraggableGridView.setScaleDP(150);
		
		initEditButton(v);
		initAddButton(v);
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach called");
		super.onAttach(activity);
	}
	
	private void showContextMenu(int position, TimerFragment fragment, DSOTimerActivity con) {
		contextMenu = ContextMenu.showItemContextMenu(position,fragment, con );
	}
	

	/**
	 * Appends an icon after the existing ones and redraws; only the view changes here, and storage
	 * is not touched.
	 */
	public void addToView(DSOIconView iconView) {
		getGridView().addView(iconView);
		repaintGridView();
	}
	
	private void initEditButton(View v) {
		final Button editButton = (Button) v.findViewById(R.id.editViewButton);
		// The button's icon shows the current mode: the edit icon while edit mode is on, the view
		// icon otherwise.
		if (DefaultPreferences.getEditState(getActivity().getApplicationContext())) 
			editButton.setBackgroundResource(android.R.drawable.ic_menu_edit);
		else 
			editButton.setBackgroundResource(android.R.drawable.ic_menu_view);
		editButton.setOnClickListener(new View.OnClickListener() {

		@Override
			public void onClick(View v) {
				// Flips the stored edit state, then reads it back to pick the icon and toast.
				DefaultPreferences.setEditState(getActivity(), !DefaultPreferences.getEditState(getActivity()));
				if (DefaultPreferences.getEditState(getActivity())) {
					editButton.setBackgroundResource(android.R.drawable.ic_menu_edit);
					Toast.makeText(getActivity(), R.string.messageEditModeOn, Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getActivity(), R.string.messageEditModeOff, Toast.LENGTH_SHORT).show();
					editButton.setBackgroundResource(android.R.drawable.ic_menu_view);
				}
				
			}
		});
	}

	private void initAddButton(View v) {
		Button addButton = (Button) v.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View view) {
				// The returned dialog is kept so onStop can dismiss it.
				addItemMenu = AddItemMenu.createAddItemMenu((DSOTimerActivity) getActivity(), TimerFragment.this);
				
			}
		});
	}
	
	/**
	 * Drops every icon and recreates one per stored alarm, so the grid reflects storage after
	 * entries change or an alarm is reset.
	 */
	public void rebuildGridView(Context con) {
		
			getGridView().removeAllViews();
			for (AlarmData alarm : AlarmStorage.getInstance().getAlarms()) {
				DSOIconView v = new DSOIconView(con);
				v.setAlarmData(alarm);
				getGridView().addView(v);
				
			}
			repaintGridView();
		
	}
	
	
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		if (addItemMenu!=null) {
			addItemMenu.dismiss();
			addItemMenu = null;
		}
		if (contextMenu!=null) {
			contextMenu.dismiss();
			contextMenu = null;
		}
	}

	public DraggableGridView getGridView() {
		return this.gridView;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
}

	public void stopAlarm(AlarmData alarm, Context con) {
		Log.d(TAG, "activity: "+con);
		AlarmManager alarmManager = (AlarmManager) con.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Log.d(TAG, "alarmManager: "+alarmManager);
		// AlarmManager.cancel removes only alarms whose PendingIntent matches the one passed, so
		// the event built here has to match the one used when scheduling.
		alarmManager.cancel(Tools.createAlarmEvent(con, alarm));
		Log.d(TAG, "cancel alarm for "+alarm.toString());
		// Reset and save happen before the rebuild, which then creates fresh icons from storage.
		alarm.reset();
		AlarmStorage.getInstance().saveCurrentData(con);
		
		rebuildGridView(con);
	}

	public void startStopTimer(int position) {
		Log.d(TAG,"Klick auf "+position);
		// The position must be a valid index into the alarm list; isRunning decides whether the
		// tap stops or starts it.
		if (AlarmStorage.getInstance().getAlarms().get(position).isRunning()) {
			stopAlarm(AlarmStorage.getInstance().getAlarms().get(position), getActivity());
		}
		else
			startAlarm(AlarmStorage.getInstance().getAlarms().get(position));

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		handler.removeCallbacks(repaintRunnable);
	}

	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onpause");
		handler.removeCallbacks(repaintRunnable);
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Posts the first repaint immediately; the runnable then reschedules itself, and onPause
		// removes it again.
		handler.post(repaintRunnable); //start refresh grid as fast as possible
	}
	
	public void repaintGridView() {
	    // Invalidating each child makes every icon redraw itself on the next frame without
	    // rebuilding the grid.
	    for(int i = 0; i < gridView.getChildCount(); ++i) {
	    	gridView.getChildAt(i).invalidate();
	    }		
	}

	private void startAlarm(AlarmData alarm) {
		alarm.setStartTime(System.currentTimeMillis());
		
		AlarmStorage.getInstance().saveCurrentData(getActivity());
		repaintGridView();
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so minutes past 59 roll into the hour: at 10:50 a
		// 30-minute duration sets MINUTE to 80, which becomes 11:20.
		calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + alarm.getDuration());
		Tools.setAlarm(getActivity(), alarm, calendar.getTimeInMillis());
		Log.d(TAG, "Alarm gestartet! "+alarm.toString());
		// The toast text is assembled from two string resources around the duration and the job's
		// name.
		Toast.makeText(getActivity(), getResources().getString(R.string.messageAlarmSetPart1)+" "+
				alarm.getDurationAsString()+" "+
				getResources().getString(R.string.messageAlarmSetPart2)+" "+
				alarm.getJob().getName(), Toast.LENGTH_SHORT).show();
	}
}
