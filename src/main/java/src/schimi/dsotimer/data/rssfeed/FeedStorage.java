/*
 * Caches RSS items in one SQLite table behind a single static database handle shared by all
 * callers. getDB opens the database lazily, and openDB creates the table and, if it holds no rows,
 * starts an initial download through AsyncFeedLoader. addItemToDB stores an item unless a row with
 * the same source, date and title exists, and getItemsFromDB reads items back newest first.
 * closeDB drops the handle so the next getDB call reopens it.
 */
package src.schimi.dsotimer.data.rssfeed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import src.schimi.dsotimer.data.MethodLogger;
import src.schimi.dsotimer.data.alarm.AsyncFeedLoader;

public class FeedStorage {
	
	private final static String TAG = "FeedStorage";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_RSS_SOURCE = "source";
	public static final String KEY_DATE = "date";
	public static final String KEY_LINK = "link";
	private static final String DATABASE_TABLE = "rssfeeds";
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "rssdata";
	/**
	 * Static, so every caller sees the same handle; null means closed and makes getDB call openDB.
	 */
	private static SQLiteDatabase db = null;
	
	static MethodLogger initLogger = new MethodLogger("db init");
	
	private List<String> selectedFeeds = new ArrayList<String>();
	
	/**
	 * db is assigned before initDB runs, so the getDB call inside initDB finds it set and does not
	 * call openDB again.
	 */
	public static void openDB(Context context) {
		Log.d(TAG, "openDB");
		initLogger.start();
		db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		initDB(context);
		
		// The emptiness check runs after initDB, so the count query always finds the table.
		if (FeedStorage.isDBEmpty(context)) {
			AsyncFeedLoader afl = new AsyncFeedLoader();
			afl.initialLoading(context);
			
		}
		initLogger.stop();
	}
	
	public static void clearDB(Context context)
	{
		Log.d(TAG, "clearDB");
		// Dropping removes the rows and the schema; initDB then recreates the table empty.
		getDB(context).execSQL("drop table rssfeeds;");
		initDB(context);
	}
	
	public static void closeDB()
	{
		Log.d(TAG, "closeDB");
		if (FeedStorage.db != null) {
			FeedStorage.db.close();
			FeedStorage.db = null;
		} else {
			Log.d(TAG, "db ist null, darum kein close...");
		}
	}
	
	public static SQLiteDatabase getDB(Context context)
	{
		
		if (db == null) {			
			Log.d(TAG, "db is null :/");
			FeedStorage.openDB(context);
		}
		return db;
	}
	
	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table and its rows untouched, so this can run
	 * on every open.
	 */
	public static void initDB(Context context) {
		Log.d(TAG, "init db");
		
		getDB(context).execSQL("CREATE TABLE IF NOT EXISTS " + 
						DATABASE_TABLE + 
						" (primary_key integer primary key autoincrement, " + 
						FeedStorage.KEY_TITLE + " varchar(255), " +
						FeedStorage.KEY_DESCRIPTION + " varchar(255), " +
						FeedStorage.KEY_LINK + " integer, " +
						FeedStorage.KEY_DATE + " long, " + 
						FeedStorage.KEY_RSS_SOURCE + " integer);"
			);
		
	}
	
	/**
	 * Returns true only when the count query succeeds with a count of zero; any count above zero
	 * gives false.
	 */
	public static boolean isDBEmpty (Context con) {
		
		int count = 0;
		Cursor cursor = null;
		try { 
			cursor = FeedStorage.getDB(con).rawQuery("select count(*) from "+DATABASE_TABLE + ";", null);
			cursor.moveToNext();
			
			Log.d(TAG, "db: cols " + cursor.getColumnNames().toString());
			
			count = cursor.getInt(0);
			
			if (count <= 0) {
				Log.d(TAG, "DB entries: " + count);
				cursor.close();
				return true;
			}
		} catch (SQLException sqle) {
			Log.e(TAG, "Fehler " + sqle.toString());
		}
		cursor.close();
		Log.d(TAG, "isDBEmpty DB entries: " + count);
		return false;
	}
	
	public static void removeAllEntriesByKey (Context context, String key) {
		// Deletes every row whose source column equals key, which is bound as a query parameter.
		String query = "delete from " + DATABASE_TABLE + " where " + KEY_RSS_SOURCE + " = ?";
		Cursor cursor = FeedStorage.getDB(context).rawQuery(query, new String[] {key});
		Log.d(TAG, "removed " + cursor.getCount()+ " entries with the key: " + key);
		cursor.close();
	}
	
