/*
 * Describes an RSS feed source whose page id is read from app resources, while its other
 * properties are constant strings.
 */
package src.schimi.dsotimer.data.rssfeed.feeds;

import android.content.Context;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.rssfeed.FeedType;

public class DSOFeed extends FeedType
{

	@Override
	public String getName()
	{
		return "DSOFeed";
	}

	/**
	 * The feed address is built by appending an app string resource to a fixed query prefix, so
	 * the Context must be able to resolve R.string.facebookFeedID.
	 */
	@Override
	public String getURL(Context con)
	{
		return "https://www.facebook.com/feeds/page.php?format=rss20&id=" + con.getResources().getString(R.string.facebookFeedID);
	}

	@Override
	public String getShortName()
	{
		return "DSO";
	}

	@Override
	public String getDescription()
	{
		return "Bluebyte DSO-Facebook Feed";
	}

	@Override
	public String getDefaultHomeURL()
	{
		return "http://www.diesiedleronline.de/de/startseite";

	}

}
