/*
 * Builds a dialog that sends a community post to the server as an HTTP GET request, with the title
 * and text fields as URL-encoded query parameters. Without a news title, submitData sends the post
 * at once and callback finishes the flow. With a news title, submitData first looks up whether the
 * news item already has a post. callbacknewspost then either creates that post or sends the reply.
 * callbackNewsCreated repeats the lookup after one second. The setters must run before the dialog
 * is shown, and the bundle keeps their values when the dialog is recreated.
 */
package src.schimi.dsotimer.fragments.community;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.net.URLEncoder;
import java.util.UUID;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.community.Post;

public class AddPostDialogFragment extends DialogFragment {

	/**
	 * Bundle keys shared by saveState and restoreState; each value is written and read back under
	 * the same key.
	 */
	private static final String KEY_PARENT_TITLE = "key_parent_title";
	private static final String KEY_PARENT_ID = "key_parent_id";
	private static final String KEY_NEWS_ID = "key_news_id";
	private static final String KEY_TEXT = "key_text";
	private static final String KEY_TITLE = "key_title";
	private String parentID = null;
	private String parentTitle = null;
	/**
	 * After a successful post outside news mode, callback calls reloadAdapter on this, so callers
	 * of that path set it with setParentFragment before showing.
	 */
	CommunityFragment parentfragment=null;
	private String newsTitle = null;
	private String newsText = null;
	private static final String TAG = "AddPostDialogFragment";
	private String newsID=null;
	/**
	 * Set to true once the news post was created with status 200; callbacknewspost then treats a
	 * further empty lookup answer as an error instead of creating the post again. It is not stored
	 * in the bundle.
	 */
	private boolean newsPostCreated=false;

	public void setParentFragment(CommunityFragment frag) {
		parentfragment=frag;
	}

