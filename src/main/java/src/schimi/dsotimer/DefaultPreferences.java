/*
 * Settings screen plus static accessors for the app's default shared preferences. The screen loads
 * its entries from an XML resource and keeps the ringtone entry enabled only while the play-sound
 * box is checked. On any preference change it applies the stored language to the default locale
 * and to the base context's resources. The static methods read and write fixed keys with fixed
 * defaults, so other classes can use them without opening this screen.
 */
package src.schimi.dsotimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class DefaultPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 

        // The home/up button is handled in onOptionsItemSelected by finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.defaultsettingsprefs);

        // Registered here and unregistered in onDestroy, so the listener lives exactly as long as
        // this activity.
        prefs.registerOnSharedPreferenceChangeListener(this);
        CheckBoxPreference ringTonePref = (CheckBoxPreference) findPreference("playsound");
        // This listener fires before the new value is saved, so it uses the new value o rather
        // than isChecked; returning true lets the change be stored.
        ringTonePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference p, Object o) {
                if(o instanceof Boolean){
                    boolean b = (Boolean)o;
                    changeRingToneSelectionEnabledState(b);
                }
                return true;
            }
        });
        // The return value is discarded; the call only logs the current ringtone setting.
        getRingTone(getApplicationContext());
        // Syncs the ringtone entry with the saved checkbox on first display; onResume repeats
        // this.
        updateEnabledState();
    }

    private void updateEnabledState(){
        // findPreference returns null for a key that is missing from the XML, which would make
        // this throw.
        findPreference("ringtone").setEnabled(
                ((CheckBoxPreference)findPreference("playsound")).isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEnabledState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void changeRingToneSelectionEnabledState(boolean enabled){
        findPreference("ringtone").setEnabled(enabled);
    }



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }


	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    	// Runs for every key change, not only "language"; without a stored language the current
    	// default locale's language is used.
    	String lang = prefs.getString("language", Locale.getDefault().getLanguage());
    	
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the chosen locale when it is applied to the base
        // context's resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(
        		config, getBaseContext().getResources().getDisplayMetrics());
    	Log.d("ASDASD", "lang: " + lang);
		
	}
	

	
	public static void setEditState(Context context, boolean editable){
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putBoolean(DSOTimerActivity.editStateKey, editable);
	        // commit writes synchronously; its success result is ignored here.
	        editor.commit();

	}
	public static boolean getEditState(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so editing is enabled until it is set otherwise.
        return prefs.getBoolean(DSOTimerActivity.editStateKey, true);

	}

    public static boolean isRebootReminder(Context context){
        // The reboot reminder defaults to off, while vibrate and sound below default to on.
        return getBoolean(context, "rebootReminder", false);
    }

	public static boolean isVibrateOn(Context context){
        return getBoolean(context, "vibrate", true);

	}
	public static boolean isSoundOn(Context context){
        return getBoolean(context, "playsound", true);
	}
	
	public static String getRingTone(Context context){
        // Without a stored choice, the system default notification sound URI is returned.
        String v = getString(context, "ringtone", "content://settings/system/notification_sound");
        Log.d("DefaultPrefs", "ringtone: " + v);
		return v;
	}


    /**
     * Both helpers read the default SharedPreferences, the same store the screen's entries are
     * saved in.
     */
    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, defaultValue);

    }
    public static boolean getBoolean(Context context, String key, boolean defaultValue){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defaultValue);

    }
}
