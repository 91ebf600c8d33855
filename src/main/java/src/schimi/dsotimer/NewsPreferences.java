/*
 * Preference screen for the news ticker, plus static accessors that the rest of the app uses to
 * read and write the same default SharedPreferences. onCreate loads the XML screen and attaches
 * change listeners that enable or disable dependent entries through the updatePreferencesEnabled
 * overloads. It also fills the interval and subscription summaries. The subscription entry opens a
 * NewsSourcesDialog whose OK hook refreshes that summary, and onStop dismisses any open dialog.
 * While the activity exists it listens to every shared-preference change (registered in onCreate,
 * removed in onDestroy) and reapplies the stored language each time.
 */
package src.schimi.dsotimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class NewsPreferences extends SherlockPreferenceActivity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{
	public final static String TAG="NewsPreferences";
	// SharedPrefs
	public final static String KEY_DSO_NEWS="dsonews";
	public final static String KEY_TOOLS_NEWS= "toolsnews";
	public final static String KEY_DOG_NEWS="dognews";
	public final static String KEY_SV_NEWS="svnews";
	public final static String KEY_ASK_FOR_NEWS_SOURCES = "askForNews";
	/**
	 * Held only so onStop can dismiss an open sources dialog; null when none is showing.
	 */
	private AlertDialog newsSourcesDialog  = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This is the same default store that the static helpers below read, so changes made on
		// this screen are what the rest of the app sees.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		addPreferencesFromResource(R.xml.newssettingsprefs);
		// Registered after the XML screen is loaded. From then on onSharedPreferenceChanged fires
		// for every key, not only the language, until onDestroy unregisters it.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Preference newsListe = findPreference("newsliste");
		newsListe.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showNewsSourcesSelection();
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs after the dialog opens.
				return false;
			}
		});


		CheckBoxPreference active = (CheckBoxPreference)findPreference("checkForNews");
		active.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A change listener runs before the new value is stored, so newValue is passed on
				// rather than isChecked(), which still holds the old state.
				if(newValue instanceof Boolean)
				{
					boolean b = (Boolean)newValue;
					Preference p = findPreference("checkNewsInterval");
					p.setEnabled(b);
					Preference newsListe = findPreference("newsliste");
					newsListe.setEnabled(b);
					Preference vibrate =  findPreference("vibrateNews");
					vibrate.setEnabled(b);
					Preference ringtone =  findPreference("ringtoneNews");
					ringtone.setEnabled(b);
					Preference playsound=  findPreference("playsoundNews");
					playsound.setEnabled(b);
					// Repeats these updates and then settles the ringtone against the sound box.
					// With news turned on but sound unchecked, the ringtone enabled just above is
					// disabled again here.
					updatePreferencesEnabledByNews(b);
				}
				// Returning true lets the new value be saved.
				return true;
			}
		});

		final EditTextPreference intervalPref = (EditTextPreference)findPreference("checkNewsInterval");
		intervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(newValue instanceof String)
				{
					// Empty or non-numeric text is refused and not stored. Text already saved
					// as "" or "0" is read as 2 by getInt.
					try {
						int hours = Integer.parseInt(newValue.toString());
						// For example, typing 6 sets the summary to 6 followed by the interval
						// text before the value is saved.
						updateIntervalPrefText(intervalPref, hours);
					} catch (NumberFormatException e) {
						return false;
					}
				}
				return true;
			}
		});
		// Runs once at creation so the summary shows the stored interval before any edit. It throws
		// if the stored text is not a number.
		updateIntervalPrefText(intervalPref, Integer.parseInt(intervalPref.getText()));

		// Sound toggle. Like the news toggle, it passes the pending newValue because isChecked()
		// still holds the old state.
		CheckBoxPreference ringTonePref = (CheckBoxPreference)findPreference("playsoundNews");
		ringTonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if(newValue instanceof Boolean)
				{
					boolean b = (Boolean)newValue;
					updatePreferencesEnabled(b);
				}
				return true;
			}
		});
		// Initial enabled states come from the stored checkbox values, and then the subscription
		// summary is filled.
		updatePreferencesEnabled(((CheckBoxPreference)findPreference("playsoundNews")).isChecked());
		updateNewsListeSummary();

	}
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Tapping the up arrow, enabled in onCreate, ends this screen.
		case android.R.id.home:
			finish();
			handled = true;
			break;
		default:
			handled =  super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	public void showNewsSourcesSelection()
	{
		// The anonymous subclass supplies the OK hook. NewsSourcesDialog calls it after purging
		// unsubscribed feeds, so the summary reflects the new selection.
		NewsSourcesDialog dialog = new NewsSourcesDialog()
		{
			@Override
			void handleOkClick()
			{
				updateNewsListeSummary();
				Toast.makeText(NewsPreferences.this.getApplicationContext(), "Jetzt noch manuell updaten :)", Toast.LENGTH_SHORT).show();
			}
		};


		// Kept so that onStop can dismiss it.
		newsSourcesDialog = dialog.show(this);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		// Dismisses a dialog that is still showing when the activity stops, then clears the field
		// so a later onStop does nothing.
		if(newsSourcesDialog!= null)
		{
			newsSourcesDialog.dismiss();
			newsSourcesDialog=null;
		}
	}
	/**
	 * update description
	 */
	private void updateNewsListeSummary()
	{
		// The summary is the subscribed label, a space, then the list from getSelectedNewsSources.
		// For example, with only DOG and Siedler-Vision subscribed it reads as the label followed
		// by DOG;Siedler-Vision.
		Preference newsListe = findPreference("newsliste");
		newsListe.setSummary(getResources().getString(R.string.subscribed)+" "+this.getSelectedNewsSources());
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d(TAG, "resume news prefs");
		// Re-derives enabled states from the stored checkboxes each time the screen comes back to
		// the front.
		updatePreferencesEnabled();

	}

	/**
	 * The order is an index contract: NewsSourcesDialog fills its checkboxes and maps click
	 * indexes 0 to 3 to the DSO, Tools, DOG and SV keys in this order. A new array is built on
	 * each call.
	 */
	public static String[] getNewsSources()
	{
		String [] sources = new String[]
				{
				"Original DSO News", "DSO-Tools", "Deine-Online-Games.de", "Siedler-Vision.de"
				};
		return sources;
	}
	public String getSelectedNewsSources()
	{
		// Joins the labels of subscribed feeds with ';', adding the separator only once some text
		// exists. Unset keys count as subscribed. For example, DSO off and the rest on gives
		// DSO-Tools;DOG;Siedler-Vision, while all off gives an empty string.
		String txt="";
		if(getBoolean(getApplicationContext(), KEY_DSO_NEWS, true))
		{
			txt+="DSO-News";
		}
		if(getBoolean(getApplicationContext(), KEY_TOOLS_NEWS, true))
		{
			if(!txt.equals(""))txt+=";";
			txt += "DSO-Tools";
		}
		if(getBoolean(getApplicationContext(), KEY_DOG_NEWS, true))
		{
			if(!txt.equals(""))txt+=";";
			txt+="DOG";
		}
		if(getBoolean(getApplicationContext(), KEY_SV_NEWS, true))
		{
			if(!txt.equals(""))txt+=";";
			txt+="Siedler-Vision";
		}
		return txt;
	}
	/**
	 * Reads both states from the checkboxes, which hold stored values; used when no change is
	 * pending.
	 */
	private void updatePreferencesEnabled()
	{
		updatePreferencesEnabled(
				((CheckBoxPreference)findPreference("checkForNews")).isChecked(),
				((CheckBoxPreference)findPreference("playsoundNews")).isChecked()
				);
	}

	/**
	 * Used by the sound listener: the sound state is the pending value, and the news state is read
	 * from its checkbox.
	 */
	private void updatePreferencesEnabled(boolean alarmsound) {
		updatePreferencesEnabled(
				((CheckBoxPreference)findPreference("checkForNews")).isChecked(),
				alarmsound
				);		
	}
	/**
	 * Used by the news listener: the news state is the pending value, and the sound state comes
	 * from its checkbox.
	 */
	private void updatePreferencesEnabledByNews(boolean checknews)
	{
		updatePreferencesEnabled(
				checknews,
				((CheckBoxPreference)findPreference("playsoundNews")).isChecked()
				);				
	}
	/**
	 * Every news-dependent entry follows newstickerActive. The ringtone is enabled only when both
	 * flags are true; the later checks disable it in the other three cases, so (true,false),
	 * (false,true) and (false,false) all end disabled.
	 */
	private void updatePreferencesEnabled(boolean newstickerActive, boolean alarmsound) {
		Log.d(TAG, "updatedependencies");
		
		findPreference("checkNewsInterval").setEnabled(newstickerActive);
		findPreference("newsliste").setEnabled(newstickerActive);
		findPreference("playsoundNews").setEnabled(newstickerActive);
		// The sound settings entry may be absent from the loaded screen, so it is looked up before
		// use.
		if(findPreference("newssoundsettings")!=null)
		{
			findPreference("newssoundsettings").setEnabled(newstickerActive);
		}

		findPreference("vibrateNews").setEnabled(newstickerActive);

		if(alarmsound && newstickerActive)
		{
			findPreference("ringtoneNews").setEnabled(true);
		}
		if(!alarmsound)	
		{
			findPreference("ringtoneNews").setEnabled(false);
		}
		if(!newstickerActive)	
		{
			findPreference("ringtoneNews").setEnabled(false);
		}
	}	

	private void updateIntervalPrefText(EditTextPreference pref, int hours)
	{
		// For example, hours 2 gives "2 " followed by the interval summary string.
		pref.setSummary(hours+" "+ getResources().getString(R.string.preferencesNewsIntervalSummary));
	}


		@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Uses the stored language code or, if none is stored, the language of the current default
		// locale.
		String lang = sharedPreferences.getString("language",
				Locale.getDefault().getLanguage());

		Locale locale = new Locale(lang);
		// Changes the process-wide default locale and the base context's resource configuration,
		// so strings fetched from these resources afterwards use that language.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
		.getResources()
		.updateConfiguration(
				config,
				getBaseContext().getResources()
				.getDisplayMetrics());
		Log.d("ASDASD", "lang: " + lang);

	}
	public static void setEditState(final Context context, boolean editable)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(DSOTimerActivity.editStateKey, editable);
		// commit() writes synchronously, so a getEditState call right after sees the new value;
		// getEditState defaults to true when nothing is stored.
		editor.commit();
	}
	public static boolean getEditState(final Context context)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mSharedPreferences.getBoolean(DSOTimerActivity.editStateKey, true);
	}
	public static boolean isCheckForNews(Context applicationContext)
	{
		return NewsPreferences.getBoolean(applicationContext, "checkForNews", true);
	}
	public static boolean askForNewsSources(Context applicationContext)
	{
		return NewsPreferences.getBoolean(applicationContext, KEY_ASK_FOR_NEWS_SOURCES, true);
	}
	public static void setAskForNewsSources(Context applicationContext, boolean b)
	{
		NewsPreferences.setBoolean(applicationContext, KEY_ASK_FOR_NEWS_SOURCES, b);
	}

	public static int getNewsInterval(Context context)
	{
		// The interval is in hours and is read through getInt, so an unset, empty or "0" value
		// yields 2.
		return NewsPreferences.getInt(context, "checkNewsInterval", 2);
	}
	public static boolean isVibrateOn(Context context)
	{
		return NewsPreferences.getBoolean(context, "vibrateNews", true);
	}
	public static boolean isSoundOn(Context applicationContext)
	{
		return NewsPreferences.getBoolean(applicationContext, "playsoundNews", true);
	}

	public static String getRingTone(Context context) {
		// Falls back to the system notification sound URI when no ringtone has been picked.
		return NewsPreferences.getString(context, "ringtoneNews", "content://settings/system/notification_sound");
	}
	public static String getLastNewsTimeStamp(Context context)
	{
		// Returns an empty string when no news time has been recorded.
		return NewsPreferences.getString(context, "lastNews", "");
	}

	public static int getInt(Context context, String key, int defaultValue)
	{
		// stored as a string by the EditTextPreference; empty or 0 falls back to 2
		String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "2");
		// Any other non-numeric text makes parseInt throw NumberFormatException. For example, "6"
		// gives 6, and an unset key reads as "2" and gives 2.
		return value.equals("")|value.equals("0")?2:Integer.parseInt(value);
	}

	public static String getString(Context context, String key,
			String defaultValue) {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mSharedPreferences.getString(key,defaultValue);
	}
	public static void setBoolean(Context context, String key, boolean value)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mSharedPreferences.edit();
		edit.putBoolean(key, value);
		// commit() is synchronous, so a read right afterwards sees the new value; this is what the
		// NewsSourcesDialog OK handler relies on after checkbox taps.
		edit.commit();
		Log.d(TAG, "key: "+key+" new value: "+value);
	}
	public static boolean getBoolean(Context context, String key, boolean defaultValue)
	{
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return mSharedPreferences.getBoolean(key, defaultValue);
	}
}