	/**
	 * A non-null parentID makes onStart switch to reply mode, and getPostURL sends it as
	 * parent_id.
	 */
	public void setParentPost(Post post) {
		this.parentID = post.getId();
		this.parentTitle = post.getTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.addcompostdialog, container);
		Log.d(TAG, "oncreateView" + getDialog());
		// Restoring before newsTitle is read lets a recreated dialog come back in news mode with
		// its title field locked.
		restoreState(savedInstanceState);
		initButtons(view);
		if (newsTitle != null) {
			EditText titleTextField = (EditText) view.findViewById(R.id.titleLabel);
			titleTextField.setEnabled(false);
			titleTextField.setText("Re: " + newsTitle);
		}
		return view;
	}

	private void initButtons(View view) {
		Button okButton = (Button) view.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 submitData();
			}
		});
		Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * A non-null title sends submitData down the news-comment path; the text is used only if the
	 * news post itself must be created.
	 */
	public void setNewsTitle(String title,String text) {
		this.newsTitle = title;
		newsText=text;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// State is written before super so the fields go into the same bundle that onCreateView
		// later gets back.
		saveState(outState);
		super.onSaveInstanceState(outState);
	}

	private void saveState(Bundle bundle) {
		Log.d(TAG, "save State");
		bundle.putString(KEY_TITLE, newsTitle);
		bundle.putString(KEY_TEXT, newsText);
		bundle.putString(KEY_NEWS_ID, newsID);
		bundle.putString(KEY_PARENT_ID, parentID);
		bundle.putString(KEY_PARENT_TITLE, parentTitle);

	}

	private void restoreState(Bundle bundle) {
		if (bundle != null) {
			Log.d(TAG, "restore State");
			newsTitle = bundle.getString(KEY_TITLE);
			newsText = bundle.getString(KEY_TEXT);
			newsID= bundle.getString(KEY_NEWS_ID);
			parentID = bundle.getString(KEY_PARENT_ID);
			parentTitle = bundle.getString(KEY_PARENT_TITLE);

		}
	}

	public String getParentID() {
		return parentID;
	}

	/**
	 * \n and \r are each replaced, so "a\r\nb" becomes "a<br><br>b", and htmltonewline turns that
	 * back into two newlines.
	 */
	public static String newlinetohtml(String text) {
		return text.replaceAll("\n", "<br>").replaceAll("\r", "<br>");
	}

	public static String htmltonewline(String text) {
		return text.replaceAll("<br>", "\n");
	}

	

	private void submitData() {
		AQuery aq = new AQuery(getActivity().getApplicationContext());
		// The title is trimmed and then URL-encoded. An all-blank field encodes to "", so the
		// emptiness check below still catches it.
		String title = ((EditText) getView().findViewById(R.id.titleLabel)).getText().toString().trim();
		title = URLEncoder.encode(title);
		String text = ((EditText) getView().findViewById(R.id.textfield)).getText().toString().trim();
		text = URLEncoder.encode(text);
		final String tags = "fake:tags:rule";
		final String parent_id = getParentID();

		if (newsTitle == null) {
			// The non-short-circuit | evaluates both comparisons, but the result is the same as
			// with ||.
			if (text.equals("") | title.equals("")) {
				Toast.makeText(getActivity(), "no title or text", Toast.LENGTH_SHORT).show();
			} else {
				startProgressBar();
				String url = getPostURL(title, text, tags, parent_id);
				Log.d(TAG, "URL: " + url);
				// AQuery calls the method named "callback" on this object with the URL, the
				// response string and the status.
				aq.ajax(url, String.class, this, "callback");
			}
		} else {
			// In news mode the title field is ignored and the text is not checked for emptiness
			// here.
			startProgressBar();
			String parentNewsPostTitle = URLEncoder.encode(newsTitle);
			// The server answers with the id of the existing post for this news title, or with an
			// empty string.
			aq.ajax("http://community.example/dsotimer/news_comment_exists.php?title="+parentNewsPostTitle, String.class, this,
					"callbacknewspost");
		}
	}

	private void stopProgressBar() {
		if (getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	private void startProgressBar() {
		if (getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		}
	}

	// An empty answer means the news item has no post yet: create it first, otherwise reply to it.
	// A failed lookup, or an empty answer after the post was created, stops with an error.
	public void callbacknewspost(String url, String str, AjaxStatus status) {
		stopProgressBar();
		String id = str;
		if (id == null || (id.equals("") && newsPostCreated)) {
			showError(status);
		} else if (id.equals("")) {
			// The news post is created from the stored news title and text, with no parent.
			String postURL = getPostURL(URLEncoder.encode(newsTitle), URLEncoder.encode(newsText), "not;yet;implemented", null);
			Log.d(TAG, "URL: " + postURL);
			startProgressBar();
			AQuery aq = new AQuery(getActivity());
			aq.ajax(postURL, String.class, this, "callbackNewsCreated");
		} else {
			// newsID is kept so callback can open the community view at this post, and saveState
			// stores it.
			newsID=id;
			String text = ((EditText) getView().findViewById(R.id.textfield)).getText().toString().trim();
			text = URLEncoder.encode(text);
			final String posturl = getPostURL(URLEncoder.encode("Re: "+newsTitle), text, "not;set", id);
			
			Log.d(TAG, "URL: " + posturl);
			startProgressBar();
			AQuery aq = new AQuery(getActivity());
			aq.ajax(posturl, String.class, this, "callback");
		}
	}
	
	/**
	 * On status 200 this marks the post as created and repeats the lookup after 1000 ms through a
	 * Handler. The next callbacknewspost should then get the new id and send the reply.
	 */
	public void callbackNewsCreated(String url, String str, AjaxStatus status) {
		Log.d(TAG,"news post created... status: "+status.getCode());
		if (status.getCode() != 200) {
			stopProgressBar();
			showError(status);
			return;
		}
		newsPostCreated = true;
		final String parentNewsPostTitle = URLEncoder.encode(newsTitle);
		Handler h= new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				AQuery aq = new AQuery(getActivity());
				aq.ajax("http://community.example/dsotimer/news_comment_exists.php?title="+parentNewsPostTitle, String.class, AddPostDialogFragment.this,
						"callbacknewspost");
			}
		}, 1000);
		
	}

	/**
	 * Last step of both paths. A status other than 200 shows an error and leaves the dialog open,
	 * so the user can press OK again.
	 */
	public void callback(String url, String str, AjaxStatus status) {
		if (getActivity() instanceof SherlockFragmentActivity) {
			((SherlockFragmentActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		}
		Log.d(TAG, "status: " + status.getCode());

		if (status.getCode() != 200) {
			showError(status);
		} else {
			Toast.makeText(getActivity(), R.string.submitted, Toast.LENGTH_SHORT).show();
			dismiss();
			if (newsTitle != null) {
				// The cast to SherlockFragmentActivity happens before the instanceof check on
				// DSOTimerActivity.
				SherlockFragmentActivity act = (SherlockFragmentActivity)getActivity();
				if (act instanceof DSOTimerActivity) {
					DSOTimerActivity dsoact=(DSOTimerActivity)act;
					dsoact.showCommunityFragment(newsID);
				}
			}
			else {
				parentfragment.reloadAdapter();
			}
		}
	}

	private void showError(AjaxStatus status) {
		Toast.makeText(getActivity(), getResources().getString(R.string.error)+"?!"+status.getError()+" Message: "+status.getMessage(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces accented vowels with their plain letters, for example "été" becomes "ete".
	 */
	private String replaceUmlaute(String text) {
		return text.replaceAll("[èéêë]", "e").replaceAll("[ûù]", "u").replaceAll("[ïî]", "i").replaceAll("[àâ]", "a")
				.replaceAll("Ô", "o").replaceAll("[ÈÉÊË]", "E").replaceAll("[ÛÙ]", "U").replaceAll("[ÏÎ]", "I")
				.replaceAll("[ÀÂ]", "A").replaceAll("Ô", "O");
	}

	/**
	 * Expects title and text already URL-encoded. A null parent_id is concatenated as the literal
	 * text "null".
	 */
	private String getPostURL(final String title, final String text, final String tags, final String parent_id) {
		return "http://community.example/dsotimer/addPost.php?title=" + title + "&text=" + text + "&tags=" + tags
				+ "&parent_id=" + parent_id +"&device_id="+getDeviceID(getActivity());
	}

	/**
	 * Builds a UUID whose high 64 bits come from the ANDROID_ID hash and whose low bits come from
	 * the telephony device-id hash shifted left 32, ORed with the SIM serial hash. The "" + prefix
	 * turns a null value into "null", so hashCode is never called on null. The same inputs always
	 * give the same id, and CommunityFragment compares it for the delete feature.
	 */
	public static String getDeviceID(final Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		Log.d("AddPostDialogFragment", "device id: "+deviceId);
		return deviceId;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart" + getDialog());
		super.onStart();
		// Runs on every start, so in reply mode the title field is reset to "Re: " plus the parent
		// title each time, and focus moves to the text field.
		if (parentID == null) {
			getDialog().setTitle(R.string.communityNewPost);
		} else {
			getDialog().setTitle(R.string.communityReplyPost);
			EditText et = (EditText) getView().findViewById(R.id.titleLabel);
			et.setText("Re: " + parentTitle);
			EditText etText = (EditText) getView().findViewById(R.id.textfield);
			etText.requestFocus();
		}
	}

}
