/*
 * Exposes several SQLite tables through one content provider authority, mapping each URI path to a
 * table of the same name. A static UriMatcher sorts incoming URIs into codes. The four shared list
 * tables all get one code and take their table name from the URI path, while two tables get their
 * own codes and use their PATH constant directly. Each public CRUD method switches on that code
 * and hands off to a private helper that opens the database through the helper created in
 * onCreate. A separate user-prefs path is accepted only by update, where it resets a named
 * account's preferences instead of touching a table.
 */
package com.sellatix.mobile.contentprovider;

import android.accounts.Account;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.sellatix.mobile.auth.HiOrgAccountManager;
import com.sellatix.mobile.einstellungen.UserPrefs;
import com.sellatix.mobile.exceptions.DatabaseQueryException;
import com.sellatix.mobile.storage.HiOrgBaseColumns;
import com.sellatix.mobile.storage.HiOrgOrmDbHelper;
import com.sellatix.mobile.tools.ObjTools;

/**
 * ContentProvider für die Listen (Maps). Die Content-Uris werden aus
 * {@link #SCHEME}, {@link #AUTHORITY} und dem jeweiligen PATH gebildet.
 */
public class MapContentProvider extends ContentProvider {
    private final static String LOG_TAG = MapContentProvider.class.getName();

    public final static String AUTHORITY = "com.sellatix.mobile.provider.maplists";

    public final static String SCHEME = "content://";

    /**
     * Match codes returned by sUriMatcher. MAP is shared by every list table whose name is read
     * from the URI, so adding such a table only needs another addURI line with this code.
     */
    private final static int MAP = 1;
    private final static int FAHRERLAUBNIS_CODE = 2;
    private final static int AUSBILDUNG_CODE = 3;
    private static final int USER_PREFS_CODE = 4;

    /** Uri Matcher für den Inhalt */
    public final static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // These four registrations share one code, so the switch branches cannot tell them apart
        // and rely on getTableNameFromUri to pick the table.
        sUriMatcher.addURI(AUTHORITY, Dist.PATH, MAP);
        sUriMatcher.addURI(AUTHORITY, Group.PATH, MAP);
        sUriMatcher.addURI(AUTHORITY, Kat.PATH, MAP);
        sUriMatcher.addURI(AUTHORITY, Qualifikationen.PATH, MAP);

        sUriMatcher.addURI(AUTHORITY, Fahrerlaubnis.PATH, FAHRERLAUBNIS_CODE);

        sUriMatcher.addURI(AUTHORITY, Ausbildung.PATH, AUSBILDUNG_CODE);

        sUriMatcher.addURI(AUTHORITY, UserPrefsScheme.PATH, USER_PREFS_CODE);

