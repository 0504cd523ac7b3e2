/*
 * Exposes two SQLite tables under one ContentProvider authority: the Einsatz table, addressable as
 * a collection or as one row by numeric id, and the EinsatzRueckmeldStack table, addressable only
 * as a collection. Each public operation matches the URI with sUriMatcher, adds an "_id=<id>"
 * condition for item URIs and hands off to a private per-table helper. That helper runs the call
 * on a database from the HiOrgOrmDbHelper created in onCreate. Helpers log exceptions from the
 * database call and return null, -1 or 0; unmatched URIs raise DatabaseQueryException. The nested
 * classes hold table names, content URIs and column names.
 */
package com.sellatix.mobile.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.sellatix.mobile.exceptions.DatabaseQueryException;
import com.sellatix.mobile.storage.HiOrgBaseColumns;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;

public class EinsatzContentProvider extends ContentProvider {
    private static final String LOG_TAG = EinsatzContentProvider.class.getName();
    public static final String AUTHORITY = "com.sellatix.mobile.provider.einsatz";
    public static final String SCHEME = "content://";
    /**
     * Match codes returned by sUriMatcher; delete, insert, query and update switch on them.
     */
    private static final int EINSAETZE = 1;
    private static final int EINSAETZE_ID = 2;
    private static final int EINSATZ_RUECKMELD_STACK = 3;
    /**
     * Three routes are registered: the Einsatz table, one Einsatz row by numeric id, and the stack
     * table as a whole. The stack table has no item route, so .../hiorg__einsatz_rueckmeld_stack/5
     * matches nothing and is rejected.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY,
                           Einsatz.PATH,
                           EINSAETZE);

        // Only a numeric segment matches "#", for example .../hiorg__einsatz/42.
        sUriMatcher.addURI(AUTHORITY,
                           Einsatz.PATH + "/#",
                           EINSAETZE_ID);

        sUriMatcher.addURI(AUTHORITY,
                           EinsatzRueckmeldStack.PATH,
                           EINSATZ_RUECKMELD_STACK);
    }

    /**
     * Single helper through which both the Einsatz and the stack table are reached.
     */
    private HiOrgOrmDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Set here because the platform calls onCreate before any other provider method.
        mDbHelper = new HiOrgOrmDbHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {

        int returnCount;
        String modifiedSelection;
        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case EINSAETZE:
                // A collection delete passes the selection through; a null selection removes every
                // Einsatz row.
                returnCount = deleteEinsatz(selection,
                                            selectionArgs);
                break;
            case EINSAETZE_ID:
                // The id is inlined as a literal, so selectionArgs bind only to the caller's
                // placeholders. With id 42 and selection "account=?", the clause becomes "_id=42
                // AND (account=?)" with one argument.
                long einsatzId = ContentUris.parseId(uri);
                modifiedSelection = "_id=" + einsatzId;
                if (selection != null && !selection.isEmpty()) {
                    modifiedSelection += " AND (" + selection + ")";
                }
                returnCount = deleteEinsatz(modifiedSelection,
                                            selectionArgs);
                break;
            case EINSATZ_RUECKMELD_STACK:
                // The stack table only supports collection-wide deletes, so a single stack row is
                // removed by giving a selection on its columns.
                returnCount = deleteEinsatzRueckmeldStack(selection, selectionArgs);
                break;
            // Unrecognised URIs are logged and rejected with DatabaseQueryException.
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        return returnCount;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any of the three routes.
        return null;
    }

    @Override
    public Uri insert(Uri uri,
                      ContentValues values) {
        Uri returnUri;
        // Inserts are accepted for both collection URIs; an item URI such as .../hiorg__einsatz/42
        // has no case here and throws.
        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case EINSAETZE:
                long id = insertEinsatz(values);
                // If the insert failed, id is -1 and null is returned instead of a row URI.
                returnUri = id == -1 ? null : ContentUris.withAppendedId(uri, id);
                break;
            case EINSATZ_RUECKMELD_STACK:
                // Same -1 check as above; a stack insert that yields new row id 5 returns
                // .../hiorg__einsatz_rueckmeld_stack/5.
                long id2 = insertEinsatzRueckmeldStack(values);
                returnUri = id2 == -1 ? null : ContentUris.withAppendedId(uri, id2);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        return returnUri;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // Uri Maching: erkennt die uri und entscheided, welche queryt verwendet werden müssen.
        Cursor returnCursor;

        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case EINSAETZE:
                returnCursor = queryAllEinsaetze(projection,
                                                 selection,
                                                 selectionArgs,
                                                 sortOrder);
                break;
            case EINSAETZE_ID:
                // parseId reads the last segment: .../hiorg__einsatz/42 yields 42, which
                // queryEinsatz turns into "_id=42".
                long einsatzId = ContentUris.parseId(uri);
                returnCursor = queryEinsatz(einsatzId,
                                            projection,
                                            selection,
                                            selectionArgs,
                                            sortOrder);
                break;
            case EINSATZ_RUECKMELD_STACK:
                // Stack rows are only queried as a collection and are narrowed through the
                // selection, for example "einsatz_id=?".
                returnCursor = queryEinsatzRueckmeldStack(projection,
                                                          selection,
                                                          selectionArgs,
                                                          sortOrder);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }

