/*
 * Wraps an Android SQLiteOpenHelper behind the SDK's SdkDatabaseOpenHelper and hands out its
 * SQLiteDatabase handles wrapped as SdkDatabase. BaseDatabaseHelper routes the platform's onCreate
 * and onUpgrade callbacks to a LifeCycleListener, passing it a wrapped database. onConfigure and
 * onDowngrade keep the platform's default behaviour and never reach the listener. DatabaseHelper
 * fixes the database name and schema version. Its listener creates four tables on first creation.
 * On upgrade, three of the tables run their own upgrade steps, and then all four create steps run
 * again.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseQueryBuilder;
import co.ralbevio.mobile.push.sdk.attributes.AttributesTasksTable;
import co.ralbevio.mobile.push.sdk.events.EventsTable;
import co.ralbevio.mobile.push.sdk.location.LocationEventsTasksTable;
import co.ralbevio.mobile.push.sdk.registration.RegistrationTasksTable;
import co.ralbevio.mobile.push.sdk.util.Logger;

public class AndroidDatabaseOpenHelperWrapper implements SdkDatabaseOpenHelper {

    /**
     * Log tag used by the messages in DatabaseHelper's listener.
     */
    private static final String TAG = "DbAdapter";

    public final SQLiteOpenHelper source;

    public AndroidDatabaseOpenHelperWrapper(Context context, String name, int version, LifeCycleListener lifeCycleListener) {
        source = new BaseDatabaseHelper(context, name, version, lifeCycleListener);
    }

    @Override
    public void beginTransaction() {
        // SQLiteDatabase transactions belong to the calling thread, so this must be paired with
        // endTransaction on the same thread.
        source.getReadableDatabase().beginTransaction();
    }

    @Override
    public synchronized void close() {
        source.close();
    }

    @Override
    public SdkDatabaseQueryBuilder createQueryBuilder() {
        // Each call returns a new builder; a builder keeps table and distinct settings between
        // calls, so separate queries should not share one.
        return new AndroidDatabaseQueryBuilderWrapper();
    }

    @Override
    public void endTransaction() {
        source.getWritableDatabase().endTransaction();
    }

    @Override
    public SdkDatabase getReadableDatabase() {
        // Each call wraps the helper's database in a new AndroidDatabaseWrapper. The first call
        // opens the file, which can trigger onCreate or onUpgrade below.
        return AndroidDatabaseWrapper.createDatabaseWrapper(source.getReadableDatabase());
    }

    @Override
    public SdkDatabase getWritableDatabase() {
        return AndroidDatabaseWrapper.createDatabaseWrapper(source.getWritableDatabase());
    }

    public static class BaseDatabaseHelper extends SQLiteOpenHelper {

        public final LifeCycleListener databaseHelperLifeCycleListener;

        public BaseDatabaseHelper(Context context, String name, int version, LifeCycleListener databaseHelperLifeCycleListener) {
            // Passing a null cursor factory makes the platform use its default cursor type.
            super(context, name, null, version);
            this.databaseHelperLifeCycleListener = databaseHelperLifeCycleListener;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // SQLiteOpenHelper calls this only when the database file has no schema version yet,
            // so table creation happens once per install.
            databaseHelperLifeCycleListener.onCreate(AndroidDatabaseWrapper.createDatabaseWrapper(db));
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keeps the platform default, which rejects downgrades, so the listener's onDowngrade
            // is never invoked.
            super.onDowngrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs when the stored version is lower than the constructor's version. For example, a
            // file at version 1 opened with version 2 calls onUpgrade(db, 1, 2).
            databaseHelperLifeCycleListener.onUpgrade(AndroidDatabaseWrapper.createDatabaseWrapper(db), oldVersion, newVersion);
        }
    }

    public static class DatabaseHelper extends AndroidDatabaseOpenHelperWrapper {

        public DatabaseHelper(Context context) {
            // Database file "mce3x" at schema version 2; raising this number makes existing
            // installs go through onUpgrade on their next open.
            super(context, "mce3x", 2, new LifeCycleListener() {
                @Override
                public void onCreate(SdkDatabase database) {
                    Logger.d(TAG, "Creating database");
                    new EventsTable().onCreate(database);
                    new RegistrationTasksTable().onCreate(database);
                    new AttributesTasksTable().onCreate(database);
                    new LocationEventsTasksTable().onCreate(database);
                }

                @Override
                public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
                    Logger.w(TAG, "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
                    new EventsTable().onUpgrade(database, oldVersion, newVersion);
                    new RegistrationTasksTable().onUpgrade(database, oldVersion, newVersion);
                    new AttributesTasksTable().onUpgrade(database, oldVersion, newVersion);
                    // Ends with the same create sequence as a fresh install, covering all four
                    // tables, including the one that got no upgrade call above.
                    onCreate(database);
                }

                // Empty, because BaseDatabaseHelper never calls the listener's onConfigure or
                // onDowngrade.
                @Override
                public void onConfigure(SdkDatabase db) {
                }

                @Override
                public void onDowngrade(SdkDatabase db, int oldVersion, int newVersion) {
                }
            });
        }
    }
}
