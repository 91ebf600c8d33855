/*
 * Describes a site's own RSS feed source with constant strings for its names, description, feed
 * address and default home page.
 */
package src.schimi.dsotimer.data.rssfeed.feeds;

import android.content.Context;

import src.schimi.dsotimer.data.rssfeed.FeedType;

public class SiedlerVisionFeed extends FeedType
{

	@Override
	public String getName()
	{
		return "Siedler-Vision";
	}

	/**
	 * The address is fixed, so the Context argument is ignored here.
	 */
	@Override
	public String getURL(Context context)
	{
		return "http://siedler-vision.de/feed/";
	}

	@Override
	public String getShortName()
	{
		return "SV";
	}

	@Override
	public String getDescription()
	{
		return "Siedler-Vision.de Feed";
	}

	@Override
	public String getDefaultHomeURL()
	{
		return "http://siedler-vision.de/";
	}

}
