package com.sellatix.mobile.data.types;

import java.io.Serializable;

/**
 * Sammelt die Informationen zum Absender: Wer ist der Absender (Text) und von welcher Art ist
 * der Absender (User, Server).
 */

public class AbsenderModel implements Serializable
{
	private static final long serialVersionUID = 7904808402552851843L;

	/**
	 * toString gives the lower-case names "server" and "user"; name() still gives the upper-case
	 * constant names.
	 */
	public enum Type
	{
		SERVER,
		USER;

		@Override
		public String toString()
		{
			switch (this)
			{
				case SERVER:
					return "server";
				case USER:
					return "user";
				default:
					throw new IllegalStateException("Absender type unbekannt: " + this);
			}
		}
	}
	private final String text;
	private final AbsenderModel.Type type;

	public AbsenderModel(final String text,
	                     final AbsenderModel.Type type)
	{
		this.text = text;
		this.type = type;
	}

	public String getText()
	{
		return text;
	}

	public AbsenderModel.Type getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		// Only the text is returned, so the sender type is lost when an instance is shown as a
		// string.
		return this.getText();
	}
}
