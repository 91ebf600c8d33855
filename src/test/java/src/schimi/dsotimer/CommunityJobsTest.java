/*
 * Drives the voucher tab and the community tab of the running app through their views. Each result
 * is checked both on screen and on the server, which get queries directly. Helpers take the
 * community fragment at pager index 3 and read the posts of its list adapter. open clicks a row by
 * its title; write fills in an add-post dialog found by its fragment tag and confirms it. Each
 * step that starts network work is followed by idle, so the answers reach the main looper before
 * the asserts. The last two tests check Post parsing and the comparators without any UI.
 */
package src.schimi.dsotimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.androidquery.callback.AjaxStatus;

import src.schimi.dsotimer.data.community.Post;
import src.schimi.dsotimer.data.rssfeed.RSSItem;
import src.schimi.dsotimer.fragments.community.AddPostDialogFragment;
import src.schimi.dsotimer.fragments.community.CommunityFragment;
import src.schimi.dsotimer.fragments.community.CommunityListViewAdapter;
import src.schimi.dsotimer.fragments.community.PostDateComparator;
import src.schimi.dsotimer.fragments.community.PostRatingComparator;
import src.schimi.dsotimer.fragments.community.PostReplyComparator;

public class CommunityJobsTest extends AppTest {

	/**
	 * Id of the thread these tests open by title. It is used as parent_id and as id in server
	 * queries, with its space turned into '+' for the URL.
	 */
	private static final String BUFF = "2026-12-01 09:15:00";

	private CommunityFragment community() {
		return tab(3);
	}

	private ListView list() {
		return (ListView) community().getView().findViewById(R.id.communitypostslist);
	}

	private CommunityListViewAdapter posts() {
		return (CommunityListViewAdapter) list().getAdapter();
	}

