/*
 * Robolectric tests drive the timer tab through its real screens, using the activity, dialog and
 * idle helpers that AppTest provides. Timers are added through the add dialog and started or
 * stopped by taps on the draggable grid. Other timers are changed through the edit-mode menu and
 * the edit dialog, or reordered by dragging. Most tests then check three things: the tiles, the
 * copy saved to storage (reloaded through stored()), and the alarms recorded by Robolectric's
 * AlarmManager shadow. Alarm firing, boot rebooking and the pure AlarmData rules on durations and
 * time strings are checked at the end.
 */
package src.schimi.dsotimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.animoto.android.views.DraggableGridView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.JobSubType;
import src.schimi.dsotimer.data.alarm.DSOTimerAlarmService;
import src.schimi.dsotimer.data.type.Buff;
import src.schimi.dsotimer.data.type.Geologe;
import src.schimi.dsotimer.data.type.Vorkommen;
import src.schimi.dsotimer.fragments.TimerFragment;

public class TimerJobsTest extends AppTest {

	private TimerFragment timers() {
		// The return type picks the generic result of tab(), so the pager's first page comes back
		// as a TimerFragment.
		return tab(0);
	}

	private DraggableGridView grid() {
		return timers().getGridView();
	}

	/** Picks a type in the add dialog: 0 explorer, 1 geologist, 2 general, 3 mine, 4 buff. */
	private void add(int type) throws InterruptedException {
		act.findViewById(R.id.addButton).performClick();
		ListView list = dialog().getListView();
		// Exactly five types must be offered, or the indices listed in the javadoc above would no
		// longer match.
		assertEquals(5, list.getAdapter().getCount());
		// Builds a fresh row view with no view to reuse, only to check its icon. Index 0 of
		// getCompoundDrawables() is the left drawable.
		TextView row = (TextView) list.getAdapter().getView(type, null, list);
		assertNotNull(row.getCompoundDrawables()[0]);
		shadowOf(dialog()).clickOnItem(type);
		// Waits for the new tile and the save to finish before the caller looks at either.
		idle(200);
	}

