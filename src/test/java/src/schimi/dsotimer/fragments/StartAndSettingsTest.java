/*
 * Robolectric tests cover the activity's start: ACRA crash reporting, the five titled pager tabs
 * and which fragment counts as showing. Others reopen a community thread after the activity is
 * recreated, and open the settings screen that matches the current tab. DefaultPreferences is
 * started alone to check the ringtone and language settings, and the info tab must show the change
 * log.
 */
package src.schimi.dsotimer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;

import src.schimi.dsotimer.AppTest;
import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.DefaultPreferences;
import src.schimi.dsotimer.NewsPreferences;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.fragments.community.CommunityListViewAdapter;

public class StartAndSettingsTest extends AppTest {

	@Test
	public void appStartsWithCrashReportingAndFiveTitledTabs() throws Exception {
		startApp();
		// ACRA must already have installed its ErrorReporter as the default handler for uncaught
		// exceptions once the app has started.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
		assertTrue(ACRA.getErrorReporter() != null);
		String[] titles = { "Timer", "News", "Vouchers", "Community", "Info" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager().getAdapter().getPageTitle(i));
		}
		TimerFragment timer = tab(0);
		NewsFragment news = tab(1);
		// The showing flag must follow the visible page: switching to tab 1 sets it on the news
		// fragment and clears it on the timer fragment.
		assertTrue(timer.showing);
		pager().setCurrentItem(1);
		idle(100);
		assertTrue(news.showing);
		assertFalse(timer.showing);
	}

	@Test
	public void recreatedScreenStillOpensACommunityThread() throws Exception {
		startApp();
		// recreate() replaces the activity, so act must point to the new instance before the
		// thread is opened.
		act = screen.recreate().get();
		idle(500);
		act.showCommunityFragment("2026-12-01 09:15:00");
		idle(1000);
		CommunityListViewAdapter posts = (CommunityListViewAdapter) ((ListView) act.findViewById(R.id.communitypostslist)).getAdapter();
		// The adapter must be in single-thread mode, not the main list, and hold the two posts of
		// that thread.
		assertFalse(posts.isMainView);
		assertEquals(2, posts.getPosts().size());
	}

	@Test
	public void settingsItemOpensTheSettingsOfTheTab() throws Exception {
		startApp();
		shadowOf(act).clickMenuItem(DSOTimerActivity.SETTINGS_ID);
		// The settings item opens DefaultPreferences on tab 0 and NewsPreferences on tab 1.
		assertEquals(DefaultPreferences.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		pager().setCurrentItem(1);
		idle(100);
		shadowOf(act).clickMenuItem(DSOTimerActivity.SETTINGS_ID);
		assertEquals(NewsPreferences.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void generalSettingsRingtoneFollowsSoundAndLanguageAppliesAtOnce() {
		DefaultPreferences prefs = Robolectric.setupActivity(DefaultPreferences.class);
		Preference sound = prefs.findPreference("playsound");
		assertTrue(prefs.findPreference("ringtone").isEnabled());
		// Calls the change listener directly with false, as a click would; the listener must then
		// disable the ringtone setting.
		sound.getOnPreferenceChangeListener().onPreferenceChange(sound, false);
		assertFalse(prefs.findPreference("ringtone").isEnabled());
		// A changed language must take effect on the open screen's resources at once, with no
		// restart.
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString("language", "de").commit();
		assertEquals("Gutscheine", prefs.getResources().getString(R.string.tabNameVoucher));
		PreferenceManager.getDefaultSharedPreferences(prefs).edit().putString("language", "en").commit();
		assertEquals("Vouchers", prefs.getResources().getString(R.string.tabNameVoucher));
	}

	@Test
	public void infoTabShowsTheChangeLog() throws Exception {
		startApp();
		pager().setCurrentItem(4);
		idle(100);
		ViewGroup frame = (ViewGroup) this.<ChangeLogFragment>tab(4).getView();
		// The change log sits in a TextView, the first child of a ScrollView, which is the first
		// child of the fragment's root view.
		TextView log = (TextView) ((ScrollView) frame.getChildAt(0)).getChildAt(0);
		assertEquals(act.getString(R.string.changelog), log.getText().toString());
	}
}
