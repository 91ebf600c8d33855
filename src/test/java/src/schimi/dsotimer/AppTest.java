package src.schimi.dsotimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.alarm.WakeIntentService;
import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import stubs.StubServer;

/**
 * Starts the stand-in server and the app as its launcher does; each test begins like a fresh
 * process (the app's static storage emptied).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected DSOTimerActivity act;
	protected ActivityController<DSOTimerActivity> screen;

	@Before
	public void freshProcess() throws Exception {
		StubServer.start();
		// Static state survives between tests in one JVM. Emptying the alarm list, closing the
		// feed database and dropping the static wake lock makes each test start as a new process
		// would.
		AlarmStorage.getInstance().getAlarms().clear();
		FeedStorage.closeDB();
		// The field is private, hence the reflection.
		Field lock = WakeIntentService.class.getDeclaredField("lockStatic");
		lock.setAccessible(true);
		lock.set(null, null);
	}

	/** Starts DSOTimerActivity, confirms the first-start sources dialog and lets the news load. */
	protected DSOTimerActivity startApp() throws InterruptedException {
		screen = Robolectric.buildActivity(DSOTimerActivity.class).setup();
		act = screen.get();
		AlertDialog sources = listDialog();
		if (sources != null) {
			sources.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle(1500);
		return act;
	}

	/** Lets the main looper run for the given time while the network threads work. */
	public static void idle(int millis) throws InterruptedException {
		// The real sleep lets the network threads answer, and the looper step then runs their
		// callbacks. Any remainder under 50 ms is dropped, e.g. 1520 gives 30 steps, and below 50
		// no step runs.
		for (int i = 0; i < millis / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Asks the stand-in server directly, as another user would. */
	protected static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	protected ViewPager pager() {
		return (ViewPager) act.findViewById(R.id.fragment_place);
	}

	@SuppressWarnings("unchecked")
	protected <T> T tab(int index) {
		return (T) ((FragmentPagerAdapter) pager().getAdapter()).getItem(index);
	}

	/** The showing dialog with a list, such as the first-start sources dialog, or null. */
	protected static AlertDialog listDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getListView is null for message dialogs, so only list dialogs match. Dismissed
			// dialogs are skipped.
			if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Presses a button of a dialog; the dialog hands the press on through the main looper. */
	protected static void press(AlertDialog dialog, int which) throws InterruptedException {
		dialog.getButton(which).performClick();
		// The click posts the listener to the main looper, so it runs only during this idle.
		idle(100);
	}

	protected static AlertDialog dialog() {
		// Only the most recent dialog; an earlier one still open is not returned.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
