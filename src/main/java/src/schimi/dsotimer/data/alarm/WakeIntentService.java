/*
 * Base class for services that do their work while one process-wide partial wake lock is held.
 * Receivers call acquireStaticLock before startService, and onHandleIntent runs the subclass's
 * doReminderWork and then releases the lock once. The lock is reference counted, so every acquire
 * needs exactly one release, and two queued alarms keep the CPU awake until both have been
 * handled.
 */
package src.schimi.dsotimer.data.alarm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public abstract class WakeIntentService extends IntentService {
    public static final String LOCK_NAME_STATIC="src.schimi.dsotimer.alarm.WakeIntentService";

    private static PowerManager.WakeLock lockStatic=null;

    public static void acquireStaticLock(Context context) {
    	Log.d("WakeIntentService","acquire lock");
      // wakelock, damit das handy beim empfangen des
      // Alarms nicht wieder gleich einschlaeft
      getLock(context).acquire();
    }

    /**
     * Creates the shared lock on first use; synchronized so that concurrent callers all get the
     * same instance.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
      if (lockStatic==null) {
        PowerManager mgr=
            (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        lockStatic=mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                   LOCK_NAME_STATIC);
        lockStatic.setReferenceCounted(true);
      }

      return(lockStatic);
    }


    public WakeIntentService(String name)
    {
    	
      super(name);
    }

    @Override
    final protected void onHandleIntent(Intent intent) {
      doReminderWork(intent);
      // lockStatic is set only through getLock, so it is null here only when no acquire or earlier
      // release has run in this process.
      if (lockStatic != null) {
  		Log.d("WakeIntentService","lock release");
        getLock(this).release();
      }
    }

    abstract void doReminderWork(Intent intent);
  }
