/*
 * Adapts an Android Cursor to the SDK's SdkDatabaseCursor interface by forwarding almost every
 * call to the wrapped cursor. The factory createCursorWrapper always returns the M-or-above
 * subclass, which also forwards getNotificationUri and setExtras. The base class returns null for
 * the notification URI and drops extras. The nested FieldTypes maps the SDK's type queries to
 * Android's Cursor.FIELD_TYPE constants and is shared through one static instance. Closing a
 * wrapper closes the cursor it holds.
 */
package co.ralbevio.mobile.push.sdk.db.android;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;

public class AndroidDatabaseCursorWrapper implements SdkDatabaseCursor {
    /**
     * One stateless instance shared by every wrapper and returned from getFieldTypes, so its
     * values can be compared directly with what getType returns.
     */
    public static final SdkDatabaseCursor.FieldTypes FIELD_TYPES = new FieldTypes();

    /**
     * The wrapped cursor holds the only position state, so moveToNext and the getters on the
     * wrapper act on this cursor's current row.
     */
    public final Cursor source;

    public AndroidDatabaseCursorWrapper(Cursor source) {
        this.source = source;
    }

    /**
     * Builds the M-or-above subclass whatever the device's platform level is, so every cursor
     * handed out by the query methods in this package forwards notification URI and extras calls.
     * TargetApi only affects lint checks and does nothing at runtime.
     */
    public static SdkDatabaseCursor createCursorWrapper(Cursor source) {
        return new AndroidMOrAboveDatabaseCursorWrapper(source);
    }

    @Override
    public void close() {
        // The wrapper has no resources of its own, so closing it just releases the underlying
        // cursor.
        source.close();
    }

    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer charArrayBuffer) {
        source.copyStringToBuffer(i, charArrayBuffer);
    }

    @Override
    public void deactivate() {
        source.deactivate();
    }

    @Override
    public byte[] getBlob(int i) {
        return source.getBlob(i);
    }

    @Override
    public int getColumnCount() {
        return source.getColumnCount();
    }

    @Override
    public int getColumnIndex(String s) {
        return source.getColumnIndex(s);
    }

    @Override
    public int getColumnIndexOrThrow(String s) {
        return source.getColumnIndexOrThrow(s);
    }

    @Override
    public String getColumnName(int i) {
        return source.getColumnName(i);
    }

    @Override
    public String[] getColumnNames() {
        return source.getColumnNames();
    }

    @Override
    public int getCount() {
        return source.getCount();
    }

    @Override
    public double getDouble(int i) {
        return source.getDouble(i);
    }

    @Override
    public Bundle getExtras() {
        return source.getExtras();
    }

    @Override
    public SdkDatabaseCursor.FieldTypes getFieldTypes() {
        // Returns the shared constant rather than building a new mapping on each call.
        return FIELD_TYPES;
    }

    @Override
    public float getFloat(int i) {
        return source.getFloat(i);
    }

    @Override
    public int getInt(int i) {
        return source.getInt(i);
    }

    @Override
    public long getLong(int i) {
        return source.getLong(i);
    }

    @Override
    public Uri getNotificationUri() {
        // In the base class no notification URI is exposed; only the two subclasses forward this
        // call to the source cursor.
        return null;
    }

    @Override
    public int getPosition() {
        return source.getPosition();
    }

    @Override
    public short getShort(int i) {
        return source.getShort(i);
    }

    @Override
    public String getString(int i) {
        return source.getString(i);
    }

    @Override
    public int getType(int i) {
        return source.getType(i);
    }

    @Override
    public boolean getWantsAllOnMoveCalls() {
        return source.getWantsAllOnMoveCalls();
    }

    @Override
    public boolean isAfterLast() {
        return source.isAfterLast();
    }

    @Override
    public boolean isBeforeFirst() {
        return source.isBeforeFirst();
    }

    @Override
    public boolean isClosed() {
        return source.isClosed();
    }

    @Override
    public boolean isFirst() {
        return source.isFirst();
    }

    @Override
    public boolean isLast() {
        return source.isLast();
    }

    @Override
    public boolean isNull(int i) {
        return source.isNull(i);
    }

    @Override
    public boolean move(int i) {
        return source.move(i);
    }

    @Override
    public boolean moveToFirst() {
        return source.moveToFirst();
    }

    @Override
    public boolean moveToLast() {
        return source.moveToLast();
    }

    @Override
    public boolean moveToNext() {
        return source.moveToNext();
    }

    @Override
    public boolean moveToPosition(int i) {
        return source.moveToPosition(i);
    }

    @Override
    public boolean moveToPrevious() {
        return source.moveToPrevious();
    }

    @Override
    public void registerContentObserver(ContentObserver contentObserver) {
        source.registerContentObserver(contentObserver);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        source.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public boolean requery() {
        return source.requery();
    }

    @Override
    public Bundle respond(Bundle bundle) {
        return source.respond(bundle);
    }

    /**
     * The base class ignores extras entirely; the M-or-above subclass overrides this to pass them
     * to the source cursor.
     */
    @Override
    public void setExtras(Bundle extras) {
        // NO OP
    }

    @Override
    public void setNotificationUri(ContentResolver contentResolver, Uri uri) {
        source.setNotificationUri(contentResolver, uri);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        source.unregisterContentObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        source.unregisterDataSetObserver(observer);
    }

    /**
     * Lets SDK code compare getType(i) results against float, integer and string kinds without
     * referring to Android's Cursor constants directly.
     */
    public static class FieldTypes implements SdkDatabaseCursor.FieldTypes {

        @Override
        public int getFloatFieldType() {
            return Cursor.FIELD_TYPE_FLOAT;
        }

        @Override
        public int getIntegerFieldType() {
            return Cursor.FIELD_TYPE_INTEGER;
        }

        @Override
        public int getStringFieldType() {
            return Cursor.FIELD_TYPE_STRING;
        }
    }

    /**
     * Forwards getNotificationUri to the source, but setExtras stays the base no-op. The factory
     * above never creates this class.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class KitKatOrAboveDatabaseCursorWrapper extends AndroidDatabaseCursorWrapper {

        public KitKatOrAboveDatabaseCursorWrapper(Cursor source) {
            super(source);
        }

        @Override
        public Uri getNotificationUri() {
            return source.getNotificationUri();
        }
    }

    /**
     * The class the factory returns: it forwards both getNotificationUri and setExtras, so
     * together with the base methods every interface call reaches the source cursor.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static class AndroidMOrAboveDatabaseCursorWrapper extends AndroidDatabaseCursorWrapper {

        public AndroidMOrAboveDatabaseCursorWrapper(Cursor source) {
            super(source);
        }

        @Override
        public Uri getNotificationUri() {
            return source.getNotificationUri();
        }

        @Override
        public void setExtras(Bundle extras) {
            source.setExtras(extras);
        }
    }
}
