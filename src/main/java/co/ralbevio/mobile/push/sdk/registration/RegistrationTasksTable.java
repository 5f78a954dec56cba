/*
 * Defines the SQLite table holding queued registration tasks, with an autoincrement id, a required
 * task text and an optional extra text. onCreate uses "if not exists", so running it again leaves
 * an existing table and its rows in place.
 */
package co.ralbevio.mobile.push.sdk.registration;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.queue.TasksTable;

public class RegistrationTasksTable implements TasksTable {

    public static final String TABLE_NAME = "RegistrationQueue";

    private static final String DATABASE_CREATE = "create table if not exists " + TABLE_NAME + " ("
            + "idcol integer primary key autoincrement , task text not null, extra text );";

    @Override
    public void onCreate(SdkDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
        // upgrading destroys all old data
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
