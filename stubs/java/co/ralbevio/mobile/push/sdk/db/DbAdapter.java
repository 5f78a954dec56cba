// Stand-in for the push SDK's missing part: the SDK database "mce3x" (queues and events).
package co.ralbevio.mobile.push.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseOpenHelperWrapper;

import java.io.File;

public class DbAdapter {

    private static AndroidDatabaseOpenHelperWrapper databaseHelper;
    private static Context helperContext;

    /**
     * One helper per application.
     */
    public static synchronized AndroidDatabaseOpenHelperWrapper getDatabaseHelper(Context context) {
        if (databaseHelper == null || helperContext != context.getApplicationContext()) {
            helperContext = context.getApplicationContext();
            databaseHelper = new AndroidDatabaseOpenHelperWrapper.DatabaseHelper(helperContext);
        }
        return databaseHelper;
    }

    public static synchronized void deleteDatabase(String path) {
        databaseHelper = null;
        SQLiteDatabase.deleteDatabase(new File(path));
    }
}