        // The single-segment wildcard lets a URI such as .../hiorg__user_prefs/SET_DEFAULTS match
        // the same code as the bare path; that segment is examined later in updateUserPrefs.
        String pathUri = UserPrefsScheme.PATH + "/*";
        sUriMatcher.addURI(AUTHORITY, pathUri, USER_PREFS_CODE);
    } // end static


    /**
     * Created in onCreate and used by every database helper below. Each call opens the database
     * through it rather than caching a handle.
     */
    private HiOrgOrmDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // Ersellen des Contentproviders
        mDbHelper = new HiOrgOrmDbHelper(getContext());
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String where, String[] whereArgs) {

        int returnCount = 0;

        // Only the three table codes are handled here. A user-prefs URI, although matched, falls
        // into the default branch and throws just like an unknown one.
        switch (sUriMatcher.match(uri)) {

            case MAP:
                String kurz;
                kurz = getTableNameFromUri(uri);
                // Gets the number of deleted rows, which is also 0 when the delete throws inside
                // deleteMap.
                returnCount = deleteMap(kurz, where, whereArgs);
                break;
            case FAHRERLAUBNIS_CODE:
                returnCount = deleteMap(Fahrerlaubnis.PATH, where, whereArgs);
                break;
            case AUSBILDUNG_CODE:
                returnCount =  deleteMap(Ausbildung.PATH, where, whereArgs);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        } // end switch  match uri
        return returnCount;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    /**
     * A failed insert returns null instead of a row URI.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        long id;
        Uri returnUri;

        switch (sUriMatcher.match(uri)) {
            case MAP:
                id = insertMap(getTableNameFromUri(uri), values);
                // The new row id is appended to the request URI, e.g. id 7 on .../hiorg__dist
                // gives .../hiorg__dist/7. The URI is built even when id is -1.
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            case FAHRERLAUBNIS_CODE:
                id = insertMap(Fahrerlaubnis.PATH, values);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            case AUSBILDUNG_CODE:
                id = insertMap(Ausbildung.PATH, values);
                returnUri = ContentUris.withAppendedId(uri, id);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        }
        return id == -1 ? null : returnUri;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        Cursor cursor;

        // The cursor may be null, because queryAllMaps returns null when database access throws.
        switch (sUriMatcher.match(uri)) {
            case MAP:
                cursor = queryAllMaps(getTableNameFromUri(uri), projection, selection, selectionArgs, sortOrder);
                break;
            case FAHRERLAUBNIS_CODE:
                cursor = queryAllMaps(Fahrerlaubnis.PATH, projection, selection, selectionArgs, sortOrder);
                break;
            case AUSBILDUNG_CODE:
                cursor = queryAllMaps(Ausbildung.PATH, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        } // end switch  match uri
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int returnCount = 0;
        switch (sUriMatcher.match(uri)) {

            case MAP:
                String kurz;
                kurz = getTableNameFromUri(uri);
                returnCount =  updateMap(kurz, values, selection, selectionArgs);
                break;
            case FAHRERLAUBNIS_CODE:
                returnCount =  updateMap(Fahrerlaubnis.PATH, values, selection, selectionArgs);
                break;
            case AUSBILDUNG_CODE:
                returnCount =  updateMap(Ausbildung.PATH, values, selection, selectionArgs);
                break;
            // Only update routes the user-prefs code. The URI itself, not a table, decides what
            // happens, and selection and selectionArgs are not passed on.
            case MapContentProvider.USER_PREFS_CODE:
                returnCount =  updateUserPrefs(uri, values);
                break;
            default:
                Log.e(LOG_TAG, "URI is not recognized. URI: " + uri);
                throw new DatabaseQueryException();
        } // end switch  match uri
        return returnCount;
    }

    /**
     * Resets the preferences of the account named in values under ACCOUNT_NAME when the last URI
     * segment is SET_DEFAULTS, and returns 0. Any other last segment, such as the bare
     * hiorg__user_prefs path, changes nothing and returns -1. A failure while resolving the
     * account or writing defaults is only logged, so the caller still gets 0.
     */
    private int  updateUserPrefs(Uri uri, ContentValues values) {
        int result = -1;

        if(ObjTools.equals(uri.getLastPathSegment(), UserPrefsScheme.ID_SET_DEFAULTS)) {
            try {
                String accountName = values.getAsString(UserPrefsScheme.ACCOUNT_NAME);
                Account account = HiOrgAccountManager.getAccountByName(accountName, getContext());
                UserPrefs prefs = UserPrefs.getNewInstance(getContext(), account);
                prefs.setDefaults();
            } catch (Exception e) {
                Log.e(LOG_TAG, "User Prefs konnte defauls nicht setzten, unbekannter accouhnt.", e);
            }
            result = 0;
        }
        return result;
    }

    /**
     * Fragt die Einträge der angegebenen Tabelle ab.
     */
    private Cursor queryAllMaps(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteDatabase db;
        try {
            db = mDbHelper.getReadableDatabase();
            // Group-by and having are passed as null, so the caller's selection and sort order are
            // the only filters. If opening or querying throws, the exception is logged and null is
            // returned instead of a cursor.
            c = db.query(
                    table,
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }
        return c;
    }

    private long insertMap(String table, ContentValues values) {
        // Gets the data repository in write mode
        SQLiteDatabase db;
        long newid = -1;
        // Opened outside the try block, so a failure to open the database propagates to the caller
        // while only the insert itself is caught.
        db = mDbHelper.getWritableDatabase();

        try {
            // SQLiteDatabase.insert returns -1 on failure. newid also stays -1 when it throws,
            // which insert turns into a null URI.
            newid = db.insert(
                    table,
                    null,
                    values);

        } catch (Exception e) {

            Log.e(LOG_TAG, "error querying database", e);
        }
        return newid;
    }

    private int updateMap(String table, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        int countupdateresults = 0;

        // Opened outside the try, so an open failure reaches the caller instead of being logged.
        db = mDbHelper.getWritableDatabase();
        try {
            // Returns the number of changed rows. It stays 0 when the update throws, so a failure
            // looks the same as matching no row.
            countupdateresults = db.update(
                    table,
                    values,
                    selection,
                    selectionArgs);
        } catch (Exception e) {

            Log.e(LOG_TAG, "error querying database", e);
        }
        return countupdateresults;
    }

    private int deleteMap(String table, String where, String[] whereArgs) {
        SQLiteDatabase db;
        int countdeleteresults = 0;

        // As in updateMap, only the delete call is caught, not opening the database.
        db = mDbHelper.getWritableDatabase();
        try {
            // Returns the number of deleted rows. With a null where clause SQLiteDatabase deletes
            // every row of the table.
            countdeleteresults = db.delete(
                    table,
                    where,
                    whereArgs);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error querying database", e);
        }

        return countdeleteresults;
    }

    /**
     * Gibt den Tabellennamen von der URI
     */
    public String getTableNameFromUri(Uri uri) {
        // Example: path /hiorg__dist splits into an empty string and hiorg__dist, so index 1 gives
        // the table. Only the first segment is kept, so /hiorg__dist/7 would also yield
        // hiorg__dist. A path without a slash is returned unchanged.
        String kurz = uri.getPath();
        if (kurz.contains("/"))
            kurz = kurz.split("/")[1];
        return kurz;
    }

    /**
     * Shared column names for the list tables. Qualifikationen reuses MAP_ID and MAP_NAME for its
     * own columns.
     */
    public static final class Map implements HiOrgBaseColumns {
        public static final String MAP_ID = "map_id";
        public static final String MAP_NAME = "name";
        public static final String MAP_REF_USER_ID = "ref_user_id";
        public static final String MAP_ACCOUNT = "account";

    }

    public static final class Qualifikationen implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__qualifikationen";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String ZAHL = Map.MAP_ID;
        public static final String BEZ = Map.MAP_NAME;
        public static final String LISTEN_POS = "listen_position";
        public static final String BEZLANG = "bezlang";
    }

    public static final class Fahrerlaubnis implements HiOrgBaseColumns {
        /**
         * PATH doubles as the table name, since the Fahrerlaubnis code in each switch passes it
         * straight to the helpers.
         */
        public static final String PATH = "hiorg__fahrerlaubnis";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String BEZ = "bez";
        public static final String KURZ = "kurz";
        public static final String BIT = "bit";
    }

    public static final class Ausbildung implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__ausbildung";

        /**
         * Also the table name for the Ausbildung code, which the switches pass to the helpers
         * without reading the URI.
         */
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String BEZ = "bez";
        public static final String ONLINE_ID = "online_id";
    }

    public static final class Dist implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__dist";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String MAP_ID = "map_id";
        public static final String NAME = "name";
        public static final String NAME_LONG = "name_long";
        public static final String ACCOUNT = "account";
    }

    public static final class Group implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__group";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        /**
         * BITMASK names the map_id column, the same column the other tables expose as MAP_ID.
         */
        public static final String BITMASK = "map_id";
        public static final String NAME = "name";
        public static final String ACCOUNT = "account";
    }

    public static final class Kat implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__kat";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String MAP_ID = "map_id";
        public static final String NAME = "name";
        public static final String ACCOUNT = "account";
    }

    public static final class Qual implements HiOrgBaseColumns {
        public static final String PATH = "hiorg__qual";

        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);

        public static final String NAME_LONG = "name_long";
        public static final String MAP_ID = "map_id";
        public static final String NAME = "name";
        public static final String ACCOUNT = "account";
    }

    public static final class UserPrefsScheme {
        public static final String PATH = "hiorg__user_prefs";
        /**
         * Compared with the last URI segment in updateUserPrefs. It is the only segment that
         * triggers an action.
         */
        public static final String ID_SET_DEFAULTS = "SET_DEFAULTS";

        /**
         * Key read from the ContentValues passed to update to find the account whose preferences
         * are reset.
         */
        public static final String ACCOUNT_NAME = "ACCOUNT_NAME";
        /**
         * Der Aufruf setzt die user prefs des Accounts auf defaults.
         */
        public static final Uri CONTENT_URI_SET_DEFAULTS =
                Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "/" + ID_SET_DEFAULTS);
    }


} // end class
