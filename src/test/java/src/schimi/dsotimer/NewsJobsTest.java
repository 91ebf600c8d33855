/*
 * Checks the news tab, its background check and its settings against feed files that StubServer
 * serves from the directory named in the stubs.feeds system property. newDsoItem copies those
 * files to a temp directory, adds one newer item to one feed and points the property there, so
 * later fetches see that item; feedsBack restores the property after each test. Results are read
 * from the list adapter, FeedStorage's database, dialogs, toasts, started activities,
 * notifications and the alarm shadow.
 */
package src.schimi.dsotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import src.schimi.dsotimer.data.alarm.RSSAlarm;
import src.schimi.dsotimer.data.alarm.RSSAlarmService;
import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import src.schimi.dsotimer.data.rssfeed.RSSFeed;
import src.schimi.dsotimer.data.rssfeed.RSSItem;
import src.schimi.dsotimer.fragments.community.CommunityFragment;
import src.schimi.dsotimer.fragments.community.CommunityListViewAdapter;

public class NewsJobsTest extends AppTest {

	/**
	 * JUnit makes a new instance for each test, so this holds the property's value from before
	 * that test's newDsoItem.
	 */
	private final String feeds = System.getProperty("stubs.feeds", "stubs/feeds");

	@After
	public void feedsBack() {
		System.setProperty("stubs.feeds", feeds);
	}

	private ListView list() {
		return (ListView) act.findViewById(R.id.itemlist);
	}

	/**
	 * Keys of the stored items, used to see which sources are still kept.
	 */
	private List<String> storedKeys() {
		List<String> keys = new ArrayList<String>();
		for (RSSItem item : FeedStorage.getItemsFromDB(act)) {
			keys.add(item.getKey());
		}
		return keys;
	}

	/** A copy of the stand-in's feeds with one newer item in the DSO feed, served from now on. */
	private void newDsoItem(String title) throws Exception {
		File dir = Files.createTempDirectory("feeds").toFile();
		// Every file is copied because the property switches the whole directory, while only one
		// file is edited.
		for (File f : new File(feeds).listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File dso = new File(dir, "www.facebook.com-100000000000000.xml");
		// The new item goes in just before the channel's closing tag, so it joins that feed's
		// items. Its pubDate is newer than the stored items, so it should sort to the top.
		String xml = new String(Files.readAllBytes(dso.toPath()), "UTF-8").replace("</channel>", "<item><title>" + title
				+ "</title><description>Neu</description><pubDate>Sat, 12 Dec 2026 11:00:00 +0100</pubDate></item></channel>");
		Files.write(dso.toPath(), xml.getBytes("UTF-8"));
		System.setProperty("stubs.feeds", dir.getPath());
	}

	/**
	 * The sources dialog lists 4 sources, and news loads before it is confirmed, so DOG items are
	 * stored. Unticking item 2 and confirming clears that preference and the ask flag and deletes
	 * only that source's items. Later the next check is set as an ELAPSED_REALTIME alarm.
	 */
	@Test
	public void firstStartAsksForSourcesAndDropsUnticked() throws Exception {
		act = Robolectric.buildActivity(DSOTimerActivity.class).setup().get();
		AlertDialog sources = listDialog();
		assertEquals(4, sources.getListView().getCount());
		idle(1500);
		assertTrue(storedKeys().contains("DOG"));
		shadowOf(sources).clickOnItem(2);
		press(sources, DialogInterface.BUTTON_POSITIVE);
		assertFalse(NewsPreferences.getBoolean(act, NewsPreferences.KEY_DOG_NEWS, true));
		assertFalse(NewsPreferences.askForNewsSources(act));
		assertFalse(storedKeys().contains("DOG"));
		assertTrue(storedKeys().contains("DSO"));
		idle(5500);
		AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(am).getNextScheduledAlarm().type);
	}

