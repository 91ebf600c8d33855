/*
 * Explorer timer type with a fixed drawable and seven subtypes: four treasure searches and three
 * adventure searches.
 */
package src.schimi.dsotimer.data.type;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class Entdecker extends AbstractType
{
	private static final long serialVersionUID = -6361193574684546990L;

	public Entdecker(String name, boolean special)
	{
		super(name, special);
	}

	@Override
	public int getResourceDrawable()
	{
		return R.drawable.entdecker;
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Abenteuer_kurz;
	}

	@Override
	protected void setSubTypes()
	{
		// The base constructor starts on the first entry, Schatz_kurz, while getDefaultSubType
		// reports Abenteuer_kurz.
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Schatz_kurz);
		subTypes.add(JobSubType.Schatz_mittel);
		subTypes.add(JobSubType.Schatz_lang);
		subTypes.add(JobSubType.Schatz_sehr_lang);
		subTypes.add(JobSubType.Abenteuer_kurz);
		subTypes.add(JobSubType.Abenteuer_mittel);
		subTypes.add(JobSubType.Abenteuer_lang);
	}

	@Override
	public String getSpecialName()
	{
		return "Erfahrener Entdecker";
	}

}
