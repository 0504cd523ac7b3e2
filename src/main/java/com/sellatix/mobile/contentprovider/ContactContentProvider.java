/*
 * Exposes one SQLite contact table through a ContentProvider with two URI shapes: the table path
 * for the whole collection, and the table path plus a numeric id for one row. Each public
 * operation matches the URI with sUriMatcher, prefixes "_id=<id>" to the where clause for item
 * URIs and delegates to a private helper. The helper runs the call on a database from the
 * HiOrgOrmDbHelper created in onCreate. Exceptions from the query, insert, update or delete call
 * are logged and surface as a null cursor, a null insert URI or a count of 0. Unmatched URIs raise
 * DatabaseQueryException.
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

public class ContactContentProvider extends ContentProvider {
    private static final String LOG_TAG = ContactContentProvider.class.getName();
    public static final String AUTHORITY = "com.sellatix.mobile.provider.contacts";
    public static final String SCHEME = "content://";
    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    /**
     * Maps incoming URIs to CONTACTS or CONTACTS_ID; any other URI yields UriMatcher.NO_MATCH,
     * which every switch in this class sends to its default branch.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY,
                           Contact.PATH,
                           CONTACTS);

        // The "#" wildcard matches only a numeric segment, so .../hiorg__contacts/7 matches
        // CONTACTS_ID while .../hiorg__contacts/abc matches nothing.
        sUriMatcher.addURI(AUTHORITY,
                           Contact.PATH + "/#",
                           CONTACTS_ID);
    }

    /**
     * Shared by all helpers and set in onCreate, which the platform calls before any query,
     * insert, update or delete.
     */
    private HiOrgOrmDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        mDbHelper = new HiOrgOrmDbHelper(getContext());
        // Returning true reports a successful start; no database access happens here, only in the
        // helpers.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either URI shape.
        return null;
    }

    @Override
    public Uri insert(Uri uri,
                      ContentValues values) {
        Uri returnUri;
        // Only the collection URI is accepted for inserts; an item URI such as
        // .../hiorg__contacts/7 matches CONTACTS_ID, has no case here and so throws.
        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case CONTACTS:
                long id = insertContact(values);
                // If the insert failed, id is -1 and null is returned instead of a row URI.
                returnUri = id == -1 ? null : ContentUris.withAppendedId(uri, id);
                break;
            // Unrecognised URIs are logged and rejected with DatabaseQueryException rather than
            // answered with null.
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
            case CONTACTS:
                // Collection queries pass the caller's arguments to the table unchanged; with all
                // of them null, every row comes back in no specified order.
                returnCursor = queryAllContacts(projection,
                                                selection,
                                                selectionArgs,
                                                sortOrder);
                break;
            case CONTACTS_ID:
                // parseId reads the trailing segment, so .../hiorg__contacts/7 gives 7, and
                // queryContact ANDs the caller's selection onto "_id=7".
                long einsatzId = ContentUris.parseId(uri);
                returnCursor = queryContact(einsatzId,
                                            projection,
                                            selection,
                                            selectionArgs,
                                            sortOrder);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }

        // Null when the chosen helper caught an exception while opening the database or querying.
        return returnCursor;
    }

    /**
     * For an item URI the row id is written into the SQL as a literal, so selectionArgs bind only
     * to the "?" placeholders of the caller's selection. With id 7 and selection "status=?", the
     * where clause becomes "_id=7 AND (status=?)".
     */
    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        int returnCount;
        String modifiedSelection;
        final int executedAction = sUriMatcher.match(uri);
        switch (executedAction) {
            case CONTACTS:
                // For the collection URI the caller's selection is used as is; a null selection
                // updates every row of the table.
                returnCount = updateContact(values, selection, selectionArgs);
                break;
            case CONTACTS_ID:
                long id = ContentUris.parseId(uri);
                modifiedSelection = "_id=" + id;
                if (selection != null && !selection.isEmpty()) {
                    modifiedSelection += " AND (" + selection + ")";
                }
                // Returns the number of changed rows, which is 0 both when no row matched and when
                // the update threw.
                returnCount = updateContact(values, modifiedSelection, selectionArgs);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        return returnCount;
    }

    @Override
    public int delete(Uri uri,
                      String selection,
                      String[] selectionArgs) {
        final int executedAction = sUriMatcher.match(uri);
        int returnCount;
        String modifiedSelection;
        switch (executedAction) {
            case CONTACTS:
                // A null selection here deletes every contact row.
                returnCount = deleteContact(selection, selectionArgs);
                break;
            case CONTACTS_ID:
                long id = ContentUris.parseId(uri);
                // Without a caller selection the clause is only "_id=<id>", for example "_id=7".
                modifiedSelection = "_id=" + id;
                if (selection != null && !selection.isEmpty()) {
                    modifiedSelection += " AND (" + selection + ")";
                }
                returnCount = deleteContact(modifiedSelection, selectionArgs);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        return returnCount;
    }

    /**
     * Restricts the result to one id and keeps any caller selection as an extra AND term in
     * parentheses, so an OR inside it cannot widen the match beyond that id. Returns null if
     * opening the database or the query throws.
     */
    private Cursor queryContact(long einsatzId,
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
            returnCursor = db.query(Contact.PATH,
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
     * Runs the caller's query against the whole table without grouping or having clauses; failures
     * while opening or querying are logged and give a null cursor.
     */
    private Cursor queryAllContacts(String[] projection,
                                  String selection,
                                  String[] selectionArgs,
                                  String sortOrder) {
        Cursor returnCursor = null;
        try {
            SQLiteDatabase db = mDbHelper.getReadableDatabase();

            returnCursor = db.query(ContactContentProvider.Contact.PATH,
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
     * Returns the new row id, or -1 when insert reports failure or throws. The database is
     * obtained outside the try, so a failure to open it propagates to the caller instead of
     * producing -1.
     */
    private long insertContact(ContentValues values) {
        long newid = -1;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        try {
            newid = db.insert(ContactContentProvider.Contact.PATH,
                              null,
                              values);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return newid;
    }

    /**
     * Returns the count of updated rows, or 0 when the update throws; as in insertContact, opening
     * the database is outside the try and its errors propagate.
     */
    private int updateContact(ContentValues values,
                              String selection,
                              String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.update(ContactContentProvider.Contact.PATH,
                                 values,
                                 selection,
                                 selectionArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * Follows the same pattern as updateContact for deletions and also logs the count when the
     * delete succeeds.
     */
    private int deleteContact(String selection,
                              String[] selectionArgs) {
        int affected = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        try {
            affected = db.delete(ContactContentProvider.Contact.PATH,
                                 selection,
                                 selectionArgs);
            Log.d(LOG_TAG, affected + " Kontakte gelöscht!");
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return affected;
    }

    /**
     * Schema constants: PATH serves both as the table name in every db call and as the URI path
     * segment registered with sUriMatcher, so renaming it changes both.
     */
    public static final class Contact implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__contacts";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        /**
         * Column names follow, used as ContentValues keys, projection entries and selection terms.
         */
        public static final String USER_ID = "user_id";

        public static final String NAME = "name";

        public static final String VORNAME = "vorname";

        public static final String STREET_ADDRESS = "street_address";

        public static final String PLZ = "plz";

        public static final String CITY = "city";

        public static final String STATUS = "status";

        public static final String TELDIENST = "teldienst";

        public static final String TELDIENST_ANZEIGE = "teldienst_anzeige";

        public static final String TELPRIV = "telpriv";

        public static final String TELPRIV_ANZEIGE = "telpriv_anzeige";

        public static final String HANDY = "handy";

        public static final String HANDY_ANZEIGE = "handy_anzeige";

        public static final String EMAIL = "email";

        public static final String GROUP_ID = "group_id";

        public static final String DATE_OF_BIRTH = "dateofbirth";

        public static final String KUERZEL = "kuerzel";

        public static final String SORTNAME = "sortname";

        public static final String ACCOUNT = "account";

        public static final String DIST_ID = "dist_id";

        public static final String KILLME = "killme";

        public static final String QUALI_1 = "quali_1";

        public static final String QUALI_2 = "quali_2";

        public static final String QUALI_3 = "quali_3";

        public static final String FAHRERLAUBNIS = "fahrerlaubnis";

        public static final String SHOW_IN_LIST = "show_in_list";
    }

}
