/*
 * Maps the two EinsatzTyp values between three forms: a lower-case letter read by create, the
 * upper-case name written by toString and read back by createFromDB, and a capitalized label from
 * toLongString.
 */
package com.sellatix.mobile.data.types;

public enum EinsatzTyp
{
	DIENST,
	TERMIN;

	public static EinsatzTyp create(final String typ)
	{
		// Only the first character is examined and the match is case-sensitive, so "d" and
		// "dienst" both give DIENST, while "D" or an empty string throws IllegalArgumentException.
		if (typ.isEmpty())
		{
			throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ");
		}
		else if (typ.toCharArray()[0] == 'd')
		{
			return DIENST;
		}
		else if (typ.toCharArray()[0] == 't')
		{
			return TERMIN;
		}
		else
		{
			throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ: " + typ);
		}
	}
	
	public static EinsatzTyp createFromDB(final String typ)
	{
		// Accepts exactly the strings toString produces, so a stored value reads back unchanged.
		if (typ.isEmpty())
		{
			throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ");
		}
		else if (typ.equals("DIENST"))
		{
			return DIENST;
		}
		else if (typ.equals("TERMIN"))
		{
			return TERMIN;
		}
		else
		{
			throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ: " + typ);
		}
	}
	
	@Override
	public String toString()
	{
		switch (this)
		{
			case DIENST:	return "DIENST";
			case TERMIN:	return "TERMIN";
			default:	throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ: " + this);
		}
	}

	public String toLongString()
	{
		switch (this)
		{
			case DIENST:	return "Dienst";
			case TERMIN:	return "Termin";
			default:	throw new IllegalArgumentException("Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ: " + this);
		}
	}
}
