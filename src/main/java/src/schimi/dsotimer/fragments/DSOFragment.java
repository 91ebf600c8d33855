package src.schimi.dsotimer.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.DefaultPreferences;
import src.schimi.dsotimer.R;

/**
 * Base of the five tabs: knows whether its page is on screen and puts the settings item into the
 * action bar.
 */
public class DSOFragment extends SherlockFragment {

	public static final String TAG = "DSOFragment";

	/**
	 * The first page gets no page change when the app starts, so every tab counts as shown until
	 * the pager tells otherwise.
	 */
	protected boolean showing = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never called for the fragment and the settings
		// item is missing.
		setHasOptionsMenu(true);
	}

	public void onShow() {
		showing = true;
	}

	public void onNotShow() {
		showing = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Every tab adds this item under the same id, so the handler below matches it whichever
		// tab added it.
		menu.add(0, DSOTimerActivity.SETTINGS_ID, 0, R.string.settings)
				.setIcon(android.R.drawable.ic_menu_preferences)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == DSOTimerActivity.SETTINGS_ID) {
			showPreferencesDialog();
			return true;
		}
		// Other items go on to the default handling, so the activity can still take them.
		return super.onOptionsItemSelected(item);
	}

	protected void showPreferencesDialog() {
		startActivity(new Intent(getActivity(), DefaultPreferences.class));
	}
}
