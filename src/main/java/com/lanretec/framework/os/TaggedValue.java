package com.lanretec.framework.os;

/**
 * Associates a value and a tag.
 */
public class TaggedValue
{
	/**
	 * Public and mutable; it holds the integer value with its tag.
	 */
	public int value;
	public String tag;

	public TaggedValue(int value, String tag)
	{
		this.value = value;
		this.tag = tag;
	}

}
