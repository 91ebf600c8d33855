/*
 * Fetches the voucher list as a JSON array with AQuery, turns each object into a GutscheinItem and
 * gives the list to a GutscheinListViewAdapter on the list view. A fetch runs when the view is
 * created, each time the tab is shown again, and after a vote answer arrives, so the vote counts
 * on screen follow the server.
 */
package src.schimi.dsotimer.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.gutscheine.GutscheinItem;

/**
 * Voucher tab: lists the codes from the server with their votes.
 */
public class GutscheinFragment extends DSOFragment {

	/**
	 * Set in onCreateView; the fetch callback puts each new adapter here.
	 */
	ListView itemlist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.gutscheinfragment, container, false);
		itemlist = (ListView) v.findViewById(R.id.gutscheinlist);
		reloadCodes();
		return v;
	}

	@Override
	public void onShow() {
		super.onShow();
		reloadCodes();
	}

	/** Called by AQuery when a vote is answered. */
	public void reloadCodes(String url, String answer, AjaxStatus status) {
		// The vote answer itself is not read; the whole list is fetched again instead.
		reloadCodes();
	}

	public void reloadCodes() {
		new AQuery(getActivity()).ajax("http://dsotimer-server.example/dsotimer/get_codes.php", JSONArray.class,
				new AjaxCallback<JSONArray>() {
					@Override
					public void callback(String url, JSONArray array, AjaxStatus status) {
						// A null array means the request or its JSON failed. A null activity means
						// the fragment was detached before the answer came, and no adapter can be
						// built without a context.
						if (array == null || getActivity() == null) {
							Log.d(TAG, "keine codes: " + status.getCode());
							return;
						}
						List<GutscheinItem> items = new ArrayList<GutscheinItem>();
						// A missing key or a wrong type ends parsing at that object, but the items
						// read before it are still shown.
						try {
							for (int i = 0; i < array.length(); i++) {
								JSONObject o = array.getJSONObject(i);
								items.add(new GutscheinItem(o.getString("code"), o.getInt("date"),
										o.getInt("goodvotes"), o.getInt("badvotes")));
							}
						} catch (JSONException e) {
							Log.e(TAG, "fehler beim lesen der codes", e);
						}
						itemlist.setAdapter(new GutscheinListViewAdapter(GutscheinFragment.this, getActivity(),
								R.layout.gutscheinlistviewitem, items));
					}
				});
	}
}
