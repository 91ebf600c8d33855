/*
 * Holds the app's single list of AlarmData and keeps it stored as gzip-compressed XStream XML in
 * the app-private file alarms.data. init must run with a Context before the list is used: it
 * writes the file if it is missing, then loads it, and wipes everything back to an empty list if
 * loading throws. Each add, remove or move changes the in-memory list first and then rewrites the
 * whole file through saveCurrentData. getAlarms hands out the live list, so changes made through
 * it are only stored at the next save.
 */
package src.schimi.dsotimer.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.thoughtworks.xstream.XStream;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class AlarmStorage {
	private static AlarmStorage instance;
	private String filenameAlarms = "alarms.data";
	private List<AlarmData> data = new ArrayList<AlarmData>();
	private static final String TAG = "AlarmStorage";
	private static String enc = "UTF-8";

	MethodLogger loadLogger = new MethodLogger("loadAlarms");
	MethodLogger fileToListLogger = new MethodLogger("alarmfileToList");

	private AlarmStorage() {
		xstream = new XStream();
		// When reading XML back, XStream's type checks must permit the app's own classes; the **
		// pattern also covers subpackages such as data.type.
		xstream.allowTypesByWildcard(new String[] { "src.schimi.dsotimer.**" });
	}

	/**
	 * On a first start the empty list is saved, so reloadData always finds a file to open. A file
	 * that cannot be unzipped or parsed ends in wipeData, which replaces it with an empty list and
	 * shows a toast.
	 */
	public void init(Context con) {
		if (!dataExist(con)) {
			saveCurrentData(con);
		}

		try {
			reloadData(con);
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			Log.d(TAG, "fehler, loesche daten");
			Toast.makeText(con, "Schade, musste wieder alle Einstellungen loeschen :/", Toast.LENGTH_SHORT)
					.show();
			wipeData(con);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, "fehler, loesche daten");
			Toast.makeText(con, "Schade, musste wieder alle Einstellungen loeschen :/", Toast.LENGTH_SHORT)
					.show();
			wipeData(con);
		}
	}

	/**
	 * loescht alle daten und setzt liste wieder auf 0
	 * 
	 * @param act
	 */
	public void wipeData(Context act) {
		data = new ArrayList<AlarmData>();
		saveCurrentData(act);
	}

	public static AlarmStorage getInstance() {
		AlarmStorage result = instance;
		if (result == null) {
			synchronized (AlarmStorage.class) {
				result = instance;
				if (result == null) {
					// The instance is created lazily on first use; the second null check inside
					// the lock stops two callers from each creating one.
					instance = result = new AlarmStorage();
				}
			}
		}
		return result;
	}

	private XStream xstream;

	/*** methoden **/

	public void moveAlarm(Activity act, int oldIndex, int newIndex) {
		// newIndex counts positions after the removal, for example [A,B,C] with oldIndex 0 and
		// newIndex 2 gives [B,C,A]; an index out of range throws before anything is saved.
		AlarmData alarm = data.get(oldIndex);
		data.remove(oldIndex);
		data.add(newIndex, alarm);

		saveCurrentData(act);
	}

	public void debug() {
		for (AlarmData alarm : data) {
			Log.d(TAG, alarm.toString());
		}
	}

	public List<AlarmData> getAlarms() {
		return data;
	}

	public void addAlarm(Context act, AlarmData alarm) {
		data.add(alarm);
		saveCurrentData(act);
	}

	public void removeAlarm(Context act, AlarmData alarm) {
		// AlarmData does not override equals, so only that exact object is removed, and only its
		// first occurrence.
		data.remove(alarm);
		saveCurrentData(act);
	}

	public boolean dataExist(Context act) {
		boolean exist = false;
		String[] files = act.fileList();
		if (files == null | files.length == 0) {
			exist = false;
		} else {
			exist = false;
			if (filesContainsFile(files, filenameAlarms)) {
				exist = true;
			}
			Log.d(TAG, "data exists " + exist);
		}

		return exist;
	}

	private boolean filesContainsFile(String[] files, String filename) {
		boolean contains = false;

		for (String string : files) {
			if (string.equals(filename)) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	public void saveCurrentData(Context act) {
		Log.d(TAG, "save Data");

		if (data == null) {
			Log.e(TAG, "leider ist die liste null...darum speichere ich nix");
		} else {
			try (FileOutputStream fos = act.openFileOutput(filenameAlarms,
						Context.MODE_PRIVATE)) {
				GZIPOutputStream gzipOut = new GZIPOutputStream(fos);
				PrintWriter xmlOut = new PrintWriter(new OutputStreamWriter(
						gzipOut, enc), true);
				xmlOut.println("<?xml version=\"1.0\" encoding=\"" + enc
						+ "\"?>");
				// The whole list is rewritten on every change; an IOException, also one that the
				// writer only flags, is printed, leaving memory and file possibly out of step.
				xstream.toXML(data, xmlOut);

				xmlOut.close();
				if (xmlOut.checkError()) {
					throw new IOException("writing " + filenameAlarms + " failed");
				}
				gzipOut.close();
				Log.d(TAG, "saved " + data.size());

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void reloadData(Context act) throws IOException {
		loadLogger.start();

		// The list object is replaced rather than refilled, so a list fetched earlier through
		// getAlarms no longer reflects the stored data.
		data = fileToList(act, filenameAlarms);
		Log.d(TAG, "loaded: " + data.size());
		loadLogger.stop();
	}

	private List<AlarmData> fileToList(Context con, String filename) throws IOException {
		fileToListLogger.start();
		try (FileInputStream fis = con.openFileInput(filename)) {
			GZIPInputStream gzipIn = new GZIPInputStream(fis);
			// The cast checks only that the result is a List; the element types are not checked
			// here.
			@SuppressWarnings("unchecked")
			List<AlarmData> objects = (List<AlarmData>) xstream.fromXML(gzipIn);
			gzipIn.close();
			fileToListLogger.stop();
			return objects;
		}
	}

}
