/*
 * Wraps a SQLiteDatabase as SdkDatabase, forwarding most calls directly and returning query
 * results as wrapped cursors. query checks the table, selection, group-by, having and order-by
 * text through Provider. It returns null instead of a cursor unless every check yields true.
 * delete() closes the handle and then removes the database file by its path through DbAdapter.
 * getSource exposes the raw handle so the query builder can run against it.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;
import co.ralbevio.mobile.push.sdk.db.Provider;

public class AndroidDatabaseWrapper implements SdkDatabase {
    public final SQLiteDatabase source;

    public AndroidDatabaseWrapper(SQLiteDatabase source) {
        this.source = source;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        // Returns the number of rows removed.
        return source.delete(table, whereClause, whereArgs);
    }

    @Override
    public SdkDatabaseCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Provider.validateTable(table);
        Provider.validateSelection(selection);
        Provider.validateGroupBy(groupBy);
        Provider.validateHaving(having);
        Provider.validateOrderBy( orderBy );
        // Each validator's result is compared with Boolean true, and any other result makes query
        // return null. Callers must null-check the result before reading from it. columns and
        // selectionArgs are not checked here, and selectionArgs are bound as parameters.
        if (Provider.validateTable(table).equals(true) &&
                Provider.validateSelection(selection).equals(true) &&
                Provider.validateGroupBy(groupBy).equals(true) &&
                Provider.validateHaving(having).equals(true) &&
                Provider.validateOrderBy(orderBy).equals(true)) {

            return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } else {
            return null;
        }
    }

    @Override
    public void delete() {
        close();
        // The handle is closed first so the file is no longer held open when DbAdapter deletes it
        // by path.
        DbAdapter.deleteDatabase(source.getPath());
    }

    public static SdkDatabase createDatabaseWrapper(SQLiteDatabase source) {
        // Creates a new wrapper on every call with no caching, so several wrappers can share one
        // SQLiteDatabase, and closing any of them closes it for all.
        return new AndroidDatabaseWrapper(source);
    }

    @Override
    public void beginTransaction() {
        source.beginTransaction();
    }

    @Override
    public void close() {
        source.close();
    }

    @Override
    public void endTransaction() {
        source.endTransaction();
    }

    @Override
    public void execSQL(String sql) {
        source.execSQL(sql);
    }

    /**
     * Used by AndroidDatabaseQueryBuilderWrapper to hand the raw handle to SQLiteQueryBuilder.
     */
    public SQLiteDatabase getSource() {
        return source;
    }

    @Override
    public int getVersion() {
        return source.getVersion();
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row ID, or -1 if the insert failed.
        return source.insert(table, nullColumnHack, values);
    }

    @Override
    public SdkDatabaseCursor rawQuery(String sql, String[] selectionArgs) {
        // Runs the caller's SQL as given, with selectionArgs bound to its placeholders, and skips
        // the Provider checks that query applies.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.rawQuery(sql, selectionArgs));
    }

    @Override
    public void setTransactionSuccessful() {
        source.setTransactionSuccessful();
    }

    @Override
    public void setVersion(int version) {
        source.setVersion(version);
    }

    @Override
    public String toString() {
        return source.toString();
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] oldSchemaVersion) {
        // oldSchemaVersion is passed as the bind values for the ? placeholders in whereClause; the
        // call returns the number of rows changed.
        return source.update(table, values, whereClause, oldSchemaVersion);
    }
}
