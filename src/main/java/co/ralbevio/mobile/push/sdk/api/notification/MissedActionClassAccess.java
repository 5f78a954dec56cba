/*
 * Table access for MissedAction rows. The constants name the table and columns that MissedAction's
 * annotations refer to, and the methods add selection of undelivered rows for a type and lookup by
 * id on top of the inherited DatabaseHelper.ClassAccess operations.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;
import co.ralbevio.mobile.push.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class MissedActionClassAccess extends DatabaseHelper.ClassAccess<MissedAction> {
    public static final String COLUMN_ACTION_NAME = "action_name";
    public static final String COLUMN_ACTION_TYPE = "action_type";
    public static final String COLUMN_ATTRIBUTION = "attribution";
    public static final String COLUMN_DELIVERED = "delivered";
    public static final String COLUMN_FROM_NOTIFICATION = "from_notification";
    /**
     * These strings form the stored schema; changing any of them makes existing databases point at
     * different columns or tables.
     */
    public static final String COLUMN_ID = "received_push_id";
    public static final String COLUMN_MAILING_ID = "mailing_id";
    public static final String COLUMN_PAYLOAD = "payload";
    public static final String COLUMN_RECEIVED = "received";
    public static final String TABLE_NAME = "recevied_push";

    public void cleanup() {

    }

    /**
     * Selects the rows that registerNotificationAction replays: the type must match, and delivered
     * is compared with null, the value a row keeps until setDelivered.
     */
    public List<MissedAction> getUndeliveredMissedAction(String actionType) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        builder.and(COLUMN_ACTION_TYPE, "=", actionType);
        builder.and(COLUMN_DELIVERED, "=", null);
        return getAll(builder, null);
    }

    public MissedActionClassAccess(SdkDatabaseOpenHelper databaseHelper, Database.TableTemplate table) {
        super(databaseHelper, table);
    }

    /**
     * Looks the row up by its primary key through the inherited getInstance.
     */
    public MissedAction getMissedActionById(String id) {
        return getInstance(id);
    }
}
