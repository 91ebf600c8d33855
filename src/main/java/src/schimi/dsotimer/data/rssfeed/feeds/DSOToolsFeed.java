/*
 * Describes another RSS feed source entirely through constant strings for its names, description,
 * feed address and default home page.
 */
package src.schimi.dsotimer.data.rssfeed.feeds;

import android.content.Context;

import src.schimi.dsotimer.data.rssfeed.FeedType;

public class DSOToolsFeed extends FeedType
{

	@Override
	public String getName()
	{
		return "DSO-Tools Feed";
	}

	/**
	 * The address is a constant, so the Context argument is ignored.
	 */
	@Override
	public String getURL(Context context)
	{
		return "http://www.facebook.com/feeds/page.php?format=rss20&id=100000000000001";
	}

	@Override
	public String getShortName()
	{
		return "DSOTools";
	}

	@Override
	public String getDescription()
	{
		return "DSO-Tools Feed";
	}

	@Override
	public String getDefaultHomeURL()
	{
		return "http://feed-home.example/";
	}

}
