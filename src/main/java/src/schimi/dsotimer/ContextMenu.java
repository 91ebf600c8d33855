/*
 * Builds the long-press dialog for one timer in the grid. The clicked position indexes both the
 * list held by AlarmStorage and the grid's children, so the two must stay in the same order. A
 * chosen item is matched by its label against the string resources. It is then handed to the
 * TimerFragment or, for editing, to an EditSettingsDialog opened through the activity's support
 * fragment manager.
 */
package src.schimi.dsotimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import src.schimi.dsotimer.data.AlarmData;
import src.schimi.dsotimer.data.AlarmStorage;
import src.schimi.dsotimer.fragments.TimerFragment;

public class ContextMenu {

    private static final String TAG = "ContextMenu";
    /**
     * Umlaut constants used to build the German labels below, as in the type-change label.
     */
    public static final String ae = "ä";
    public static final String oe = "ö";
    public static final String ue = "ü";

    private static String special = "Spezial";
    private static String setSpecial = special + " setzen!";
    private static String setRemoveSpecial = special + " entfernen!";
    private static String setSubType = "Typ " + ae + "ndern";
    private static String setTime = "Zeit einstellen";


    public static AlertDialog showItemContextMenu(final int position, final TimerFragment fragment,
                                                  final DSOTimerActivity context) {
        Log.d(TAG, "klick on: " + position);

        Log.d(TAG, "gridViewChilds: " + fragment.getGridView().getChildCount());
        Log.d(TAG, "alarms: " +
                AlarmStorage.getInstance().getAlarms().size());
        // get throws IndexOutOfBoundsException unless position is below the size of the stored
        // alarm list.
        final AlarmData alarm = AlarmStorage.getInstance().getAlarms().get(position);

        Log.d(TAG, "long click on :" + alarm.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(alarm.getJob().getName());

        // The first item toggles: it reads as the stop label while the alarm is running and as the
        // start label otherwise.
        String state = context.getResources().getString(R.string.startTimer);
        if (alarm.isRunning()) {
            state = context.getResources().getString(R.string.stopTimer);
        }
        final String[] str = new String[]{
                state,
                context.getResources().getString(R.string.editTimer),
                context.getResources().getString(R.string.removeTimer),
                context.getResources().getString(R.string.cancel)
        };

        builder.setItems(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Choices are identified by comparing label text, not by index. The cancel label
                // matches no branch, so picking it only closes the dialog.
                if (str[item].equals(
                        context.getResources().getString(R.string.startTimer))) {
                    fragment.startStopTimer(position);
                } else if (str[item].equals(
                        context.getResources().getString(R.string.stopTimer))) {
                    fragment.stopAlarm(alarm, context);
                } else if (str[item].equals(
                        context.getResources().getString(R.string.removeTimer))) {
                    // A running alarm is stopped before its data is deleted, so no timer stays
                    // active for an entry that no longer exists.
                    if (alarm.isRunning()) {
                        fragment.stopAlarm(alarm, context);
                    }
                    // The view is dropped from the grid first, then the alarm is removed from
                    // storage, and repaintGridView redraws the remaining entries.
                    fragment.getGridView().removeView(fragment.getGridView().getChildAt(position));
                    AlarmStorage.getInstance().removeAlarm(context, alarm);
                    fragment.repaintGridView();
                } else if (str[item].equals(
                        context.getResources().getString(R.string.editTimer))) {
                    showEditDialog(context, fragment, position);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return alert;

    }

    private static void showEditDialog(SherlockFragmentActivity act,
                                       TimerFragment fragment, int pos) {
        FragmentManager fm = act.getSupportFragmentManager();
        EditSettingsDialog editNameDialog = new EditSettingsDialog();
        // The dialog gets the grid position rather than the alarm object, so it depends on the
        // same position-to-alarm order as this menu.
        editNameDialog.setAlarmID(pos);
        editNameDialog.setTimerFragment(fragment);
        editNameDialog.show(fm, "fragment_edit_name");
    }
}
