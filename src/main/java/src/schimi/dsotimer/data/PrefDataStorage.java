/*
 * Persists a list of objects as XStream XML under one key in the app's default SharedPreferences
 * and reads it back. saveCurrentDataAsPreferences turns the list into XML with listToString and
 * commits it. preferencesfileToList reads that string and turns it back into a list with
 * stringToList, or returns a new empty list when the key is absent. dataExistsInPreferences counts
 * a missing key, "[]" and the XML of an empty list as no data, so after wipePreferencesData it
 * returns false.
 */
package src.schimi.dsotimer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.thoughtworks.xstream.XStream;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import src.schimi.dsotimer.data.rssfeed.FeedType;

public class PrefDataStorage  {
	
	private MethodLogger saveLogger = new MethodLogger("saveLogger");
	private static final String TAG = "PrefDataStorage";
	private String key;
	private Type type;
	private XStream xstream;



	public PrefDataStorage(String key,Type type) {
		this.key = key;
		this.type=type;
		xstream = new XStream();
		
		
	}
	
	
	public boolean dataExistsInPreferences(Context act) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		
		// The literal "null" marks a missing key, so a stored value equal to that text also counts
		// as missing.
		String test = prefs.getString(this.key, "null");
		
		Log.d(TAG, "data "+test);
		 	   
		// "[]" and the XML that listToString writes for an empty list are treated as empty.
		return !test.equals("null") && !test.equals("[]") && !test.equals(listToString(new ArrayList()));
		
	}

	
	
	
	public void saveCurrentDataAsPreferences(Context act,List data) {
		saveLogger.start();
		Log.d(TAG, "save Data");

		// A null list leaves whatever is already stored under the key unchanged.
		if (data==null)
		{
			Log.e(TAG, "leider ist die liste null...darum speichere ich nix");
			
		}
		else
		{
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
		      SharedPreferences.Editor editor = prefs.edit();
		      editor.putString(key, listToString(data));
		      // commit writes synchronously and returns only after the preferences are on disk.
		      editor.commit();
		saveLogger.stop();	
			
		}
		
		
	}
	
	protected  String listToString(List list)
	{

		return xstream.toXML(list);
	}
	
	protected List stringToList(String text)
	{
		
		// The cast assumes the stored XML holds a list; the element type is not checked at
		// runtime.
		List<FeedType> test= (ArrayList<FeedType>) xstream.fromXML(text);
		Log.d(TAG, "stringToList: "+test.size());
		return test;
		
	}
	
	
	protected List preferencesfileToList(Context con) {
	    SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(con);

		String test = prefs.getString(this.key, "null");
		Log.d(TAG, "pref: " + prefs.getString(this.key, "nix"));

		List list;
		if (!test.equals("null")) {

			list = stringToList(prefs.getString(this.key, "null"));
		} else {
			Log.d(TAG, "fuck leere liste geladen");
			list = new ArrayList();
		}
		return list;
	}
	
	
	
	public void wipePreferencesData(Context act)
	{
		// Stores the XML of an empty list instead of removing the key, so dataExistsInPreferences
		// then returns false and preferencesfileToList returns an empty list.
		this.saveCurrentDataAsPreferences(act, new ArrayList());
		
	}

}
