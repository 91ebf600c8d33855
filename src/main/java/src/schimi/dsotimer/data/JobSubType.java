/*
 * Lists every kind of timed job, each with a default length in minutes, a display name from string
 * resources and a name for selection dialogs. AlarmData takes the default as its duration and
 * halves it for special jobs, so Kupfer's 10 minutes become 5. DSOIconView shows getName on the
 * icon. The treasure and adventure variants share one getName and differ only in getSelectionName,
 * which appends a length word. Durations are turned into milliseconds as int products
 * (minutes*60*1000), so values up to about 35791 minutes fit.
 */
package src.schimi.dsotimer.data;

import android.content.Context;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.type.Vorkommen;

public enum JobSubType {

	/**
	 * Only constant with a fixed non-resource name; its 1 minute becomes 0 if its job is special,
	 * because the halving uses integer division.
	 */
	Test {
		@Override
		public int getDefaultDuration() {
			return 1;
		}
		@Override
		public String getName(Context con) {
			return "Test";
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	/**
	 * 4 minutes becomes 240000 ms, which buildniceString formats as "4m".
	 */
	Steine {
		@Override
		public int getDefaultDuration() {
			return 4;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeStones );
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Kupfer {
		@Override
		public int getDefaultDuration() {
			return 10;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeCopper);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Marmor {
		@Override
		public int getDefaultDuration() {
			return 30;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeMarble);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	/**
	 * 60 minutes formats as "1h": zero minutes are left out, and seconds are dropped whenever
	 * hours are shown.
	 */
	Eisen {
		@Override
		public int getDefaultDuration() {
			return 60;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeIron);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	/**
	 * Kohle, Gold, Granit and Erholen all default to 240 minutes, shown as "4h".
	 */
	Kohle {
		@Override
		public int getDefaultDuration() {
			return 240;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeCoal);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Gold {
		@Override
		public int getDefaultDuration() {
			return 240;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeGold);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Granit {
		@Override
		public int getDefaultDuration() {
			return 240;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeGranite);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Titan {
		@Override
		public int getDefaultDuration() {
			return 480;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTitanium);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	/**
	 * 600 minutes formats as "10h".
	 */
	Salpeter {
		@Override
		public int getDefaultDuration() {
			return 600;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeNitre);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},

	Reist {
		@Override
		public int getDefaultDuration() {
			return 30;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTravel);
		}

		@Override
		public String getSelectionName(Context con) {
			return  getName(con);
		}
	},

	Erholen {
		@Override
		public int getDefaultDuration() {
			return 240;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeRecover);
		}

		@Override
		public String getSelectionName(Context con) {
			return  getName(con);
		}
	},

	/**
	 * Shares its label with the other three treasure lengths; only the selection name tells them
	 * apart by appending the resource word for short. Its 360 minutes show as "6h".
	 */
	Schatz_kurz {
		@Override
		public int getDefaultDuration() {
			return 360;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTreasure);
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationShort);
		}
	},
	Schatz_mittel {
		@Override
		public int getDefaultDuration() {
			return 720;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTreasure);
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationMedium);
		}
	},
	Schatz_lang {
		@Override
		public int getDefaultDuration() {
			return 1440;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTreasure);
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationLong);
		}
	},
	/**
	 * 2880 minutes formats as "48h", because hours are not wrapped into days.
	 */
	Schatz_sehr_lang {
		@Override
		public int getDefaultDuration() {
			return 2880;
		}
		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeTreasure);
		}
		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationVeryLong);
		}
	},

	/**
	 * The adventure lengths run 1440, 1920 and 2880 minutes, shown as "24h", "32h" and "48h".
	 */
	Abenteuer_kurz {
		@Override
		public int getDefaultDuration() {
			return 1440;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeAdventure);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationShort);
		}
	},
	Abenteuer_mittel {
		@Override
		public int getDefaultDuration() {
			return 1920;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeAdventure);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationMedium);
		}
	},
	Abenteuer_lang {
		@Override
		public int getDefaultDuration() {
			return 2880;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeAdventure);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con)+" "+con.getResources().getString(R.string.durationLong);
		}
	},

	/**
	 * The default is built from Vorkommen's value for this constant times the whole minutes in its
	 * unit. The division by 60 is integer division, so a unit shorter than 60 seconds gives a
	 * duration of 0, and 90 seconds count as 1 minute.
	 */
	Vorkommen_Kupfer {
		@Override
		public int getDefaultDuration() {
			return Vorkommen.getDefaultValueForType(this)
					* (Vorkommen.getSecondsForUnit(this) / 60);
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeCopper);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Vorkommen_Eisen {
		@Override
		public int getDefaultDuration() {
			return Vorkommen.getDefaultValueForType(this)
					* (Vorkommen.getSecondsForUnit(this) / 60);
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeIron);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Vorkommen_Kohle {
		@Override
		public int getDefaultDuration() {
			return Vorkommen.getDefaultValueForType(this)
					* (Vorkommen.getSecondsForUnit(this) / 60);
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeCoal);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Vorkommen_Gold {
		@Override
		public int getDefaultDuration() {
			return Vorkommen.getDefaultValueForType(this)
					* (Vorkommen.getSecondsForUnit(this) / 60);
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeGold);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},

	/**
	 * The food entries default to 30, 120 and 360 minutes, shown as "30m", "2h" and "6h".
	 */
	Fischteller {
		@Override
		public int getDefaultDuration() {
			return 30;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeFishPlate);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Deftige_Stulle {
		@Override
		public int getDefaultDuration() {
			return 120;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeSandwich);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	},
	Picknickkorb {
		@Override
		public int getDefaultDuration() {
			return 360;
		}

		@Override
		public String getName(Context con) {
			return con.getResources().getString(R.string.subTypeBasket);
		}

		@Override
		public String getSelectionName(Context con) {
			return getName(con);
		}
	};

	/**
	 * standartdauer in minuten
	 */
	public abstract int getDefaultDuration();
	
	/**
	 * name wie er in option dialog nutzbar sein soll
	 * @param context
	 */
	public abstract String getSelectionName(Context context);

	/**
	 * name fuer option auswahl
	 */
	public abstract String getName(Context context);
}
