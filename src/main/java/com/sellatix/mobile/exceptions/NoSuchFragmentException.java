package com.sellatix.mobile.exceptions;

/**
 * Fragment wurde nicht gefunden.
 * 
 * 
 */
public class NoSuchFragmentException extends Exception {
	private static final long serialVersionUID = 2256726987045538664L;

	/**
	 * Konstruiert eine neue NoSuchFragmentException
	 * @param fragmentName Fragment-Name
	 */
	public NoSuchFragmentException( String fragmentName ) {
		// "Map" gives "Fragment Map wurde nicht gefunden."
		super( String.format( ExceptionMessage.NO_SUCH_FRAGMENT, fragmentName ) );
	}		

	/**
	 * Konstruiert eine neue NoSuchFragmentException
	 * @param fragmentName Fragment-Name
	 * @param hinweis Klarere Exception-Fehlermessage
	 */
	public NoSuchFragmentException( String fragmentName, String hinweis ) {
		// The argument order must match the two placeholders: fragment name first, then the hint.
		super( String.format( ExceptionMessage.NO_SUCH_FRAGMENT_HINWEIS, fragmentName, hinweis ) );
	}		
}
