/*
 * Resource deposit type. Besides the base state it tracks a level, an amount and a production time
 * per unit. The amount and the production time fall back to per-subtype defaults from the two
 * static lookup tables whenever the stored value is 1 or below.
 */
package src.schimi.dsotimer.data.type;

import android.util.Log;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class Vorkommen extends AbstractType
{
	private static final long serialVersionUID = -6361193574684546990L;

	/**
	 * A value of 1 or below in anzahl or productionTimeSeconds means "not set"; the getters
	 * replace it with the subtype default.
	 */
	private int level = 1;
	private int anzahl = -1;
	private int productionTimeSeconds = 1;

	public Vorkommen(String name, boolean special)
	{
		super(name, special);
	}

	/**
	 * Computes the time only on first use and then caches it; for example, Vorkommen_Eisen stores
	 * 6 * 60 = 360. A later subtype change does not recompute the value unless it is first set
	 * back to 1 or below.
	 */
	public int getProductionTimeInSeconds()
	{
		if (productionTimeSeconds <= 1)
		{
			Log.d("vorkommen", " prodtime: " + this.getSubType());
			this.setProductionTimeInSeconds(getSecondsForUnit(this.getSubType()));
		}
		return productionTimeSeconds;
	}

	public void setProductionTimeInSeconds(int productionTimeInSeconds)
	{
		this.productionTimeSeconds = productionTimeInSeconds;
		Log.d("Vorkommen", "setproductiontimesec: " + this.productionTimeSeconds);
	}

	@Override
	public int getResourceDrawable()
	{
		return R.drawable.vorkommen;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}

	public int getLevel()
	{
		return level;
	}

	public void setAnzahl(int anzahl)
	{
		this.anzahl = anzahl;
	}

	/**
	 * Starts at -1, so the first call stores the subtype default, for example 720 for
	 * Vorkommen_Kupfer. A stored 0 or 1 is also replaced.
	 */
	public int getAnzahl()
	{
		if (anzahl <= 1)
		{
			this.setAnzahl(getDefaultValueForType(this.getSubType()));
		}
		return anzahl;
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Vorkommen_Kupfer;
	}

	@Override
	protected void setSubTypes()
	{
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Vorkommen_Kupfer);
		subTypes.add(JobSubType.Vorkommen_Eisen);
		subTypes.add(JobSubType.Vorkommen_Kohle);
		subTypes.add(JobSubType.Vorkommen_Gold);
	}

	@Override
	public String getSpecialName()
	{
		return "keins...";
	}

	/**
	 * Returns 20000 for every subtype; the argument is not read.
	 */
	public int getMaxValueForSeekBar(JobSubType type)
	{
		return 20000;
	}

	/**
	 * Maps each of the four deposit subtypes to its default amount. Any other subtype is logged
	 * and gets 1000, and a null type throws because equals is called on it.
	 */
	public static int getDefaultValueForType(JobSubType type)
	{
		if (type.equals(JobSubType.Vorkommen_Kupfer))
		{
			return 720;
		}
		else if (type.equals(JobSubType.Vorkommen_Eisen))
		{
			return 550;
		}
		else if (type.equals(JobSubType.Vorkommen_Gold))
		{
			return 300;
		}
		else if (type.equals(JobSubType.Vorkommen_Kohle))
		{
			return 3500;
		}
		else
		{
			Log.d("Vorkommen", "kenne den typ " + type.toString() + " gar nicht...schon komisch...");
		}
		return 1000;
	}

	/**
	 * Returns the seconds per produced unit: Kupfer 180, Eisen 360, Gold 720 and Kohle 90. Any
	 * other subtype is logged and gets 1000.
	 */
	public static int getSecondsForUnit(JobSubType type)
	{
		if (type.equals(JobSubType.Vorkommen_Kupfer))
		{
			return 3 * 60; // 180 secs
		}
		else if (type.equals(JobSubType.Vorkommen_Eisen))
		{
			return 6 * 60;
		}
		else if (type.equals(JobSubType.Vorkommen_Gold))
		{
			return 12 * 60;
		}
		else if (type.equals(JobSubType.Vorkommen_Kohle))
		{
			return (60 + 30); // 90sec
		}
		else
		{
			Log.d("Vorkommen", "kenne den typ gar nicht...schon komisch...2");
		}
		return 1000;
	}

}
