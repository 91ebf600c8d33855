/*
 * Orders RSS items newest first by comparing y's publication date with x's, which reverses the
 * natural date order.
 */
package src.schimi.dsotimer.data;

import java.util.Comparator;

import src.schimi.dsotimer.data.rssfeed.RSSItem;

public class RSSItemComparator implements Comparator<RSSItem>  {

	// neueste zuerst
	@Override
	public int compare(RSSItem x, RSSItem y) {
	   return y.getPubDate().compareTo(x.getPubDate());
	}

}
