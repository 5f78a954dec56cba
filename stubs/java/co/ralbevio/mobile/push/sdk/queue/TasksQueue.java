// Stand-in for the push SDK's missing part: a FIFO kept in a table of the SDK database.
package co.ralbevio.mobile.push.sdk.queue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.db.DbAdapter;

/**
 * Rows (idcol autoincrement, task, extra) in insertion order; the head is the lowest idcol.
 */
public class TasksQueue {

    private final Context context;
    private final String tableName;

    public TasksQueue(Context context, String tableName) {
        this.context = context.getApplicationContext();
        this.tableName = tableName;
    }

    private SdkDatabase database() {
        return DbAdapter.getDatabaseHelper(context).getWritableDatabase();
    }

    public synchronized void offer(String task, String extra) {
        ContentValues values = new ContentValues();
        values.put("task", task);
        values.put("extra", extra);
        database().insert(tableName, null, values);
    }

    public synchronized Task peek() {
        Cursor cursor = database().query(tableName, new String[]{"idcol", "task", "extra"}, null, null, null, null, "idcol ASC");
        try {
            return cursor.moveToFirst() ? new Task(cursor.getLong(0), cursor.getString(1), cursor.getString(2)) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized Task remove() {
        Task head = peek();
        if (head != null) {
            database().delete(tableName, "idcol = ?", new String[]{String.valueOf(head.getId())});
        }
        return head;
    }

    public synchronized int elementCount() {
        Cursor cursor = database().rawQuery("SELECT COUNT(*) FROM " + tableName, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void removeAll() {
        database().delete(tableName, null, null);
    }
}
