/*
 * Turns a JSON array of action names into three flags saying whether "meld", "abs" and "storno"
 * are permitted. The constructor is private, so fromJSON is the only way to build an instance.
 */
package com.sellatix.mobile.data.types;

import java.io.Serializable;

import org.json.simple.JSONArray;

public class AktionenMelden implements Serializable
{
	private boolean	meldAllowed	= false;
	private boolean	absAllowed	= false;
	private boolean	stornoAllowed	= false;
	
	public static AktionenMelden fromJSON(final JSONArray json)
	{
		boolean meldAllowed	= false;
		boolean absAllowed	= false;
		boolean stornoAllowed	= false;
		// Each flag is OR-ed across the loop, so order and duplicates in the array do not matter,
		// and an empty array leaves all three flags false. An element that is not a String fails
		// the cast with a ClassCastException.
		for (final Object obj : json)
		{
			final String objString = (String) obj;
			meldAllowed = meldAllowed || ("meld".equals(objString));
			absAllowed = absAllowed || ("abs".equals(objString));
			stornoAllowed = stornoAllowed || ("storno".equals(objString));
		}
		
		return new AktionenMelden(meldAllowed, absAllowed, stornoAllowed);
	}
	
	private AktionenMelden(final boolean meldAllowed, final boolean absAllowed, final boolean stornoAllowed)
	{
		super();
		this.meldAllowed = meldAllowed;
		this.absAllowed = absAllowed;
		this.stornoAllowed = stornoAllowed;
	}
	
	public boolean isMeldAllowed()
	{
		return meldAllowed;
	}
	public boolean isAbsAllowed()
	{
		return absAllowed;
	}
	public boolean isStornoAllowed()
	{
		return stornoAllowed;
	}
	public boolean mindEineAktionErlaubt()
	{
		return this.meldAllowed || this.absAllowed || this.stornoAllowed;
	}
}
