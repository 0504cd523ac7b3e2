/*
 * Translates a StatusDienst between server codes read by create, the names written by toString and
 * read by createFromDB, and the enum values. BESETZT and NICHT_BESETZT are deprecated but still
 * parsed by both factories.
 */
package com.sellatix.mobile.data.types;

public enum StatusDienst
{
	@Deprecated BESETZT,
	@Deprecated NICHT_BESETZT,
	NOT_GIVEN,
	ENDZEIT,
	ENDZEIT_STATISTIK,
	STATISTIK,
	CONFIRM;

	public static StatusDienst create(final String typ, final boolean rueckmeld)
	{
		StatusDienst dienst;
		
		// An empty code gives NOT_GIVEN. The rueckmeld flag only matters for "t" and "f": when it
		// is true, either code throws IllegalArgumentException, while every other code ignores the
		// flag. Codes are compared whole, so "e" and "es" stay distinct.
		if (typ.isEmpty())
		{
			dienst = NOT_GIVEN;
		}
		else if (typ.equals("t"))
		{
			if (rueckmeld)
			{
				throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + typ
				    + " (Rückmeldung!)");
			}
			dienst = BESETZT;
		}
		else if (typ.equals("f"))
		{
			if (rueckmeld)
			{
				throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + typ
				    + " (Rückmeldung!)");
			}
			dienst = NICHT_BESETZT;
		}
		else if (typ.equals("e"))
		{
			dienst = ENDZEIT;
		}
		else if (typ.equals("es"))
		{
			dienst = ENDZEIT_STATISTIK;
		}
		else if (typ.equals("s"))
		{
			// The code "s" yields CONFIRM, not STATISTIK. No code passed to create produces
			// STATISTIK, so that value is only reached through createFromDB.
			dienst = CONFIRM;
		}
		else
		{
			throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + typ);
		}
		
		return dienst;
	}
	
	public static StatusDienst createFromDB(final String typ)
	{
		StatusDienst dienst;
		
		// An empty string and "NOT_GIVEN" both give NOT_GIVEN. Every name toString writes is
		// accepted here, so stored values read back unchanged.
		if (typ.isEmpty())
		{
			dienst = NOT_GIVEN;
		}
		else if (typ.equals("BESETZT"))
		{
			dienst = BESETZT;
		}
		else if (typ.equals("NICHT_BESETZT"))
		{
			dienst = NICHT_BESETZT;
		}
		else if (typ.equals("NOT_GIVEN"))
		{
			dienst = NOT_GIVEN;
		}
		else if (typ.equals("ENDZEIT"))
		{
			dienst = ENDZEIT;
		}
		else if (typ.equals("ENDZEIT_STATISTIK"))
		{
			dienst = ENDZEIT_STATISTIK;
		}
		else if (typ.equals("STATISTIK"))
		{
			dienst = STATISTIK;
		}
		else if (typ.equals("CONFIRM"))
		{
			dienst = CONFIRM;
		}

		else
		{
			throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + typ);
		}
		
		return dienst;
	}
	
	@Override
	public String toString()
	{
		switch (this)
		{
			case BESETZT:				return "BESETZT";
			case NICHT_BESETZT:			return "NICHT_BESETZT";
			case NOT_GIVEN:				return "NOT_GIVEN";
			case ENDZEIT:				return "ENDZEIT";
			case ENDZEIT_STATISTIK:		return "ENDZEIT_STATISTIK";
			case STATISTIK:				return "STATISTIK";
			case CONFIRM:				return "CONFIRM";
			default:
				throw new IllegalArgumentException("Bei dem String handelt es sich um keinen erlaubten Dienst-Status: " + this);
		}
	}
}
