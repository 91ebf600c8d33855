/*
 * Compares posts by good votes alone: ASCENDING negates the Tools.compare result and DESCENDING
 * returns it unchanged, so the two give opposite orders; sortList uses them for TopRated and
 * HallOfShame.
 */
package src.schimi.dsotimer.fragments.community;

import java.util.Comparator;

import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.community.Post;

public class PostRatingComparator implements Comparator<Post>
{
	private SortDirection sortOrder;

	public PostRatingComparator(SortDirection order)
	{
		sortOrder = order;
	}

	public enum SortDirection
	{
		ASCENDING,DESCENDING
	};

	@Override
	public int compare(Post post1, Post post2)
	{
		return sortOrder.equals(SortDirection.ASCENDING)?-Tools.compare(post1.getGoodvotes(),post2.getGoodvotes()):
			sortOrder.equals(SortDirection.DESCENDING)?Tools.compare(post1.getGoodvotes(),post2.getGoodvotes()):0; 
	}

}
