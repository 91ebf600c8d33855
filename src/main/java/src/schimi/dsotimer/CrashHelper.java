/*
 * Application subclass that starts ACRA crash reporting when the process is created, calling
 * ACRA.init ahead of super.onCreate.
 */
package src.schimi.dsotimer;

import android.app.Application;
import android.util.Log;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class CrashHelper extends Application {

    private static final String TAG = "CrashHelper";

    @Override
    public void onCreate(){
        ACRA.init(this);
        super.onCreate();

        Log.d(TAG, "crashhelper initialized");
    }



}
