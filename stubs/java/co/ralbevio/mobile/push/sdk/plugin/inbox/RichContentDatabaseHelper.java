// Stand-in for the push SDK's missing part: the inbox message store.
package co.ralbevio.mobile.push.sdk.plugin.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class RichContentDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE = "messages";
    private static RichContentDatabaseHelper instance;
    private static Context instanceContext;

    private RichContentDatabaseHelper(Context context) {
        super(context, "mce_inbox", null, 1);
    }

    public static synchronized RichContentDatabaseHelper getRichContentDatabaseHelper(Context context) {
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instanceContext = context.getApplicationContext();
            instance = new RichContentDatabaseHelper(instanceContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (message_id TEXT PRIMARY KEY, subject TEXT, content TEXT,"
                + " send_date INTEGER, expiration_date INTEGER NOT NULL, is_read INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Every stored message, newest first unless the inbox control sorts ascending.
     */
    public MessageCursor getMessages() {
        InboxPlugin.InboxControl control = InboxPlugin.getInboxControl();
        String order = "send_date " + (control != null && control.isMessagesSortAscending() ? "ASC" : "DESC");
        return new MessageCursor(getReadableDatabase().query(TABLE, null, null, null, null, null, order));
    }

    public MessageCursor getMessage(String messageId) {
        return new MessageCursor(getReadableDatabase().query(TABLE, null, "message_id = ?", new String[]{messageId}, null, null, null));
    }

    public void storeMessage(RichContent richContent) {
        ContentValues values = new ContentValues();
        values.put("message_id", richContent.getMessageId());
        values.put("subject", richContent.getSubject());
        values.put("content", richContent.getContent());
        values.put("send_date", richContent.getSendDate() == null ? null : richContent.getSendDate().getTime());
        values.put("expiration_date", richContent.getExpirationDate().getTime());
        values.put("is_read", richContent.getIsRead() ? 1 : 0);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setRead(String messageId) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        getWritableDatabase().update(TABLE, values, "message_id = ?", new String[]{messageId});
    }

    public void deleteMessage(String messageId) {
        getWritableDatabase().delete(TABLE, "message_id = ?", new String[]{messageId});
    }

    public static class MessageCursor extends CursorWrapper {
        MessageCursor(Cursor cursor) {
            super(cursor);
        }

        public RichContent getRichContent() {
            long sendDate = getLong(getColumnIndexOrThrow("send_date"));
            return new RichContent(getString(getColumnIndexOrThrow("message_id")), getString(getColumnIndexOrThrow("subject")),
                    getString(getColumnIndexOrThrow("content")), isNull(getColumnIndexOrThrow("send_date")) ? null : new Date(sendDate),
                    new Date(getLong(getColumnIndexOrThrow("expiration_date"))), getInt(getColumnIndexOrThrow("is_read")) != 0);
        }
    }
}
