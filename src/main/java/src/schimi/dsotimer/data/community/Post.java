/*
 * Holds one community post, built either from explicit values or from a JSON object whose fields
 * are read through helpers that fall back to fixed defaults instead of throwing. Tags are kept as
 * a list but travel as one colon-separated string: the JSON constructor splits that string with
 * getTagsFromCSV, and getTagsAsCSV joins the list back.
 */
package src.schimi.dsotimer.data.community;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class Post {

	private static final String TAG = "data/Post";
	private String parentID = "0";
	private String id;
	private String title = "not set";
	private String text = "no text";
	private List<String> tags = new ArrayList<String>();
	
	private int goodvotes = 0;
	private int badvotes = 0;
	private int answers = 0;
	
	private String device_id = "device id not set";
	
	public Post (String id, String parentID, String title, String text, List<String> tags, int goodvotes, int badvotes, String device_id) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.text = text;
		this.tags = tags;
		this.goodvotes = goodvotes;
		this.badvotes = badvotes;
		this.device_id = device_id;
	}
	
	/**
	 * Reads the title from the key "titel"; a missing key yields -1 for numbers and "error :/" for
	 * text. device_id is not read here and keeps its default.
	 */
	public Post (JSONObject post) {
		String text = getStringFromJson(post, "text");
		String title = getStringFromJson(post, "titel");
		int goodVotes = getIntFromJson(post, "goodvotes");
		int badVotes = getIntFromJson(post, "badvotes");
		String id = getStringFromJson(post, "id");
		String parent_id = getStringFromJson(post, "parentid");
		String tags = getStringFromJson(post, "tags"); // tags as csv!
		int answers = getIntFromJson(post, "answers");
		setTitle(title);
		setAnswers(answers);
		setText(text);
		setGoodvotes(goodVotes);
		setBadvotes(badVotes);
		setId(id);
		setParentID(parent_id);
		setTagsAsCSV(tags); // tags as csv!
	}

	public int getAnswers() {
		return answers;
	}

	public void setAnswers(int answers) {
		this.answers = answers;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}
	
	/**
	 * Returns true unless the parent id equals exactly this fixed string, so the default "0"
	 * counts as set.
	 */
	public boolean parentIDIsSet() {
		return ! parentID.equals("0000-00-00 00:00:00");
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public int getGoodvotes() {
		return goodvotes;
	}

	public void setGoodvotes(int goodvotes) {
		this.goodvotes = goodvotes;
	}

	public int getBadvotes() {
		return badvotes;
	}

	public void setBadvotes(int badvotes) {
		this.badvotes = badvotes;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	
	/**
	 * Returns -1 when the key is absent or its value cannot be read as an int, and logs the
	 * failure together with the whole object.
	 */
	private int getIntFromJson(JSONObject post, String tag) {
		
		int value = -1;
		try {
			if (post.has(tag)) {
				value = post.getInt(tag);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Fehler beim einlesen von " + tag + " aus dem json object: " + post.toString());
			e.printStackTrace();
		}
		
		return value;
	}
	
	
	private String getStringFromJson(JSONObject post, String tag) {
		String value = "error :/";
		try {
			if (post.has(tag)) {
				value = post.getString(tag);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Fehler beim einlesen von " + tag + " aus dem json object: " + post.toString());
			e.printStackTrace();
		}
		
		return value;
	}

	/**
	 * Appends a colon after every tag, so ["a", "b"] gives "a:b:" and an empty list gives "".
	 */
	public String getTagsAsCSV()
	{
		String alltags = "";
		for (String tag : tags)
		{
			alltags += tag + ":";
		}
		return alltags;
	}

	public void setTagsAsCSV(String allTags)
	{
		setTags(Post.getTagsFromCSV(allTags));
	}
	
	/**
	 * Splits on ":" with a Scanner, where the trailing colon adds no token: "a:b:" gives ["a",
	 * "b"] and "" gives an empty list, which reverses getTagsAsCSV.
	 */
	public static List<String> getTagsFromCSV(String alltags)
	{
		Scanner scanner = new Scanner(alltags);
		scanner.useDelimiter(":");

		List<String> ts = new ArrayList<String>();
		while (scanner.hasNext())
		{
			String t = scanner.next();
			ts.add(t);
		}
		return ts;
	}
	
}
