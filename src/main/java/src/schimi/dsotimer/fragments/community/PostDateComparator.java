/*
 * Orders posts by the timestamp in their ids, parsed with the adapter's shared formatter, newest
 * first; a pair where either id fails to parse counts as equal.
 */
package src.schimi.dsotimer.fragments.community;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

import src.schimi.dsotimer.data.community.Post;

public class PostDateComparator implements Comparator<Post> {

	@Override
	public int compare(Post post1, Post post2) {
		return sortAsc(post1,post2);
	}

	private int sortAsc(Post post1, Post post2) {
		int i = 0;
		try
		{
			Date a = CommunityListViewAdapter.formatter.parse(post1.getId());
			Date b = CommunityListViewAdapter.formatter.parse(post2.getId());
			// Negating compareTo puts later dates first: 10:00 against 09:00 gives 1, negated to
			// -1.
			i = -a.compareTo(b);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return i;
	}
	private int sortDesc(Post post1, Post post2) {
		int i = 0;
		try
		{
			Date a = CommunityListViewAdapter.formatter.parse(post1.getId());
			Date b = CommunityListViewAdapter.formatter.parse(post2.getId());
			i = a.compareTo(b);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return i;
	}

}