	private void touch(int action, float x, float y) {
		// Down time and event time are both the current uptime, and meta state is 0. The event is
		// sent straight to the grid, with no window hit testing.
		long now = SystemClock.uptimeMillis();
		grid().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap(int index) throws InterruptedException {
		View tile = grid().getChildAt(index);
		// Presses 5 px inside the tile's top-left corner, so the point lies in that tile's own
		// cell. Down and up are sent with no wait between them, so the grid sees a tap, not the
		// long press that the drag test uses.
		touch(MotionEvent.ACTION_DOWN, tile.getLeft() + 5, tile.getTop() + 5);
		touch(MotionEvent.ACTION_UP, tile.getLeft() + 5, tile.getTop() + 5);
		idle(100);
	}

	private void setEditMode(boolean on) throws InterruptedException {
		// The button toggles the mode, so it is clicked only when the stored state differs from
		// the one wanted. Clicking it unconditionally would turn a mode that is already right back
		// off.
		if (DefaultPreferences.getEditState(act) != on) {
			act.findViewById(R.id.editViewButton).performClick();
		}
		idle(100);
	}

	/** What alarms.data holds, read back the way a new start reads it. */
	private List<AlarmData> stored() throws Exception {
		AlarmStorage.getInstance().reloadData(act);
		return AlarmStorage.getInstance().getAlarms();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	private ShadowAlarmManager alarms() {
		// The shadow records every alarm set on the app's AlarmManager, so tests can read type and
		// trigger time.
		return shadowOf(alarmManager());
	}

	@Test
	public void addShowsTileAndStoresTimer() throws Exception {
		startApp();
		add(1);
		add(4);
		assertEquals(2, grid().getChildCount());
		List<AlarmData> stored = stored();
		assertEquals(2, stored.size());
		// Stored order follows add order: the geologist (type 1) comes first, then the buff (type
		// 4).
		assertTrue(stored.get(0).getJob() instanceof Geologe);
		assertTrue(stored.get(1).getJob() instanceof Buff);
	}

	@Test
	public void tapStartsAndStopsTimer() throws Exception {
		startApp();
		add(1);
		// With edit mode off, a tap starts or stops the timer instead of opening the tile menu.
		setEditMode(false);
		tap(0);
		AlarmData alarm = AlarmStorage.getInstance().getAlarms().get(0);
		assertTrue(alarm.isRunning());
		// Checks both the in-memory object and the saved copy, so a start that was never written
		// to storage fails here.
		assertTrue(stored().get(0).isRunning());
		assertEquals(1, alarms().getScheduledAlarms().size());
		long end = alarms().getNextScheduledAlarm().triggerAtTime;
		// The scheduled trigger may differ from getEndTime() by up to 61000 ms either way.
		assertTrue(Math.abs(end - alarm.getEndTime()) < 61000);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(alarm.getDurationAsString()));
		assertFalse(alarm.getTimeToEnd().isEmpty());

		// A second tap on the same tile stops the timer, and its alarm must be gone from the
		// shadow.
		tap(0);
		assertFalse(stored().get(0).isRunning());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void editModeTogglesAndContextMenuRemoves() throws Exception {
		startApp();
		add(0);
		add(2);
		setEditMode(false);
		// Edit mode was forced off first, so this single click must turn it on and show the
		// matching toast.
		act.findViewById(R.id.editViewButton).performClick();
		assertTrue(DefaultPreferences.getEditState(act));
		assertEquals(act.getString(R.string.messageEditModeOn), ShadowToast.getTextOfLatestToast());
		tap(0);
		// The menu of a tile in edit mode must list these four entries in this order. Position 2,
		// removal, is clicked below.
		String[] items = { act.getString(R.string.startTimer), act.getString(R.string.editTimer),
				act.getString(R.string.removeTimer), act.getString(R.string.cancel) };
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], dialog().getListView().getAdapter().getItem(i));
		}
		// Removes tile 0, the explorer, so only the general timer must remain on screen and in
		// storage.
		shadowOf(dialog()).clickOnItem(2);
		assertEquals(1, grid().getChildCount());
		assertEquals(1, stored().size());
		assertEquals(act.getString(R.string.typeGeneral), stored().get(0).getJob().getName());
	}

	private EditSettingsDialog openEditDialog(int index) throws InterruptedException {
		setEditMode(true);
		tap(index);
		// Position 1 of the tile menu is the edit entry. The dialog is then found by its fragment
		// tag; the cast fails if a fragment of another class holds that tag.
		shadowOf(dialog()).clickOnItem(1);
		idle(200);
		return (EditSettingsDialog) act.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
	}

	@Test
	public void editDialogStoresTypeTimeAndSpecial() throws Exception {
		startApp();
		add(1);
		EditSettingsDialog edit = openEditDialog(0);
		View v = edit.getView();
		((Spinner) v.findViewById(R.id.typeSpinner)).setSelection(5);
		idle(100);
		((CheckBox) v.findViewById(R.id.specialCheckBox)).setChecked(true);
		((Spinner) v.findViewById(R.id.hourSpinner)).setSelection(2);
		((Spinner) v.findViewById(R.id.minuteSpinner)).setSelection(30);
		v.findViewById(R.id.okButton).performClick();
		idle(100);
		AlarmData alarm = stored().get(0);
		assertEquals(JobSubType.Gold, alarm.getJob().getSubType());
		assertTrue(alarm.getJob().isSpecial());
		// With special on, the raw duration field is 300 while getDuration() gives 150. This is
		// the same halving durationRules shows, where 5 turns into 2.
		assertEquals(300, alarm.duration);
		assertEquals(150, alarm.getDuration());

		add(4);
		v = openEditDialog(1).getView();
		// The name row must be visible for a buff, and its text is saved as the buff's target
		// name.
		assertEquals(View.VISIBLE, v.findViewById(R.id.nameRow).getVisibility());
		((EditText) v.findViewById(R.id.nameValue)).setText("Kupfermine");
		v.findViewById(R.id.okButton).performClick();
		idle(100);
		assertEquals("Kupfermine", ((Buff) stored().get(1).getJob()).getBuffTargetName());
	}

	@Test
	public void editDialogComputesMineDurationAndRefusesBadProductionTime() throws Exception {
		startApp();
		add(3);
		EditSettingsDialog edit = openEditDialog(0);
		View v = edit.getView();
		EditText prod = (EditText) v.findViewById(R.id.productionTimeTextField);
		prod.setText("");
		// An empty production time confirmed from the keyboard must be refused with the error
		// toast, not saved.
		prod.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(act.getString(R.string.messageErrorProductionTime), ShadowToast.getTextOfLatestToast());
		prod.setText("2:00");
		((EditText) v.findViewById(R.id.seekBarValue)).setText("100");
		((Spinner) v.findViewById(R.id.levelSpinner)).setSelection(1);
		v.findViewById(R.id.okButton).performClick();
		idle(100);
		Vorkommen mine = (Vorkommen) stored().get(0).getJob();
		assertEquals(120, mine.getProductionTimeInSeconds());
		assertEquals(100, mine.getAnzahl());
		assertEquals(2, mine.getLevel());
		// 120 s per unit, 100 units, level 2: 6000 s, 100 minutes
		assertEquals(100, stored().get(0).getDuration());

		v = openEditDialog(0).getView();
		((EditText) v.findViewById(R.id.productionTimeTextField)).setText("zwei:null");
		v.findViewById(R.id.okButton).performClick();
		idle(100);
		mine = (Vorkommen) stored().get(0).getJob();
		assertEquals(120, mine.getProductionTimeInSeconds());
		assertEquals(100, mine.getAnzahl());
	}

	@Test
	public void dragReordersAndStoresOrder() throws Exception {
		startApp();
		add(0);
		add(1);
		View first = grid().getChildAt(0);
		View second = grid().getChildAt(1);
		touch(MotionEvent.ACTION_DOWN, first.getLeft() + 5, first.getTop() + 5);
		// The wait before the move must be long enough for the grid to turn the press into a drag.
		// tap() sends its release at once and so never drags.
		idle(800);
		touch(MotionEvent.ACTION_MOVE, second.getLeft() + 5, second.getTop() + 5);
		touch(MotionEvent.ACTION_UP, second.getLeft() + 5, second.getTop() + 5);
		// The first tile (the explorer) now sits at index 1, so storage must hold the geologist
		// first.
		assertEquals(first, grid().getChildAt(1));
		assertTrue(stored().get(0).getJob() instanceof Geologe);
	}

	@Test
	public void timersSurviveRestart() throws Exception {
		startApp();
		add(1);
		add(4);
		setEditMode(false);
		tap(1);
		// Emptying the in-memory list forces the second start to rebuild everything from storage.
		// The test then checks order, the running flag of the buff only, and the tiles.
		AlarmStorage.getInstance().getAlarms().clear();
		startApp();
		List<AlarmData> alarms = AlarmStorage.getInstance().getAlarms();
		assertEquals(2, alarms.size());
		assertFalse(alarms.get(0).isRunning());
		assertTrue(alarms.get(1).isRunning());
		assertEquals(2, grid().getChildCount());
	}

	private Notification fireAlarm() throws Exception {
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms().getNextScheduledAlarm();
		// Sends the PendingIntent of the next recorded alarm, as the alarm going off would.
		scheduled.operation.send();
		idle(100);
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DSOTimerAlarmService.class.getName(), service.getComponent().getClassName());
		// The service must be started with a wake lock held, and handling the intent must release
		// it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Robolectric runs the IntentService's work synchronously here, so the notification exists
		// once this returns.
		Robolectric.buildIntentService(DSOTimerAlarmService.class, service).create().handleIntent();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The alarm notification is looked up under id 123.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
	}

	@Test
	public void alarmShowsNotificationAsSettingsSay() throws Exception {
		startApp();
		add(1);
		setEditMode(false);
		tap(0);
		Notification note = fireAlarm();
		String title = act.getString(R.string.messageReturned1) + " " + act.getString(R.string.typeGeologist) + " "
				+ act.getString(R.string.messageReturned2);
		// The text is the two message parts with the job's type name between them, joined by
		// single spaces.
		assertEquals(title, note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// This URI is Android's default notification sound, used while the playsound setting is
		// on.
		assertEquals(Uri.parse("content://settings/system/notification_sound"), note.sound);
		assertNotNull(note.vibrate);

		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("playsound", false)
				.putBoolean("vibrate", false).commit();
		tap(0);
		// The two taps end with a new alarm scheduled, which the next fireAlarm() fires under the
		// new settings.
		tap(0);
		note = fireAlarm();
		assertNull(note.sound);
		assertNull(note.vibrate);
	}

	@Test
	public void rebootSetsRunningAlarmsAgainOrTheReminder() throws Exception {
		startApp();
		add(1);
		setEditMode(false);
		tap(0);
		long end = AlarmStorage.getInstance().getAlarms().get(0).getEndTime();
		Application app = RuntimeEnvironment.getApplication();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Cancels every alarm set so far, so only alarms set by the boot broadcast can match
			// below.
			alarmManager().cancel(a.operation);
		}
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		// After a boot, a running timer needs an RTC_WAKEUP alarm exactly at its end time, plus an
		// ELAPSED_REALTIME alarm at any time.
		assertTrue(hasAlarm(AlarmManager.RTC_WAKEUP, end));
		assertTrue(hasAlarm(AlarmManager.ELAPSED_REALTIME, 0, Long.MAX_VALUE));

		// Stops the timer, so the next boot has no running timer to rebook. With the
		// rebootReminder setting on, it must instead set an RTC_WAKEUP alarm one minute after the
		// broadcast.
		tap(0);
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("rebootReminder", true).commit();
		long before = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		// The window runs from one minute after the time taken before the broadcast to one minute
		// after now, which brackets the moment the receiver ran.
		assertTrue(hasAlarm(AlarmManager.RTC_WAKEUP, before + 60000, System.currentTimeMillis() + 60000));
	}

	private boolean hasAlarm(int type, long at) {
		// From and to are the same, so this overload matches one exact trigger time.
		return hasAlarm(type, at, at);
	}

	private boolean hasAlarm(int type, long from, long to) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			// Both ends of the range are inclusive.
			if (a.type == type && a.triggerAtTime >= from && a.triggerAtTime <= to) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void durationRules() {
		Geologe geologe = new Geologe("Geologe", false);
		AlarmData alarm = new AlarmData(geologe);
		alarm.setDuration(5);
		assertEquals(5, alarm.getDuration());
		geologe.setSpecial(true);
		// With special on, 5 minutes give 2, so the halving drops the remainder.
		assertEquals(2, alarm.getDuration());
		// The expected Kupfer default is 720 * 3 = 2160.
		assertEquals(720 * 3, JobSubType.Vorkommen_Kupfer.getDefaultDuration());
		assertEquals(0, JobSubType.Vorkommen_Kohle.getDefaultDuration() % 3500);
	}

	@Test
	public void timeStrings() {
		// 3725000 ms is 1 h 2 min 5 s, and the result "1h2m" drops the seconds when hours are
		// present. 125000 ms gives "2m5s", and 0 gives an empty string.
		assertEquals("1h2m", AlarmData.buildniceString(3725000));
		assertEquals("2m5s", AlarmData.buildniceString(125000));
		assertEquals("", AlarmData.buildniceString(0));
		// 90000000 ms is 25 hours, so getHours does not wrap at 24.
		assertEquals(25, AlarmData.getHours(90000000));
		assertArrayEquals(new int[] { 2, 5 }, new int[] { AlarmData.getMinutes(125000), AlarmData.getSeconds(125000) });
	}
}
