/*
 * Food buff timer type. It offers three subtypes and starts on Picknickkorb, maps the current
 * subtype to its drawable, and can record the name of the unit that receives the buff.
 */
package src.schimi.dsotimer.data.type;

import java.util.ArrayList;

import src.schimi.dsotimer.R;
import src.schimi.dsotimer.data.JobSubType;

public class Buff extends AbstractType
{
	private static final long serialVersionUID = 7842139816796559946L;

	private String buffTargetName = null;

	public Buff(String name)
	{
		super(name, false);
		// Overrides the starting subtype, which the base constructor set to the first list entry,
		// Fischteller.
		super.setSubType(JobSubType.Picknickkorb);
	}

	@Override
	public int getResourceDrawable()
	{
		// Picks a drawable for each of the three subtypes and falls back to the empty drawable for
		// any other value.
		return this.getSubType().equals(JobSubType.Fischteller) ? R.drawable.fishteller : this.getSubType().equals(JobSubType.Deftige_Stulle) ? R.drawable.stulle
				: this.getSubType().equals(JobSubType.Picknickkorb) ? R.drawable.picknickkorb : R.drawable.empty;
	}

	public String getBuffTargetName()
	{
		return buffTargetName;
	}

	public void setBuffTargetName(String buffTargetName)
	{
		this.buffTargetName = buffTargetName;
	}

	@Override
	public JobSubType getDefaultSubType()
	{
		return JobSubType.Picknickkorb;

	}

	@Override
	protected void setSubTypes()
	{
		// The list order decides which subtype the base constructor picks first, before the
		// constructor above replaces it.
		this.subTypes = new ArrayList<JobSubType>();
		subTypes.add(JobSubType.Fischteller);
		subTypes.add(JobSubType.Deftige_Stulle);
		subTypes.add(JobSubType.Picknickkorb);
	}

	@Override
	public String getSpecialName()
	{
		return "DoubleBuff";
	}

}
