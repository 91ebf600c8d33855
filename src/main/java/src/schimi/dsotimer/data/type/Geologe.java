/*
 * Geologist timer type with a fixed drawable and nine resource subtypes, starting on Steine, which
 * is also the default.
 */
package src.schimi.dsotimer.data.type;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class Geologe extends AbstractType
{
	private static final long serialVersionUID = 4623749538693726564L;

	public Geologe(String name, boolean special)
	{
		super(name, special);
	}

	@Override
	public int getResourceDrawable()
	{
		return R.drawable.geologe;
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Steine;
	}

	@Override
	protected void setSubTypes()
	{
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Steine);
		subTypes.add(JobSubType.Kupfer);
		subTypes.add(JobSubType.Marmor);
		subTypes.add(JobSubType.Eisen);
		subTypes.add(JobSubType.Kohle);
		subTypes.add(JobSubType.Gold);
		subTypes.add(JobSubType.Granit);
		subTypes.add(JobSubType.Titan);
		subTypes.add(JobSubType.Salpeter);
	}

	@Override
	public String getSpecialName()
	{
		return "Fröhlicher Geologe";
	}

}
