/*
 * Table access for CustomAction rows. The constants name the table and columns that CustomAction's
 * annotations refer to, and the methods add lookup and delete by action type, plus lookup by id,
 * on top of the inherited DatabaseHelper.ClassAccess operations.
 */
package co.ralbevio.mobile.push.sdk.api.notification;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.util.db.Database;
import co.ralbevio.mobile.push.sdk.util.db.DatabaseHelper;
import co.ralbevio.mobile.push.sdk.util.db.TableSelectionBuilder;

import java.util.List;

public class CustomActionClassAccess extends DatabaseHelper.ClassAccess<CustomAction> {
    public static final String COLUMN_ACTION_TYPE = "action_type";
    public static final String COLUMN_ID = "custom_action_id";
    public static final String COLUMN_LAST_PUSH = "last_push";
    public static final String COLUMN_LAST_REGISTERED = "last_registered";
    public static final String TABLE_NAME = "custom_action";

    /**
     * Returns every row whose action_type equals the argument; the registry reads only the first
     * element when several match.
     */
    public List<CustomAction> getCustomActionByActionType(String actionType) {
        TableSelectionBuilder builder = new TableSelectionBuilder();
        builder.and(COLUMN_ACTION_TYPE, "=", actionType);
        return getAll(builder, null);
    }

    /**
     * Deletes every matching row, not only the first.
     */
    public void removeCustomActionByActionType(String actionType) {

        TableSelectionBuilder builder = new TableSelectionBuilder();
        builder.and(COLUMN_ACTION_TYPE, "=", actionType);
        delete(builder);
    }

    public CustomActionClassAccess(SdkDatabaseOpenHelper databaseHelper, Database.TableTemplate table) {
        super(databaseHelper, table);
    }

    /**
     * Looks the row up by its primary key through the inherited getInstance.
     */
    public CustomAction getCustomActionById(String id) {
        return getInstance(id);
    }
}
