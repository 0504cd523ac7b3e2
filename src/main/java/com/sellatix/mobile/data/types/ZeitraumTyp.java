/*
 * Converts ZeitraumTyp between lower-case server names read by create, upper-case names written by
 * toString and read by createFromDB, and plural labels from toPluralString.
 */
package com.sellatix.mobile.data.types;

public enum ZeitraumTyp
{
	SCHICHT, ABSCHNITT, SCHICHT_ABSCHNITT;
	
	public static ZeitraumTyp create(final String typ)
	{
		ZeitraumTyp zeitraum;
		
		// An empty string returns null here, while createFromDB throws for the same input, so
		// callers of create get null for a missing type. Any other unknown name throws
		// IllegalArgumentException.
		if (typ.isEmpty())
		{
			zeitraum = null;
		}
		else if (typ.equals("schicht"))
		{
			zeitraum = SCHICHT;
		}
		else if (typ.equals("abschnitt"))
		{
			zeitraum = ABSCHNITT;
		}
		else if (typ.equals("schicht_abschnitt"))
		{
			zeitraum = SCHICHT_ABSCHNITT;
		}
		else
		{
			throw new IllegalArgumentException("Kein zulässiger Zeitraum-Typ: " + typ);
		}
		
		return zeitraum;
	}
	
	public static ZeitraumTyp createFromDB(final String typ)
	{
		ZeitraumTyp zeitraum;
		
		if (typ.isEmpty())
		{
			throw new IllegalArgumentException("Kein zulässiger Zeitraum-Typ");
		}
		else if (typ.equals("SCHICHT"))
		{
			zeitraum = SCHICHT;
		}
		else if (typ.equals("ABSCHNITT"))
		{
			zeitraum = ABSCHNITT;
		}
		else if (typ.equals("SCHICHT_ABSCHNITT"))
		{
			zeitraum = SCHICHT_ABSCHNITT;
		}
		else
		{
			throw new IllegalArgumentException("Kein zulässiger Zeitraum-Typ: " + typ);
		}
		
		return zeitraum;
	}

	@Override
	public String toString()
	{
		switch (this)
		{
			case SCHICHT:				return "SCHICHT";
			case ABSCHNITT:				return "ABSCHNITT";
			case SCHICHT_ABSCHNITT:		return "SCHICHT_ABSCHNITT";
			default:
				throw new IllegalArgumentException("Kein zulässiger Zeitraum-Typ: " + this);
		}
	}
	
	/**
	 * Gives the plural label for a value; for example, SCHICHT_ABSCHNITT renders as "Schichten /
	 * Abschnitte".
	 */
	public String toPluralString()
	{
		switch (this)
		{
			case SCHICHT:				return "Schichten";
			case ABSCHNITT:				return "Abschnitte";
			case SCHICHT_ABSCHNITT:		return "Schichten / Abschnitte";
			default:
				return null;
		}
	}
}
