/*
 * Placeholder type named "null" with an empty drawable and two subtypes.
 */
package src.schimi.dsotimer.data.type;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class NullType extends AbstractType
{
	private static final long serialVersionUID = 4900033566438249990L;

	public NullType()
	{
		// The starting subtype is the first list entry, Steine, while getDefaultSubType returns
		// Test.
		super("null", false);
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Test;
	}

	@Override
	public int getResourceDrawable()
	{
		return R.drawable.empty;
	}

	@Override
	protected void setSubTypes()
	{
		// Two entries keep subTypes.get(0) valid for the base constructor.
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Steine);
		subTypes.add(JobSubType.Test);
	}

	@Override
	public String getSpecialName()
	{
		return "Doppen-NULL";
	}

}
