// Stand-in for the push SDK's missing part: the SDK's database connection interface.
package co.ralbevio.mobile.push.sdk.api.db;

import android.content.ContentValues;

public interface SdkDatabase {

    int delete(String table, String whereClause, String[] whereArgs);

    SdkDatabaseCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy);

    void delete();

    void beginTransaction();

    void close();

    void endTransaction();

    void execSQL(String sql);

    int getVersion();

    long insert(String table, String nullColumnHack, ContentValues values);

    SdkDatabaseCursor rawQuery(String sql, String[] selectionArgs);

    void setTransactionSuccessful();

    void setVersion(int version);

    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
