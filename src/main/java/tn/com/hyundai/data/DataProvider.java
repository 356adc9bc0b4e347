/*
 * Serves four SQLite tables through a ContentProvider. Each public operation matches the URI
 * against ContentDescriptor.URI_MATCHER, picks the table name for that path code, and passes it to
 * a shared helper that runs the SQL on a database from DatabaseHelper. Writes then notify
 * observers of the request URI, and queries register that URI on the returned cursor so those
 * notifications reach it. A URI the matcher does not know raises IllegalArgumentException before
 * any SQL runs.
 */
package tn.com.hyundai.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import tn.com.hyundai.data.table.DetailTable;
import tn.com.hyundai.data.table.GammeTable;
import tn.com.hyundai.data.table.ModelTable;
import tn.com.hyundai.data.table.VersionTable;

public class DataProvider extends ContentProvider {
    private static final String UNKNOWN_URI = "Unknown URI ";
    /**
     * Created in onCreate; each operation asks it for a database on every call.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // The table names passed to SQL come only from these fixed literals chosen by path code,
        // never from the URI text.
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case GammeTable.PATH_TOKEN:
                return doQuery(database, uri, "GammeTable", projection, selection, selectionArgs, sortOrder);
            case ModelTable.PATH_TOKEN:
                return doQuery(database, uri, "ModelTable", projection, selection, selectionArgs, sortOrder);
            case VersionTable.PATH_TOKEN:
                return doQuery(database, uri, "VersionTable", projection, selection, selectionArgs, sortOrder);
            case DetailTable.PATH_TOKEN:
                return doQuery(database, uri, "DetailTable", projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case GammeTable.PATH_TOKEN:
                return doInsert(db, "GammeTable", GammeTable.CONTENT_URI, uri, values);
            case ModelTable.PATH_TOKEN:
                return doInsert(db, "ModelTable", ModelTable.CONTENT_URI, uri, values);
            case VersionTable.PATH_TOKEN:
                return doInsert(db, "VersionTable", VersionTable.CONTENT_URI, uri, values);
            case DetailTable.PATH_TOKEN:
                return doInsert(db, "DetailTable", DetailTable.CONTENT_URI, uri, values);
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] vals) {
        String tableName;
        // The table is resolved before the database is opened and the transaction begun, so an
        // unknown URI throws without starting a transaction.
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case GammeTable.PATH_TOKEN:
                tableName = "GammeTable";
                break;
            case ModelTable.PATH_TOKEN:
                tableName = "ModelTable";
                break;
            case VersionTable.PATH_TOKEN:
                tableName = "VersionTable";
                break;
            case DetailTable.PATH_TOKEN:
                tableName = "DetailTable";
                break;
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows go in one transaction: they commit together at endTransaction, and observers
        // are notified once for the whole batch rather than once per row.
        db.beginTransaction();
        int count = 0;
        for (ContentValues contentValues : vals) {
            // A row that fails to insert (insert returns -1) is not counted.
            if (db.insert(tableName, null, contentValues) != -1) {
                count++;
            }
        }
        // setTransactionSuccessful must come before endTransaction for the inserted rows to
        // commit; without it endTransaction rolls them back.
        db.setTransactionSuccessful();
        db.endTransaction();
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, three rows with one rejected return 2; an empty array commits nothing and
        // returns 0 but still notifies.
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case GammeTable.PATH_TOKEN:
                return doDelete(db, uri, "GammeTable", selection, selectionArgs);
            case ModelTable.PATH_TOKEN:
                return doDelete(db, uri, "ModelTable", selection, selectionArgs);
            case VersionTable.PATH_TOKEN:
                return doDelete(db, uri, "VersionTable", selection, selectionArgs);
            case DetailTable.PATH_TOKEN:
                return doDelete(db, uri, "DetailTable", selection, selectionArgs);
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (ContentDescriptor.URI_MATCHER.match(uri)) {
            case GammeTable.PATH_TOKEN:
                return doUpdate(db, uri, "GammeTable", selection, selectionArgs, values);
            case ModelTable.PATH_TOKEN:
                return doUpdate(db, uri, "ModelTable", selection, selectionArgs, values);
            case VersionTable.PATH_TOKEN:
                return doUpdate(db, uri, "VersionTable", selection, selectionArgs, values);
            case DetailTable.PATH_TOKEN:
                return doUpdate(db, uri, "DetailTable", selection, selectionArgs, values);
            default:
                throw new IllegalArgumentException(UNKNOWN_URI + uri);
        }
    }

    /**
     * Builds a SELECT on the one table with no GROUP BY or HAVING; setNotificationUri ties the
     * cursor to the request URI, so a later notifyChange on that URI from a write here tells the
     * cursor's observers the data changed.
     */
    private Cursor doQuery(SQLiteDatabase database, Uri uri, String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);
        Cursor query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        query.setNotificationUri(getContext().getContentResolver(), uri);
        return query;
    }

    /**
     * Returns the number of rows changed and notifies the request URI even when that number is 0.
     */
    private int doUpdate(SQLiteDatabase database, Uri uri, String tableName, String selection, String[] selectionArgs, ContentValues values) {
        int count = database.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * As SQLiteDatabase.delete defines it, a null selection deletes every row of the table and the
     * count of removed rows is returned.
     */
    private int doDelete(SQLiteDatabase database, Uri uri, String tableName, String selection, String[] selectionArgs) {
        int count = database.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Returns the table's CONTENT_URI with the new row id appended, so id 7 gives CONTENT_URI/7; a
     * failed insert yields id -1, which is appended the same way. The notification goes to the
     * request URI, not the built one.
     */
    private Uri doInsert(SQLiteDatabase database, String tableName, Uri tableContentUri, Uri uri, ContentValues values) {
        long id = database.insert(tableName, null, values);
        Uri built = tableContentUri.buildUpon().appendPath(String.valueOf(id)).build();
        getContext().getContentResolver().notifyChange(uri, null);
        return built;
    }
}
