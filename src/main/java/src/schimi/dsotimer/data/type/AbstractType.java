/*
 * Serializable base for the kinds of timed units. It holds a name, a special flag, the current
 * subtype and the list of subtypes to choose from. Subclasses fill that list in setSubTypes(),
 * which runs from both constructors. Because the list is transient, it is rebuilt lazily after
 * deserialization.
 */
package src.schimi.dsotimer.data.type;

import java.io.Serializable;
import java.util.List;

import src.schimi.dsotimer.data.JobSubType;

public abstract class AbstractType implements Serializable
{

	protected String name;
	protected JobSubType subType;
	private boolean special = false;
	/**
	 * The list is not serialized, so it is null on a deserialized object until getSubTypes()
	 * rebuilds it.
	 */
	protected transient List<JobSubType> subTypes;

	/**
	 * Builds only the subtype list; name and subType stay null until the setters are called.
	 */
	public AbstractType()
	{
		setSubTypes();
	}

	/**
	 * Calls the subclass's setSubTypes() before the subclass's own field initializers have run, so
	 * that method may only assign the list.
	 */
	public AbstractType(String name, boolean special)
	{
		this.name = name;
		this.special = special;
		setSubTypes();
		// the first available subtype is the initial one
		this.subType = subTypes.get(0);
	}

	/**
	 * Needs a non-null subType, so it throws on an object made with the no-arg constructor until
	 * setSubType has been called.
	 */
	public int getDefaultDuration()
	{
		return subType.getDefaultDuration();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public JobSubType getSubType()
	{
		return this.subType;
	}

	public void setSubType(JobSubType state)
	{
		this.subType = state;
	}

	public boolean isSpecial()
	{
		return special;
	}

	public void setSpecial(boolean special)
	{
		this.special = special;
	}

	/**
	 * Lazy rebuild for objects restored by deserialization, where no constructor of this class
	 * runs and the transient list is therefore null.
	 */
	public List<JobSubType> getSubTypes()
	{
		if (subTypes == null)
		{
			setSubTypes();
		}
		return subTypes;
	}

	public void setSubTypes(List<JobSubType> subTypes)
	{
		this.subTypes = subTypes;
	}

	/**
	 * Must assign a non-empty list to subTypes, because the two-argument constructor takes element
	 * 0 as the starting subtype.
	 */
	protected abstract void setSubTypes();

	/**
	 * 
	 * @return R.drawable
	 */
	public abstract int getResourceDrawable();

	public abstract JobSubType getDefaultSubType();

	public abstract String getSpecialName();
}
