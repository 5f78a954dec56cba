/*
 * Adapts Android's SQLiteQueryBuilder to SdkDatabaseQueryBuilder. Callers set tables and distinct,
 * then query against an SdkDatabase and get back a wrapped cursor. The database argument has to be
 * an AndroidDatabaseWrapper, because it is cast to reach the underlying SQLiteDatabase.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.database.sqlite.SQLiteQueryBuilder;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;

public class AndroidDatabaseQueryBuilderWrapper implements SdkDatabaseQueryBuilder {

    public final SQLiteQueryBuilder source = new SQLiteQueryBuilder();

    public AndroidDatabaseQueryBuilderWrapper() {
        // Strict mode makes the platform builder check selection text for appended SQL before
        // running the query.
        source.setStrict(true);
    }

    @Override
    public SdkDatabaseCursor query(SdkDatabase db, String[] projectionIn,
                                   String selection, String[] selectionArgs, String groupBy,
                                   String having, String sortOrder) {
        // A db that is not an AndroidDatabaseWrapper fails here with a ClassCastException.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(((AndroidDatabaseWrapper) db).getSource(), projectionIn, selection, selectionArgs, groupBy,
                having, sortOrder));
    }

    @Override
    public SdkDatabaseCursor query(SdkDatabase db, String[] projectionIn,
                                   String selection, String[] selectionArgs, String groupBy,
                                   String having, String sortOrder, String limit) {
        // Same as the query above, with the limit string passed straight to the platform builder.
        return AndroidDatabaseCursorWrapper.createCursorWrapper(source.query(((AndroidDatabaseWrapper) db).getSource(), projectionIn, selection, selectionArgs, groupBy,
                having, sortOrder, limit));
    }

    @Override
    public String getTables() {
        return source.getTables();
    }

    @Override
    public void setDistinct(boolean distinct) {
        source.setDistinct(distinct);
    }

    @Override
    public void setTables(String table) {
        source.setTables(table);
    }
}
