package src.schimi.dsotimer.data.rssfeed;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One news entry; key is the short name of the feed it came from.
 */
public class RSSItem {

	private static final String TAG = "RSSItem";
	/**
	 * The match stops at whitespace, quotes and angle brackets, so a URL inside an HTML attribute
	 * ends before its closing quote.
	 */
	private static final Pattern URL = Pattern.compile("https?://[^\\s\"'<>]+");

	private String key;
	/**
	 * Empty rather than null, so toString and title comparisons work before a title is set.
	 */
	private String title = "";
	private String description;
	private String link;
	private String category;
	/**
	 * Items without a date keep the epoch, so they sort last and are found again when stored.
	 */
	private Date pubDate = new Date(0);

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * Reads an RSS pubDate such as "Sat, 12 Dec 2026 10:00:00 +0100"; text that is no such date
	 * gives the epoch.
	 */
	public Date getDateFromString(String date) {
		try {
			// Locale.ENGLISH because RSS day and month names are English, and a device set to
			// another language would otherwise fail to parse them. trim drops whitespace around
			// the element text.
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(date.trim());
		} catch (ParseException e) {
			Log.d(TAG, "kein datum: " + date);
			return new Date(0);
		}
	}

	public String getNiceDate() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(pubDate);
	}

	/**
	 * The first http or https URL in the description, or null.
	 */
	public String findURLInDescription() {
		if (description == null) {
			return null;
		}
		Matcher m = URL.matcher(description);
		// find rather than matches, because the URL may sit anywhere in the text. Only the first
		// match is returned.
		return m.find() ? m.group() : null;
	}

	public String debug() {
		return "key: " + key + " title: " + title + " date: " + pubDate + " link: " + link + " category: " + category;
	}

	@Override
	public String toString() {
		return key + ": " + title + " (" + getNiceDate() + ")";
	}
}