	/**
	 * Five stored items appear, newest first. The source label shows the feed's short key, and
	 * tapping it names the feed in a toast. A reload shows a dialog while it loads, then adds only
	 * the one new item on top, for 6 in all.
	 */
	@Test
	public void listShowsStoredNewsAndReloadAddsOnlyNew() throws Exception {
		startApp();
		assertEquals(5, list().getAdapter().getCount());
		RSSItem newest = (RSSItem) list().getAdapter().getItem(0);
		assertEquals("Eventguide Winter", newest.getTitle());
		TextView source = (TextView) list().getAdapter().getView(0, null, list()).findViewById(R.id.rssSourceLabel);
		assertEquals("SV", source.getText().toString());
		source.performClick();
		assertEquals(act.getString(R.string.newsFeedInfo) + " Siedler-Vision.de Feed", ShadowToast.getTextOfLatestToast());

		newDsoItem("Winterevent gestartet");
		act.findViewById(R.id.reloadButton).performClick();
		assertTrue(dialog().isShowing());
		idle(1500);
		assertEquals(6, list().getAdapter().getCount());
		assertEquals("Winterevent gestartet", ((RSSItem) list().getAdapter().getItem(0)).getTitle());
	}

	/**
	 * Clearing after yes empties both the adapter and the database.
	 */
	@Test
	public void clearEmptiesStoredNewsAfterYes() throws Exception {
		startApp();
		act.findViewById(R.id.clearButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, FeedStorage.getItemsFromDB(act).size());
	}

