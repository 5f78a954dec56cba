// Stand-in for the push SDK's missing part: the attribute upload queue table.
package co.ralbevio.mobile.push.sdk.attributes;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.queue.TasksTable;

public class AttributesTasksTable implements TasksTable {

    public static final String TABLE_NAME = "AttributesQueue";

    private static final String DATABASE_CREATE = "create table if not exists " + TABLE_NAME + " ("
            + "idcol integer primary key autoincrement , task text not null, extra text );";

    @Override
    public void onCreate(SdkDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }
}
