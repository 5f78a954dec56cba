// Stand-in for the push SDK's missing part: the SDK's query-builder interface.
package co.ralbevio.mobile.push.sdk.api.db;

public interface SdkDatabaseQueryBuilder {

    SdkDatabaseCursor query(SdkDatabase database, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder);

    SdkDatabaseCursor query(SdkDatabase database, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String sortOrder, String limit);

    String getTables();

    void setDistinct(boolean distinct);

    void setTables(String tables);
}
