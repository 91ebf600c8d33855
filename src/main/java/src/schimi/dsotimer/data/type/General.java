/*
 * General timer type with a fixed drawable and two subtypes; both the starting subtype and the
 * default are Reist.
 */
package src.schimi.dsotimer.data.type;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class General extends AbstractType
{
	private static final long serialVersionUID = 7842139816796559946L;

	public General(String name, boolean special)
	{
		super(name, special);
	}

	@Override
	public int getResourceDrawable()
	{
		return R.drawable.general;
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Reist;
	}

	@Override
	protected void setSubTypes()
	{
		// Reist comes first, so the subtype set by the constructor matches getDefaultSubType.
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Reist);
		subTypes.add(JobSubType.Erholen);
	}

	@Override
	public String getSpecialName()
	{
		return "Veteran";
	}

}
