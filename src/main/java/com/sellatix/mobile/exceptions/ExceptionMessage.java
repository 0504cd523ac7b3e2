/*
 * Holds the message texts shared by exceptions in this package as public string constants; the
 * class has no other members.
 */
package com.sellatix.mobile.exceptions;

/**
 * Statische Klasse, die die Exception-Nachrichten enthält,
 * damit diese an zentraler Stelle gepflegt werde!
 * 
 */
public final class ExceptionMessage {
    	/**
    	 * NoDatabaseEntryException and NoSuchAccountException build their own messages inline with
    	 * the same wording, so editing this constant or NO_ACCOUNT does not change those messages.
    	 */
    	public static final String NO_DATABASE_ENTRY_EXCEPTION = "Kein Eintrag in der DB vorhanden!";
    	/**
    	 * Used as-is by DatabaseQueryException's no-argument constructor.
    	 */
    	public static final String DATABASE_QUERY_EXCEPTION = "Fehler bei der DB-Abfrage!";
    	public static final String NO_ACCOUNT = "Kein passender Account vorhanden!";
    	/**
    	 * These are format strings: NoSuchFragmentException fills the first placeholder with the
    	 * fragment name and, in the hint variant, the second with the hint via String.format.
    	 */
    	public static final String NO_SUCH_FRAGMENT = "Fragment %s wurde nicht gefunden.";
    	public static final String NO_SUCH_FRAGMENT_HINWEIS = "Fragment %s wurde nicht gefunden. Hinweis: %s";    	

    	public static final String ILLEGAL_ARG_EINSATZ_TYP = "Bei dem Buchstaben handelt es sich um keinen erlaubten Einsatz-Typ";
    	/**
    	 * The Unicode escapes keep the source ASCII-only, while the resulting strings still
    	 * contain the umlaut characters.
    	 */
    	public static final String ILLEGAL_ARG_ANFORDERUNGSPROFIL_TYP = "Kein zul\u00e4ssiger Typ eines Anforderungprofils";
    	public static final String ILLEGAL_ARG_DIENST_STATUS = "Bei dem String handelt es sich um keinen erlaubten Dienst-Status";
    	public static final String ILLEGAL_ARG_RUECKMELD_TYPE = "Bei dem String handelt es sich um keinen erlaubten R\u00fcckmelde-Typ";
    	public static final String ILLEGAL_ARG_RUECKMELD_DIENSTSTAT_STATUS = "Bei dem String handelt es sich um keinen erlaubten R\u00fcckmelde-Dienststatistik-Status";
    	public static final String ILLEGAL_ARG_RUECKMELD_STATUS = "Bei dem String handelt es sich um keinen erlaubten R\u00fcckmelde-Status";
    	public static final String ILLEGAL_ARG_ZEITRAUM_TYP = "Kein zul\u00e4ssiger Zeitraum-Typ";
    	public static final String ILLEGAL_ARG_PERM = "Hierbei handelt es sich um keinen vorhandenen Perm-Typ";
    }
