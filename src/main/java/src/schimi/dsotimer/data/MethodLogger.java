/*
 * Times a named operation between start and stop and logs each duration; after five runs it also
 * logs their average once.
 */
package src.schimi.dsotimer.data;

import android.util.Log;

public class MethodLogger {

	String TAG = "MethodLogger";
	long start;
	long end;
	private String name;
	
	public MethodLogger(String name) {
		super();
		this.name = name;
	}

	public void start() {
		start = System.currentTimeMillis();
	}

	int logRuns = 0;
	int logRunsMax = 5;
	long logDataMs = 0;

	public void stop() {
		end = System.currentTimeMillis();
		long diff =end - start;
		Log.d(TAG, name+" duration: " + (diff) + " ms");

		if(logRuns<logRunsMax){
			logDataMs+=diff;
		}
		// This is reached only on the sixth stop; after that, runs are neither summed nor
		// averaged.
		if(logRuns==logRunsMax){
			Log.d(TAG, name+" average duration: " + logRunsMax + " runs "+ logDataMs/logRunsMax + " ms");
			logDataMs=0;
		}
		
		logRuns++;
		
		
	}

}
