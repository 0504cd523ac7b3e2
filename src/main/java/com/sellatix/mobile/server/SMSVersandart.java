/*
 * Defines three SMS delivery types, each mapped to a lowercase server code and to a German display
 * label.
 */
package com.sellatix.mobile.server;

public enum SMSVersandart
{
	PRIO, STANDARD, BULK;

	/**
	 * Returns the code sent to the server, for example STANDARD gives "standard".
	 */
	public String getServerValue()
	{
		switch (this)
		{
		case PRIO:
			return "prio";
		case STANDARD:
			return "standard";
		case BULK:
			return "bulk";
		default:
			throw new IllegalArgumentException("SMS-Versandart unbekannt: " + this);
		}
	}

	/**
	 * The label differs from the server code: BULK displays as "Basis-SMS".
	 */
	@Override
	public String toString()
	{
		switch (this)
		{
		case PRIO:
			return "Prioritäts-SMS";
		case STANDARD:
			return "Standard-SMS";
		case BULK:
			return "Basis-SMS";
		default:
			throw new IllegalArgumentException("SMS-Versandart unbekannt: " + this);
		}
	}

}
