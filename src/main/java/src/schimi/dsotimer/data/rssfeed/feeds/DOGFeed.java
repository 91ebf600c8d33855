/*
 * Describes one fixed RSS feed source through constant strings: a lookup name, a short label, a
 * description, the feed address and a default home page.
 */
package src.schimi.dsotimer.data.rssfeed.feeds;

import android.content.Context;

import src.schimi.dsotimer.data.rssfeed.FeedType;

public class DOGFeed extends FeedType
{

	@Override
	public String getName()
	{
		return "DOGFeed";
	}

	/**
	 * The address is a constant, so the Context argument is ignored.
	 */
	@Override
	public String getURL(Context context)
	{
		return "https://www.facebook.com/feeds/page.php?format=rss20&id=129112437188917";
	}

	@Override
	public String getShortName()
	{
		return "DOG";
	}

	@Override
	public String getDescription()
	{
		return "Deine-Online Games Feed";
	}

	@Override
	public String getDefaultHomeURL()
	{
		return "http://deine-online-games.de/die-siedler-online/";
	}

}
