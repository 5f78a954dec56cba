// Stand-in for the push SDK's missing part: the SDK's database open-helper interface.
package co.ralbevio.mobile.push.sdk.api.db;

public interface SdkDatabaseOpenHelper {

    void beginTransaction();

    void close();

    SdkDatabaseQueryBuilder createQueryBuilder();

    void endTransaction();

    SdkDatabase getReadableDatabase();

    SdkDatabase getWritableDatabase();

    interface LifeCycleListener {
        void onCreate(SdkDatabase database);

        void onUpgrade(SdkDatabase database, int oldVersion, int newVersion);

        void onConfigure(SdkDatabase database);

        void onDowngrade(SdkDatabase database, int oldVersion, int newVersion);
    }
}