	MethodLogger loadLogger = new MethodLogger("loadList");
	/**
	 * Sorts by the stored millisecond date, descending, so the newest item comes first. Columns
	 * are looked up by name, so their order in the table does not matter.
	 */
	public static List<RSSItem> getItemsFromDB(Context context) {
		
		List<RSSItem> items = new ArrayList<RSSItem>();
		
		//TODO: hier where fuer den key einfuegen bzw. keys...
		String query = "select * from "+DATABASE_TABLE+" order by "+KEY_DATE+" DESC";
		Cursor cursor = FeedStorage.getDB(context).rawQuery(query, null);		
		if (!(context instanceof Activity)) {
			Log.d(TAG, "context ist keine activity..mal sehen was passiert...");
		}
		Log.d(TAG, "DB entries hier: " + cursor.getCount());
		
		// colm's stehen dann in dieser ordnung: primary_key, KEY_TITLE, KEY_DESCRIPTION, KEY_LINK, KEY_DATE, KEY_RSS_SOURCE
		Log.d(TAG, "cols: " + Arrays.toString(cursor.getColumnNames()));
		
		while (cursor.moveToNext()) {
			
			long date = cursor.getLong(cursor.getColumnIndex(KEY_DATE));
			String desc = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
			String link = cursor.getString(cursor.getColumnIndex(KEY_LINK));
			String rsssource = cursor.getString(cursor.getColumnIndex(KEY_RSS_SOURCE));
			String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
			
			RSSItem item = new RSSItem();
			item.setKey(rsssource);
			item.setDescription(desc);
			// The date column holds milliseconds since the epoch, as written by addItemToDB from
			// getPubDate().getTime().
			item.setPubDate(new Date(date));
			item.setLink(link);
			item.setTitle(title);
			
			items.add(item);
			
		}
		
		cursor.close();
		
		return items;
	}
	
	public static void addItemToDB (Context con, RSSItem item) {
		
		// The duplicate check compares only source key, publication time and title, so an item
		// that differs only in description or link is not stored again.
		if (dbcontainsEntry(con, item) == false) {
			
			ContentValues values = new ContentValues();
			values.put(KEY_DATE, item.getPubDate().getTime());
			values.put(KEY_DESCRIPTION, item.getDescription());
			values.put(KEY_LINK, item.getLink());
			values.put(KEY_RSS_SOURCE, item.getKey());
			values.put(KEY_TITLE, item.getTitle());
			
			// insert returns -1 when the row could not be written; the item is then only logged.
			if (FeedStorage.getDB(con).insert(DATABASE_TABLE, null, values) == -1) {
				Log.d(TAG, "Fehler beim adden zu der DB!!! " + item.toString());
			} else {				
				Log.d(TAG, "added row to db: " + item.toString());
			}
					
		} else {
			Log.d(TAG,"eintrag in db schon vorhanden: " + item.toString());
		}
	}
	
	// TODO: checkt ob eintrag in der db vorhanden ist., gibt true zurueck wenn der eintrag SCHON in der db 1x drinne ist
	public static boolean dbcontainsEntry(Context con, RSSItem item) {
		
		int count = 0;
		String query = "";
		Log.d(TAG, "checking item: "+item.debug());
		try {
			// The date is bound as its decimal string, so a pubDate of 1000 ms is passed as
			// "1000".
			query = "select count(*) from "+DATABASE_TABLE+" where "+KEY_RSS_SOURCE+" = ? AND "+KEY_DATE+" =  ? AND "+KEY_TITLE+" =  ?";
			Log.d(TAG, "query: " + query);
			Cursor cursor = FeedStorage.getDB(con).rawQuery(query, 
											new String[] {item.getKey(), item.getPubDate().getTime()+"", item.getTitle()}
									  );
			
			cursor.moveToNext();
			count = cursor.getInt(0);
			
			cursor.close();
			
		} catch (CursorIndexOutOfBoundsException ce) {
			Log.d(TAG, "fehler " + ce.getMessage());
		} catch (SQLException sqle) {
			Log.d(TAG, "fehler " + sqle.getMessage());
		}
		Log.d(TAG, "check db contains entry return count: "+count+" contains?"+(count >= 1));
		// One or more matches count as present.
		return (count >= 1);
	}
}
