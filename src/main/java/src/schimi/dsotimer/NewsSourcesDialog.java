/*
 * Builds the news-source chooser as a multi-choice AlertDialog whose four checkboxes start from
 * the subscription flags in NewsPreferences. Each tap is written to the preferences at once by
 * ClickListener, so closing the dialog without OK keeps the new flags but skips the purge. OK
 * removes the stored entries of every unchecked feed from FeedStorage and then calls the subclass
 * hook.
 */
package src.schimi.dsotimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import src.schimi.dsotimer.data.rssfeed.FeedStorage;
import src.schimi.dsotimer.data.rssfeed.FeedType;
import src.schimi.dsotimer.data.rssfeed.feeds.DOGFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.DSOFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.DSOToolsFeed;
import src.schimi.dsotimer.data.rssfeed.feeds.SiedlerVisionFeed;

/**
 * Multi-choice dialog for the four news feeds. Subclasses supply handleOkClick, which runs after
 * unsubscribed feeds are purged.
 */
public abstract class NewsSourcesDialog {
	private final static String TAG = "NewsSourcesDialog";
	
	abstract void handleOkClick();
	/**
	 * Maps the clicked index to a subscription key in the order of NewsPreferences.getNewsSources;
	 * any other index is only logged.
	 */
	class ClickListener implements DialogInterface.OnMultiChoiceClickListener
	{
		private Context context;

		public ClickListener(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void onClick(DialogInterface arg0,  int which, boolean isChecked) {				
			switch(which)
			{
			case 0:
				NewsPreferences.setBoolean(context, NewsPreferences.KEY_DSO_NEWS, isChecked);
				break;
			case 1:
				NewsPreferences.setBoolean(context, NewsPreferences.KEY_TOOLS_NEWS, isChecked);
				break;
				case 2:
				NewsPreferences.setBoolean(context, NewsPreferences.KEY_DOG_NEWS, isChecked);
				break;
				case 3:
				NewsPreferences.setBoolean(context, NewsPreferences.KEY_SV_NEWS, isChecked);
				break;
			default:Log.d(TAG, "unbekannt :/"+which);break;
			}
		}

	}
	public AlertDialog.Builder getNewsSourcesDialog(final Context context)
	{
		AlertDialog.Builder multChoiceDialog = new AlertDialog.Builder(context);
		CharSequence[] dialogList = NewsPreferences.getNewsSources();
		multChoiceDialog.setTitle(R.string.selectNewsSources);
		// The array is sized from the source list but filled at indexes 0 to 3 explicitly, so that
		// list needs at least four entries.
		boolean[] selections = new boolean[dialogList.length];
		selections[0]=NewsPreferences.getBoolean(context, NewsPreferences.KEY_DSO_NEWS, true);
		selections[1]=NewsPreferences.getBoolean(context, NewsPreferences.KEY_TOOLS_NEWS, true);
		selections[2]=NewsPreferences.getBoolean(context, NewsPreferences.KEY_DOG_NEWS, true);
		selections[3]=NewsPreferences.getBoolean(context, NewsPreferences.KEY_SV_NEWS, true);
		multChoiceDialog.setMultiChoiceItems(dialogList, selections, new ClickListener(context));
		
		multChoiceDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				// drop stored entries of feeds that are no longer subscribed
				checkAndClearDBForSettings(context, NewsPreferences.KEY_DSO_NEWS, new DSOFeed());
				checkAndClearDBForSettings(context, NewsPreferences.KEY_TOOLS_NEWS, new DSOToolsFeed());
				checkAndClearDBForSettings(context, NewsPreferences.KEY_DOG_NEWS, new DOGFeed());
				checkAndClearDBForSettings(context, NewsPreferences.KEY_SV_NEWS, new SiedlerVisionFeed());

				// Runs after all four purges, so the hook sees storage and flags in their final
				// state.
				handleOkClick();
			}

		});
		return multChoiceDialog;
	}
	public AlertDialog show(final Context context)
	{
		AlertDialog.Builder builder = getNewsSourcesDialog(context);
		// builder.show() both creates and displays the dialog; the caller keeps the returned
		// dialog to dismiss it later.
		AlertDialog alert = builder.show();
		return alert;
	}
	private void checkAndClearDBForSettings(Context context, String key, FeedType feed)
	{
		// Purges only when the flag is stored as false; with a default of true, an unset flag
		// never clears anything. Entries are matched by the feed's short name.
		if(!NewsPreferences.getBoolean(context, key, true))
		{
			FeedStorage.removeAllEntriesByKey(context, feed.getShortName());
		}		
	}
}
