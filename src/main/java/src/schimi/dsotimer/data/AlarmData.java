package src.schimi.dsotimer.data;

import java.io.Serializable;

import src.schimi.dsotimer.data.type.AbstractType;
import src.schimi.dsotimer.data.type.NullType;

/**
 * Holds one timer: its job type, a duration in minutes and a start time in epoch milliseconds,
 * where start 0 means not started.
 */
public class AlarmData implements Serializable {

	private static final long serialVersionUID = 581462503391981370L; // als default
																		// sachen
																		// haben
																		// um nicht
																		// knallen
																		// zu
																		// lassen
																		// bei
																		// ändern
																		// von
																		// was
	private int position;
	private AbstractType job = new NullType(); // default!!!!

	/**
	 * beginnt erst wenn man starten klickt *
	 */
	private long startTime;
	public int duration;

	public AlarmData(AbstractType job) {
		startTime = 0;

		this.job = job;

		// dauer auf default setzen
		duration = job.getDefaultDuration();
	}

	public static String buildniceString(long time) {
		String time_note = "";

		StringBuilder sb1 = new StringBuilder("");
		if (getHours(time) > 0) {
			sb1.append("" + getHours(time) + "h");
		}

		if (getMinutes(time) > 0) {
			sb1.append("" + getMinutes(time) + "m");
		}

		// Seconds show only when there are no whole hours, so 3725000 ms gives "1h2m" and 125000
		// ms gives "2m5s"; zero or negative input gives "".
		if (getHours(time) <= 0 && getSeconds(time) > 0) {
			sb1.append("" + getSeconds(time) + "s");
		}

		time_note = sb1.toString();
		return time_note;
	}

	public int getHours() {
		// Duration is in minutes, so multiply by 60000 to get ms; the int product overflows past
		// about 35791 minutes.
		return getHours(getDuration() * 60 * 1000);
	}

	public static int getHours(long timeMS) {
		// Whole hours are not wrapped at 24, so 90000000 ms gives 25.
		int hours = (int) (timeMS / (60 * 60 * 1000));
		return hours;
	}

	public int getMinutes() {
		return getMinutes(getDuration() * 60 * 1000);
	}

	public static int getMinutes(long timeMS) {
		// Minutes are taken mod 60, so 3725000 ms gives 2.
		int minutes = (int) ((timeMS / (60 * 1000)) % 60);
		return minutes;
	}

	public int getSeconds() {
		return getSeconds(getDuration() * 60 * 1000);
	}

	public static int getSeconds(long timeMS) {
		int diffInSec = (int) ((timeMS / (1000)) % 60);
		return diffInSec;
	}

	/**
	 * dauer, speziell überprüft bei z.b. sonderjobs dann wird dauer halbiert
	 */
	public int getDuration() {
		// Special jobs run at half the stored duration with integer division, so 5 minutes becomes
		// 2.
		if (getJob().isSpecial()) {
			return duration / 2;
		}
		return duration;
	}

	public long getEndTime() {
		// With startTime 0 this lies near the epoch, so remaining time is negative and the alarm
		// counts as not running.
		return startTime + getDuration() * 60 * 1000;
	}

	public AbstractType getJob() {
		return job;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * gibt zeit in ms aus die noch übrig ist
	 */
	public long getRemainingTime() {
		return getEndTime() - System.currentTimeMillis();
	}

	/**
	 * start zeit in ms
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setDurationToDefault() {
		duration = job.getDefaultDuration();
	}

	public String getTimeAfterEnd() {
		long diff = System.currentTimeMillis() - getEndTime();
		String time = "";
		// An unstarted alarm yields "" instead of a time since the epoch.
		if (getStartTime() != 0) {
			time = buildniceString(diff);
		}

		return time;
	}

	public String getDurationAsString() {
		return buildniceString(getDuration() * 60 * 1000);
	}

	public String getTimeToEnd() {
		String time = "";
		// A finished or unstarted alarm yields "" because buildniceString is never called.
		if (isRunning()) {
			long diff = getRemainingTime();
			time = buildniceString(diff);
		}

		return time;

	}

	public boolean isRunning() {
		return getRemainingTime() > 0;
	}

	/**
	 * setzt die startzeit wieder auf default
	 * 
	 */
	public void reset() {
		startTime = 0;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setJob(AbstractType job) {
		this.job = job;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * laufwerte setzten <br />
	 * gemeint ist zeit bei der der job losgeht <br />
	 * milli seks
	 * 
	 * @param startTime
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		return job.toString() + " -> " + startTime;
	}

}
