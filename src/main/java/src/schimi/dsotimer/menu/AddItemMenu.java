/*
 * Builds a dialog that lists five timer kinds, then shows it and returns it. Tapping a row creates
 * an alarm of that kind, saves it in the shared alarm storage, and adds a new icon view for it to
 * the given fragment.
 */
package src.schimi.dsotimer.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import src.schimi.dsotimer.DSOTimerActivity;
import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.data.DSOIconView;
import src.schimi.dsotimer.data.type.Buff;
import src.schimi.dsotimer.data.type.Entdecker;
import src.schimi.dsotimer.data.type.General;
import src.schimi.dsotimer.data.type.Geologe;
import src.schimi.dsotimer.data.type.Vorkommen;
import src.schimi.dsotimer.fragments.TimerFragment;

public class AddItemMenu {
	
	public static AlertDialog createAddItemMenu(final DSOTimerActivity context, final TimerFragment fragment) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.add);
	    
	    // The adapter takes its rows from getItemList, so each row's position matches an index
	    // into that method's fixed order.
	    MenuListAdapter adapter = new MenuListAdapter(context, android.R.layout.select_dialog_item, android.R.id.text1, getItemList(context));
	    
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

	        public void onClick(DialogInterface dialog, int item) {
	            // The list is built again here, so each tap gets a new type object. The index
	            // still matches the row, because both lists come from the same method in the same
	            // order; for example, item 3 gives the Vorkommen entry.
	            AlarmData alarm = new AlarmData(getItemList(context)[item].getType());
				AlarmStorage.getInstance().addAlarm(context, alarm);
				DSOIconView view = new DSOIconView(context);
				view.setAlarmData(alarm);
				fragment.addToView(view);
	        }
	    }); 
	    
	    AlertDialog alert = builder.create();
	    alert.show();
	    return alert;
	}
	
	/**
	 * Each call makes new Item and type objects whose names come from string resources. The first
	 * four types also take a false flag, while Buff takes only its name.
	 */
	private static Item[] getItemList(final Context context) {
	    Item[] items = {
	    	new Item(new Entdecker(context.getResources().getString(R.string.typeExplorer), false), R.drawable.entdecker_small),
	    	new Item(new Geologe(context.getResources().getString(R.string.typeGeologist), false), R.drawable.geologe_small),
	    	new Item(new General(context.getResources().getString(R.string.typeGeneral), false), R.drawable.general_small),
	    	new Item(new Vorkommen(context.getResources().getString(R.string.typeMine), false), R.drawable.vorkommen_small),
	    	new Item(new Buff(context.getResources().getString(R.string.typeBuff)), R.drawable.picknickkorb_small)
	    };
	    return items;
	}

}
