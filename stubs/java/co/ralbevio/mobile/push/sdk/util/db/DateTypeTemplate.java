// Stand-in for the push SDK's missing part: Date columns stored as INTEGER milliseconds.
package co.ralbevio.mobile.push.sdk.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

public class DateTypeTemplate implements Database.TypeTemplate {

    @Override
    public String getSqlType() {
        return "INTEGER";
    }

    @Override
    public void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else {
            values.put(column, ((Date) value).getTime());
        }
    }

    @Override
    public Object get(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new Date(cursor.getLong(index));
    }
}
