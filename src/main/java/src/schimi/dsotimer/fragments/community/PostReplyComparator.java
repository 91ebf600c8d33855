/*
 * Compares posts by answer count alone, using PostRatingComparator's direction rule: ASCENDING
 * negates the Tools.compare result and DESCENDING keeps it; sortList uses ASCENDING for
 * MostPopular.
 */
package src.schimi.dsotimer.fragments.community;

import java.util.Comparator;

import src.schimi.dsotimer.Tools;
import src.schimi.dsotimer.data.community.Post;

public class PostReplyComparator implements Comparator<Post>
{
	private PostRatingComparator.SortDirection sortOrder;
	
	public PostReplyComparator(PostRatingComparator.SortDirection order)
	{
		sortOrder = order;
	}

	@Override
	public int compare(Post post1, Post post2)
	{
		return sortOrder.equals(PostRatingComparator.SortDirection.ASCENDING)?-Tools.compare(post1.getAnswers(),post2.getAnswers()):
			sortOrder.equals(PostRatingComparator.SortDirection.DESCENDING)?Tools.compare(post1.getAnswers(),post2.getAnswers()):0; 
	}

}
