// Stand-in for the push SDK's missing part: the SDK's cursor interface.
package co.ralbevio.mobile.push.sdk.api.db;

import android.database.Cursor;

public interface SdkDatabaseCursor extends Cursor {

    FieldTypes getFieldTypes();

    interface FieldTypes {
        int getFloatFieldType();

        int getIntegerFieldType();

        int getStringFieldType();
    }
}