	private AlertDialog details(String title) throws InterruptedException {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			if (((RSSItem) list().getAdapter().getItem(i)).getTitle().equals(title)) {
				list().performItemClick(null, i, i);
			}
		}
		idle(500);
		return dialog();
	}

	/**
	 * Returns the data URI of the activity that the positive button started.
	 */
	private String opened(AlertDialog details) throws InterruptedException {
		press(details, DialogInterface.BUTTON_POSITIVE);
		return shadowOf(act).getNextStartedActivity().getDataString();
	}

	/**
	 * An item with a URL in its description opens that URL, and one without opens the feed's home
	 * page. Once another user has made a main post named like the news item, the neutral button
	 * offers to view comments and jumps to tab 3 on that post, whose id is the one addPost
	 * returned.
	 */
	@Test
	public void detailsOpenTheUrlOrTheFeedsHomePageAndOfferComments() throws Exception {
		startApp();
		AlertDialog details = details("Wartungsarbeiten am Donnerstag");
		assertEquals("https://forum.example/wartung", opened(details));
		assertEquals(act.getString(R.string.comment), details.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		assertEquals("http://siedler-vision.de/", opened(details("Eventguide Winter")));

		String id = get("http://community.example/dsotimer/addPost.php?title=Eventguide+Winter&text=Wer+macht+mit&parent_id=null");
		details = details("Eventguide Winter");
		assertEquals(act.getString(R.string.viewComments), details.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		press(details, DialogInterface.BUTTON_NEUTRAL);
		idle(500);
		assertEquals(3, pager().getCurrentItem());
		CommunityFragment community = tab(3);
		CommunityListViewAdapter posts = (CommunityListViewAdapter) ((ListView) community.getView()
				.findViewById(R.id.communitypostslist)).getAdapter();
		assertEquals(id, posts.getFirstPost().getId());

		pager().setCurrentItem(1);
		list().performItemClick(null, 0, 0);
		// Pausing and stopping the activity, as when the app leaves the screen, must close an open
		// details dialog.
		screen.pause().stop();
		idle(500);
		assertFalse(dialog().isShowing());
	}

	/**
	 * RSSAlarm takes a wake lock and starts RSSAlarmService. The wait loop allows up to 100 rounds
	 * of 100 ms and ends when the lock is released, which marks the end of the check. Then the new
	 * item is stored, notification 1234 shows its title, and a next check is set.
	 */
	@Test
	public void backgroundCheckStoresNewItemsNotifiesNewestAndSetsNextCheck() throws Exception {
		startApp();
		newDsoItem("Winterevent gestartet");
		Application app = RuntimeEnvironment.getApplication();
		new RSSAlarm().onReceive(app, new Intent());
		Intent service = shadowOf(app).getNextStartedService();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// as on a device, the service works on its own thread
		Robolectric.buildService(RSSAlarmService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 100 && ShadowPowerManager.getLatestWakeLock().isHeld(); i++) {
			idle(100);
		}
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(6, FeedStorage.getItemsFromDB(act).size());
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1234);
		assertEquals("Winterevent gestartet", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// 2 × 60 × 60 × 1000 = 7,200,000 ms, the 2-hour interval that the settings test shows as
		// the default. The 1000 ms tolerance covers the time since the alarm was set.
		long next = SystemClock.elapsedRealtime() + 2 * 60 * 60 * 1000;
		boolean found = false;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			found |= a.type == AlarmManager.ELAPSED_REALTIME && Math.abs(a.triggerAtTime - next) < 1000;
		}
		assertTrue(found);
	}

	/**
	 * Turning off checkForNews disables the five dependent preferences, and turning it back on
	 * enables them. Turning off sound disables the ringtone. A new interval updates the summary;
	 * an empty one is refused (the listener returns false) and leaves the summary as it was.
	 */
	@Test
	public void newsSettingsFollowTheNewsCheck() {
		NewsPreferences prefs = Robolectric.setupActivity(NewsPreferences.class);
		EditTextPreference interval = (EditTextPreference) prefs.findPreference("checkNewsInterval");
		String hours = prefs.getString(R.string.preferencesNewsIntervalSummary);
		assertEquals("2 " + hours, interval.getSummary().toString());
		assertEquals(prefs.getString(R.string.subscribed) + " DSO-News;DSO-Tools;DOG;Siedler-Vision",
				prefs.findPreference("newsliste").getSummary().toString());
		CheckBoxPreference check = (CheckBoxPreference) prefs.findPreference("checkForNews");
		check.getOnPreferenceChangeListener().onPreferenceChange(check, false);
		for (String key : new String[] { "checkNewsInterval", "newsliste", "playsoundNews", "ringtoneNews", "vibrateNews" }) {
			assertFalse(key, prefs.findPreference(key).isEnabled());
		}
		check.getOnPreferenceChangeListener().onPreferenceChange(check, true);
		assertTrue(prefs.findPreference("ringtoneNews").isEnabled());
		Preference sound = prefs.findPreference("playsoundNews");
		sound.getOnPreferenceChangeListener().onPreferenceChange(sound, false);
		assertFalse(prefs.findPreference("ringtoneNews").isEnabled());
		interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "5");
		assertEquals("5 " + hours, interval.getSummary().toString());
		assertFalse(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, ""));
		assertEquals("5 " + hours, interval.getSummary().toString());
	}

	@Test
	public void rssRules() {
		RSSItem item = new RSSItem();
		// A text that is not a date gives the epoch, 0, instead of an exception.
		assertEquals(1797062400000L, item.getDateFromString("Sat, 12 Dec 2026 09:00:00 +0100").getTime());
		assertEquals(0, item.getDateFromString("gestern").getTime());
		// The items with empty titles are dropped, so three items give a feed of 1. The &amp;
		// entity is decoded, and the first of the two URLs is found.
		String rss = "<rss><channel><title>T</title><item><title></title></item><item><title></title></item>"
				+ "<item><title>Tipps &amp; Tricks</title><description>siehe http://a.example/x und https://b.example</description></item></channel></rss>";
		RSSFeed feed = RSSFeed.createFeed(rss);
		assertEquals(1, feed.getItemCount());
		assertEquals("Tipps & Tricks", feed.getItem(0).getTitle());
		assertEquals("http://a.example/x", feed.getItem(0).findURLInDescription());
		// Well-formed HTML gives a feed with no items, while text that is not XML gives null.
		assertEquals(0, RSSFeed.createFeed("<html><body>kein feed</body></html>").getItemCount());
		assertNull(RSSFeed.createFeed("kein xml"));
	}
}
