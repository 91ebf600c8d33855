/*
 * Builds the info tab's view in code, with no layout file: a padded TextView holding the
 * change-log string inside a ScrollView, so text longer than the screen can scroll.
 */
package src.schimi.dsotimer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import src.schimi.dsotimer.R;

/**
 * Info tab: shows the change log.
 */
public class ChangeLogFragment extends DSOFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		TextView text = new TextView(getActivity());
		text.setPadding(10, 10, 10, 10);
		text.setText(R.string.changelog);
		ScrollView scroller = new ScrollView(getActivity());
		// Android saves and restores a ScrollView's scroll position only when the view has an id.
		scroller.setId(R.id.scroller);
		scroller.addView(text);
		return scroller;
	}
}
