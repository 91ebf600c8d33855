/*
 * Describes one feed source by name, URL and description, and carries the RSSFeed parsed for it.
 * getData reads that feed's items, so setFeed must be called first. getFeedForLocale returns
 * getURL unless a subclass overrides it.
 */
package src.schimi.dsotimer.data.rssfeed;

import android.content.Context;

import java.util.List;

public abstract class FeedType {

	public abstract String getName();
	
	public abstract String getURL(Context con);
	
	public abstract String getDefaultHomeURL();
	
	// kurze beschreibung
	public abstract String getDescription();
	
	public String getCallbackName() {
		return "callback" + this.getShortName();
	}

	public abstract String getShortName();
	
	// gibt den link für feed locale zurück,.. normalfall wäre die gleiche url
	public String getFeedForLocale(Context con) {
		return this.getURL(con);
	};
	
	public List<RSSItem> getData() {
		return this.rssFeed.getAllItems();
	}
	
	
	protected RSSFeed rssFeed;

	public void setFeed(RSSFeed rssFeed) {
		this.rssFeed = rssFeed;
	}
	
	public RSSFeed getFeed() {
		return rssFeed;
	}


}