        // Null when the chosen helper caught an exception.
        return returnCursor;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        int returnCount;
        String modifiedSelection;
        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case EINSAETZE:
                // Collection update; with a null selection every Einsatz row receives the values.
                returnCount = updateEinsatz(values,
                                            selection,
                                            selectionArgs);
                break;
            case EINSAETZE_ID:
                long einsatzId = ContentUris.parseId(uri);
                // Built the same way as in delete and queryEinsatz; the three copies must stay in
                // step so that an id addresses the same rows for reading, updating and deleting.
                modifiedSelection = "_id=" + einsatzId;
                if (selection != null && !selection.isEmpty()) {
                    modifiedSelection += " AND (" + selection + ")";
                }
                returnCount = updateEinsatz(values,
                                            modifiedSelection,
                                            selectionArgs);
                break;
            case EINSATZ_RUECKMELD_STACK:
                // Stack updates take the caller's selection unchanged, since that table has no id
                // route.
                returnCount = updateEinsatzRueckmeldStack(values, selection, selectionArgs);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        // Count of changed rows; it is also 0 when the helper caught an exception.
        return returnCount;
    }

    /**
     * Puts the caller's selection in parentheses after "_id=<id>" so an OR inside it stays bound
     * to this id. The id goes into the SQL text, and selectionArgs bind only to the caller's
     * placeholders. Any exception, including one from opening the database, is logged and gives a
     * null cursor.
     */
    private Cursor queryEinsatz(long einsatzId,
                                String[] projection,
                                String selection,
                                String[] selectionArgs,
                                String sortOrder) {
        Cursor returnCursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            String modifiedSelection = "_id=" + einsatzId;

            if (selection != null && !selection.isEmpty()) {
                modifiedSelection += " AND (" + selection + ")";
            }
            returnCursor = db.query(Einsatz.PATH,
                                    projection,
                                    modifiedSelection,
                                    selectionArgs,
                                    null,
                                    null,
                                    sortOrder);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return returnCursor;
    }

    /**
     * Passes the caller's arguments straight to the Einsatz table with no grouping; returns null
     * on any caught exception.
     */
    private Cursor queryAllEinsaetze(String[] projection,
                                     String selection,
                                     String[] selectionArgs,
                                     String sortOrder) {
        Cursor returnCursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            returnCursor = db.query(Einsatz.PATH,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null,
                                    null,
                                    sortOrder);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return returnCursor;
    }

    /**
     * Works like queryAllEinsaetze, but against the stack table.
     */
    private Cursor queryEinsatzRueckmeldStack(String[] projection,
                                              String selection,
                                              String[] selectionArgs,
                                              String sortOrder) {
        Cursor returnCursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            returnCursor = db.query(EinsatzRueckmeldStack.PATH,
                                    projection,
                                    selection,
                                    selectionArgs,
                                    null,
                                    null,
                                    sortOrder);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return returnCursor;
    }

    /**
     * Returns the new Einsatz row id, or -1 when insert reports failure or throws; insert then
     * turns -1 into a null URI. getWritableDatabase sits outside the try, so an error opening the
     * database propagates instead of becoming -1.
     */
    private long insertEinsatz(ContentValues values) {
        long newid = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            newid = db.insert(Einsatz.PATH,
                              null,
                              values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return newid;
    }

    /**
     * Same contract as insertEinsatz, for the stack table.
     */
    private long insertEinsatzRueckmeldStack(ContentValues values) {
        long newid = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            newid = db.insert(EinsatzRueckmeldStack.PATH,
                              null,
                              values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return newid;
    }

    /**
     * Returns the number of updated Einsatz rows, or 0 when the update throws; opening the
     * database is outside the try, so those errors propagate.
     */
    private int updateEinsatz(ContentValues values,
                              String selection,
                              String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.update(Einsatz.PATH,
                                 values,
                                 selection,
                                 selectionArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * Stack-table counterpart of updateEinsatz, with the same return and error behaviour.
     */
    private int updateEinsatzRueckmeldStack(ContentValues values,
                                            String selection,
                                            String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.update(EinsatzRueckmeldStack.PATH,
                                 values,
                                 selection,
                                 selectionArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * Returns the number of rows deleted from the Einsatz table, or 0 when the delete throws.
     */
    private int deleteEinsatz(String selection,
                              String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.delete(Einsatz.PATH,
                                 selection,
                                 selectionArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * Stack-table counterpart of deleteEinsatz.
     */
    private int deleteEinsatzRueckmeldStack(String selection,
                                            String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.delete(EinsatzRueckmeldStack.PATH,
                                 selection,
                                 selectionArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * PATH is both the Einsatz table name in every db call and the URI segment registered in
     * sUriMatcher.
     */
    public static final class Einsatz implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__einsatz";

        public static final String PATH_DETAILS = "hiorg__einsatz_detail";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        /**
         * Column names follow, used as ContentValues keys, projection entries and selection terms.
         */
        public static final String TYPE = "type";

        public static final String DETAIL_TYPE = "detail_type";

        public static final String DETAIL_ONLINE_ID = "detail_online_id";

        public static final String DETAIL_LASTDETAILUPDATE = "lastdetailupdate";

        public static final String DETAIL_REF_USER_ID = "ref_user_id";

        public static final String ACCOUNT = "account";

        public static final String ONLINE_ID = "online_id";

        public static final String ANZ_SANIS = "anz_sanis";

        public static final String ANZ_BES = "anz_bes";

        public static final String KATEGORIE = "kategorie";

        public static final String BEZEICHNUNG = "bezeichnung";

        public static final String BEM = "bem";

        public static final String BEM_INTERN = "bem_intern";

        public static final String EINSATZLEITER = "einsatzleiter";

        public static final String VERPFLEGUNG = "verpflegung";

        public static final String KLEIDUNG = "kleidung";

        public static final String ANSPRECH = "ansprech";

        public static final String ABS_NAME = "abs_name";

        public static final String ABS_ADRESSE = "abs_adresse";

        public static final String ABS_ORT = "abs_ort";

        public static final String ABS_TEL = "abs_tel";

        public static final String ABS_TEL_ANZEIGE = "abs_tel_anzeige";

        public static final String ABS_EMAIL = "abs_email";

        public static final String ABSAGE_GRUND = "absage_grund";

        /**
         * The VERN_ORT constants map to columns spelled veran_ort..., so column names must come
         * from these constants rather than be derived from the constant names.
         */
        public static final String VERN_ORT = "veran_ort";

        public static final String VERN_ORT_LATITUDE = "veran_ort_latitude";

        public static final String VERN_ORT_LONGITUDE = "veran_ort_longitude";

        public static final String RUECKMELDUNG = "rueckmeldung";

        public static final String GRUPPE = "gruppe";

        public static final String DIENSTART = "dienstart";

        public static final String STATUS_HELFER = "status_helfer";

        public static final String SORTDATE = "sortdate";

        /**
         * HELFER_END_DATE and HELFER_START_DATE map to helferend and helferstart, without a date
         * suffix.
         */
        public static final String HELFER_END_DATE = "helferend";

        public static final String HELFER_START_DATE = "helferstart";

        public static final String ZEITRAEUME_GLEICH_BEHANDELN = "zeitraeume_gleich_behandeln";

        public static final String TREFF_ZEIT = "treff_zeit";

        public static final String ENDZEIT_TATS = "endzeit_tats";

        public static final String TREFF_ORT = "treff_ort";

        public static final String VERANSTALTUNG_FREIGEGEBEN = "veranstaltung_freigegeben";

        public static final String VERANSTALTER = "veranstalter";

        /**
         * STATUS_ZEITRAUMTYP maps to the column zeitraum_typ.
         */
        public static final String STATUS_ZEITRAUMTYP = "zeitraum_typ";

        public static final String MELDUNG_QUALIFIKATION = "meldung_qualifikation";

        public static final String ZEITRAUM_ID = "zeitraum_id";

        public static final String ZEITRAUM_BEZEICHNUNG = "zeitraum_bezeichnung";

        public static final String EINSATZ_NR = "einsatz_nr";

        public static final String ENDDATE = "enddate";

        public static final String MELDESCHLUSS = "meldeschluss";

        public static final String FREIGABE_EINTEILUNG = "freigabe_einteilung";

        public static final String VOLL_BESETZT = "voll_besetzt";
    }

    /**
     * The stack table is reached only through its collection URI; PATH is again both the table
     * name and the URI segment.
     */
    public static final class EinsatzRueckmeldStack implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__einsatz_rueckmeld_stack";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String EINSATZ_ID = "einsatz_id";

        /**
         * HELFER_BEMERKUNG maps to the column helferbem.
         */
        public static final String HELFER_BEMERKUNG = "helferbem";

        public static final String TYPE = "type";

        public static final String ENDZEIT_ABFRAGE = "endzeit_abfrage";

        public static final String REAL_ENDZEIT = "real_endzeit";

        public static final String DIENSTSTAT_EINTRAG_USER_ID = "dienstat_eintrag_user_id";

        public static final String DIENSTSTAT_EINTRAG_USER_NAME = "dienststat_eintrag_user_name";

        public static final String DIENSTSTAT_EINTRAG_ZEIT = "dienststat_eintrag_zeit";

        public static final String DIENSTSTAT_ABFRAGE = "dienststat_abfrage";

        public static final String DIENSTSTAT_BEHANDLUNGEN = "dienststat_behandlungen";

        public static final String DIENSTSTAT_TRANSPORTE = "dienststat_transporte";
    }
}