	/**
	 * Titles in adapter order, so the list asserts check order as well as content.
	 */
	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (Post p : posts().getPosts()) {
			titles.add(p.getTitle());
		}
		return titles;
	}

	/**
	 * The row is built straight from the adapter, so a click runs the listener the adapter
	 * attaches, whatever rows the ListView holds right now.
	 */
	private View row(int position) {
		return posts().getView(position, null, list());
	}

	/**
	 * indexOf gives -1 for an unknown title, so the title must be in the current list.
	 */
	private void open(String title) throws InterruptedException {
		row(titles().indexOf(title)).performClick();
		idle(500);
	}

	/**
	 * The thread's first element is the post itself, as the thread views in these tests also show.
	 */
	private JSONObject serverPost(String id) throws Exception {
		JSONArray thread = new JSONArray(get("http://community.example/dsotimer/listSubPosts.php?id=" + id.replace(" ", "+")));
		return thread.getJSONObject(0);
	}

	/**
	 * The first idle lets the dialog fragment appear before the tag lookup. A null title keeps
	 * whatever the dialog put in that field, such as the "Re: " title of a reply. The last idle
	 * covers the post request and the reload after it.
	 */
	private void write(String tag, String title, String text) throws InterruptedException {
		idle(100);
		DialogFragment dialog = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag(tag);
		if (title != null) {
			((EditText) dialog.getView().findViewById(R.id.titleLabel)).setText(title);
		}
		((EditText) dialog.getView().findViewById(R.id.textfield)).setText(text);
		dialog.getView().findViewById(R.id.okButton).performClick();
		idle(1500);
	}

	/**
	 * The first code shows 7 up votes, with a leading space. A yes to the vote dialog raises the
	 * server count to 8.
	 */
	@Test
	public void vouchersListCodesAndVoteAfterYes() throws Exception {
		startApp();
		pager().setCurrentItem(2);
		idle(300);
		ListView codes = (ListView) this.<Fragment>tab(2).getView().findViewById(R.id.gutscheinlist);
		assertEquals(2, codes.getAdapter().getCount());
		View row = codes.getAdapter().getView(0, null, codes);
		assertEquals("WINTER-2026-GOLD", ((TextView) row.findViewById(R.id.textLabel)).getText().toString());
		assertEquals(" 7", ((TextView) row.findViewById(R.id.upvotes)).getText().toString());
		row.findViewById(R.id.voteUpButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		idle(500);
		assertEquals(8, new JSONArray(get("http://dsotimer-server.example/dsotimer/get_codes.php")).getJSONObject(0).getInt("goodvotes"));
		// Leaving tab 2 and coming back calls onShow, which fetches the codes again; the row then
		// shows the new count.
		pager().setCurrentItem(0);
		pager().setCurrentItem(2);
		idle(500);
		row = codes.getAdapter().getView(0, null, codes);
		assertEquals(" 8", ((TextView) row.findViewById(R.id.upvotes)).getText().toString());
	}

	/**
	 * The "(1)" at the end of the row label is the reply count. Opening a post switches the
	 * adapter from the main list to the thread: the post first, then its replies.
	 */
	@Test
	public void mainListOpenThreadBackAndReload() throws Exception {
		startApp();
		assertEquals(Arrays.asList("Geologen-Tipps", "Welcher Buff fuer Kupfer?"), titles());
		assertTrue(((TextView) row(1).findViewById(R.id.textLabel)).getText().toString().endsWith("(1)"));
		open("Welcher Buff fuer Kupfer?");
		assertFalse(posts().isMainView);
		assertEquals(Arrays.asList("Welcher Buff fuer Kupfer?", "Re: Welcher Buff fuer Kupfer?"), titles());

		get("http://community.example/dsotimer/addPost.php?title=Re&text=Auch+Eisen&parent_id=" + BUFF.replace(" ", "+"));
		// The reply made by the direct server call above was not made in the app; only the reload
		// button brings it into the thread.
		community().getView().findViewById(R.id.reloadButton).performClick();
		idle(500);
		assertEquals(3, posts().getCount());
		assertEquals("Welcher Buff fuer Kupfer?", titles().get(0));

		// An HTML error page in place of JSON must leave the three loaded posts in place.
		posts().callback("http://community.example/dsotimer/listMainPosts.php", "<html>502</html>", new AjaxStatus(200, "OK"));
		assertEquals(3, posts().getPosts().size());
	}

	/**
	 * In a thread, the spacer label on the first row is visible and works as a back button. In the
	 * main list it is GONE.
	 */
	private void back() throws InterruptedException {
		View back = row(0).findViewById(R.id.spacerLabel);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		idle(500);
	}

	/**
	 * Going back from a reply's own thread returns to the parent thread, not to the main list.
	 */
	@Test
	public void goBackFromPostThreadAndReply() throws Exception {
		startApp();
		open("Geologen-Tipps");
		assertEquals(Arrays.asList("Geologen-Tipps"), titles());
		back();
		assertTrue(posts().isMainView);
		assertEquals(View.GONE, row(0).findViewById(R.id.spacerLabel).getVisibility());
		open("Welcher Buff fuer Kupfer?");
		back();
		assertTrue(posts().isMainView);
		assertEquals(2, posts().getCount());
		open("Welcher Buff fuer Kupfer?");
		open("Re: Welcher Buff fuer Kupfer?");
		assertEquals(Arrays.asList("Re: Welcher Buff fuer Kupfer?"), titles());
		back();
		assertEquals(Arrays.asList("Welcher Buff fuer Kupfer?", "Re: Welcher Buff fuer Kupfer?"), titles());
	}

	/**
	 * An empty title gives a toast and no server post, so the count stays at 2; a full post makes
	 * it 3. The reply dialog fills in "Re: " plus the thread title, and after the reply the server
	 * counts 2 answers: the one already there and the new one.
	 */
	@Test
	public void newPostNeedsTitleAndTextAndReplyGoesIntoThread() throws Exception {
		startApp();
		act.findViewById(R.id.addCommunityPostButton).performClick();
		write("fragment_add_com_post", "", "nur Text");
		assertEquals("no title or text", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new JSONArray(get("http://community.example/dsotimer/listMainPosts.php")).length());
		write("fragment_add_com_post", "Neue Frage", "Wo gibt es Titan?");
		assertEquals(3, new JSONArray(get("http://community.example/dsotimer/listMainPosts.php")).length());
		assertTrue(titles().contains("Neue Frage"));

		open("Welcher Buff fuer Kupfer?");
		act.findViewById(R.id.addCommunityPostButton).performClick();
		idle(100);
		DialogFragment reply = (DialogFragment) act.getSupportFragmentManager().findFragmentByTag("fragment_add_com_post");
		assertEquals("Re: Welcher Buff fuer Kupfer?",
				((EditText) reply.getView().findViewById(R.id.titleLabel)).getText().toString());
		write("fragment_add_com_post", null, "Danke!");
		assertEquals(3, posts().getCount());
		assertEquals(2, serverPost(BUFF).getInt("answers"));
	}

	private int mainPostsTitled(String title) throws Exception {
		int count = 0;
		JSONArray main = new JSONArray(get("http://community.example/dsotimer/listMainPosts.php"));
		for (int i = 0; i < main.length(); i++) {
			// "titel" is the key the server uses for a post title.
			count += main.getJSONObject(i).getString("titel").equals(title) ? 1 : 0;
		}
		return count;
	}

	private void openCommentDialog(String newsTitle) throws InterruptedException {
		ListView news = (ListView) act.findViewById(R.id.itemlist);
		for (int i = 0; i < news.getAdapter().getCount(); i++) {
			if (((RSSItem) news.getAdapter().getItem(i)).getTitle().equals(newsTitle)) {
				// performItemClick runs the list's item listener without a row view; each row
				// whose title matches is clicked.
				news.performItemClick(null, i, i);
			}
		}
		idle(500);
		// The neutral button reads "comment" only while no comment thread exists for that news
		// item; pressing it opens the comment dialog.
		assertEquals(act.getString(R.string.comment), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		press(dialog(), DialogInterface.BUTTON_NEUTRAL);
	}

	/**
	 * Commenting first creates a main post named like the news item and then adds the reply. The
	 * pager then moves to tab 3 and shows that thread.
	 */
	@Test
	public void commentOnNewsMakesTheNewsPostOnceAndOpensTheThread() throws Exception {
		startApp();
		openCommentDialog("Timer-Update");
		write("fragment_add_news_com_post", null, "Gut zu wissen");
		assertEquals(3, pager().getCurrentItem());
		assertEquals("Timer-Update", posts().getFirstPost().getTitle());
		assertEquals("Re: Timer-Update", posts().getPosts().get(1).getTitle());
		assertEquals(1, mainPostsTitled("Timer-Update"));

		// The server call below creates the news post after the comment dialog is open. Writing
		// must then reuse that post, so there is still one such post and its thread holds it and
		// the new reply.
		openCommentDialog("Eventguide Winter");
		get("http://community.example/dsotimer/addPost.php?title=Eventguide+Winter&text=Von+jemand+anderem&parent_id=null");
		write("fragment_add_news_com_post", null, "Ich auch");
		assertEquals(1, mainPostsTitled("Eventguide Winter"));
		assertEquals("Eventguide Winter", posts().getFirstPost().getTitle());
		assertEquals(2, posts().getCount());
	}

	@Test
	public void failedAnswersShowAnErrorAndKeepTheCommentDialog() throws Exception {
		startApp();
		openCommentDialog("Timer-Update");
		idle(100);
		AddPostDialogFragment dialog = (AddPostDialogFragment) act.getSupportFragmentManager().findFragmentByTag("fragment_add_news_com_post");
		String error = act.getString(R.string.error) + "?!";
		// Each callback gets a failed status directly. Each must show a toast starting with the
		// error text and "?!", create nothing and leave the dialog open.
		dialog.callbacknewspost("http://community.example/dsotimer/news_comment_exists.php", null, new AjaxStatus(-101, "network error"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(error));
		ShadowToast.reset();
		dialog.callbackNewsCreated("http://community.example/dsotimer/addPost.php", null, new AjaxStatus(500, "Internal Server Error"));
		idle(2500);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(error));
		assertEquals(0, mainPostsTitled("Timer-Update"));
		dialog.callback("http://community.example/dsotimer/addPost.php", null, new AjaxStatus(404, "Not Found"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(error));
		assertTrue(dialog.getDialog().isShowing());
	}

	/**
	 * The vote label goes from 4 to 5 only after yes is pressed; a down vote then raises the
	 * server's badvotes to 2.
	 */
	@Test
	public void voteOpenedPostAfterYes() throws Exception {
		startApp();
		open("Welcher Buff fuer Kupfer?");
		TextView label = (TextView) community().getView().findViewById(R.id.upvotelabel);
		assertEquals("4", label.getText().toString());
		community().getView().findViewById(R.id.upvoteButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		idle(1000);
		assertEquals(5, serverPost(BUFF).getInt("goodvotes"));
		assertEquals("5", label.getText().toString());
		community().getView().findViewById(R.id.downvoteButton).performClick();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		idle(1000);
		assertEquals(2, serverPost(BUFF).getInt("badvotes"));
	}

	/**
	 * The spinner index picks the sort order; the idle lets the selection listener run.
	 */
	private void sort(int order) throws InterruptedException {
		((Spinner) community().getView().findViewById(R.id.sortSpinner)).setSelection(order);
		idle(200);
	}

	/**
	 * Orders 1 and 2 put one main post first, and orders 0 and 3 the other. Inside a thread, the
	 * opened post stays first whatever the order. Calling the listener directly must leave the
	 * adapter and the list with the same count.
	 */
	@Test
	public void sortOrdersKeepTheOpenedPostOnTop() throws Exception {
		startApp();
		sort(1);
		assertEquals("Welcher Buff fuer Kupfer?", titles().get(0));
		sort(3);
		assertEquals("Geologen-Tipps", titles().get(0));
		sort(2);
		assertEquals("Welcher Buff fuer Kupfer?", titles().get(0));
		sort(0);
		assertEquals("Geologen-Tipps", titles().get(0));
		open("Welcher Buff fuer Kupfer?");
		sort(3);
		assertEquals("Welcher Buff fuer Kupfer?", titles().get(0));
		Spinner spinner = (Spinner) community().getView().findViewById(R.id.sortSpinner);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
		assertEquals(posts().getCount(), list().getCount());
	}

	@Test
	public void longPressCopiesPostText() throws Exception {
		startApp();
		pager().setCurrentItem(3);
		idle(300);
		// Long-pressing the first visible row copies that post's text to the clipboard.
		list().getChildAt(0).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(posts().getPosts().get(0).getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void deleteStaysHiddenOffTheAdminDevice() throws Exception {
		startApp();
		View bar = community().getView().findViewById(R.id.bottomBar);
		// Six taps on the bottom bar must not show the delete button on this device.
		for (int i = 0; i < 6; i++) {
			bar.performClick();
		}
		assertEquals(View.GONE, community().getView().findViewById(R.id.deleteButton).getVisibility());
	}

	/**
	 * A post missing fields still parses. Missing text gives "error :/", missing badvotes gives
	 * -1, and the parentid given here counts as not set.
	 */
	@Test
	public void postRules() throws Exception {
		Post partial = new Post(new JSONObject("{\"titel\": \"T\", \"goodvotes\": 3, \"parentid\": \"0000-00-00 00:00:00\"}"));
		assertEquals("T", partial.getTitle());
		assertEquals("error :/", partial.getText());
		assertEquals(3, partial.getGoodvotes());
		assertEquals(-1, partial.getBadvotes());
		assertFalse(partial.parentIDIsSet());
		// Tags are colon-separated. A trailing colon adds no tag, an empty middle field stays as
		// an empty tag, an empty string gives no tags, and the CSV read back always ends in a
		// colon.
		assertEquals(Arrays.asList("a", "b"), Post.getTagsFromCSV("a:b:"));
		assertEquals(Arrays.asList("a", "", "b"), Post.getTagsFromCSV("a::b"));
		assertTrue(Post.getTagsFromCSV("").isEmpty());
		partial.setTagsAsCSV("x:y");
		assertEquals("x:y:", partial.getTagsAsCSV());
	}

	/**
	 * Fixes which post each comparator puts first in each direction, for two posts with different
	 * dates, ratings and answer counts.
	 */
	@Test
	public void comparatorDirectionsAndSameDay() {
		Post old = new Post("2026-12-01 09:15", "0", "alt", "", null, 9, 0, "d");
		Post young = new Post("2026-12-02 18:40", "0", "neu", "", null, 1, 0, "d");
		young.setAnswers(5);
		List<Post> list = new ArrayList<Post>(Arrays.asList(old, young));
		// Of two posts on the same day, the later time comes first.
		Collections.sort(list, new PostDateComparator());
		assertEquals(young, list.get(0));
		Collections.sort(list, new PostRatingComparator(PostRatingComparator.SortDirection.ASCENDING));
		assertEquals(old, list.get(0));
		Collections.sort(list, new PostRatingComparator(PostRatingComparator.SortDirection.DESCENDING));
		assertEquals(young, list.get(0));
		Collections.sort(list, new PostReplyComparator(PostRatingComparator.SortDirection.DESCENDING));
		assertEquals(old, list.get(0));
		Collections.sort(list, new PostReplyComparator(PostRatingComparator.SortDirection.ASCENDING));
		assertEquals(young, list.get(0));
		Post noon = new Post("2026-12-01 12:30", "0", "mittags", "", null, 0, 0, "d");
		list = new ArrayList<Post>(Arrays.asList(old, noon));
		Collections.sort(list, new PostDateComparator());
		assertEquals(noon, list.get(0));
		// Times one hour apart are on the same day; times 24 hours apart are not.
		assertTrue(CommunityListViewAdapter.isSameDay(new Date(1797062400000L), new Date(1797062400000L + 3600000)));
		assertFalse(CommunityListViewAdapter.isSameDay(new Date(1797062400000L), new Date(1797062400000L + 86400000)));
	}
}
