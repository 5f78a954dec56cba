// Stand-in for the push SDK's missing part: the object store over annotated classes.
package co.ralbevio.mobile.push.sdk.util.db;

import android.content.Context;
import android.database.Cursor;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseOpenHelper;
import co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseOpenHelperWrapper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One database per manager class, named after it. getClassAccess creates the table of the
 * ClassAccess's type when missing and returns null when that fails.
 */
public class DatabaseHelper {

    private static final String TAG = "DatabaseHelper";
    private static final Map<String, SdkDatabaseOpenHelper> OPEN_HELPERS = new HashMap<>();

    private final SdkDatabaseOpenHelper openHelper;
    private final Map<Class<?>, ClassAccess> classAccesses = new HashMap<>();

    public DatabaseHelper(Context context, Class<?> manager) {
        String name = manager.getName() + ".db";
        // アプリケーションごと・DB名ごとに1つ
        String key = System.identityHashCode(context.getApplicationContext()) + "/" + name;
        synchronized (OPEN_HELPERS) {
            SdkDatabaseOpenHelper helper = OPEN_HELPERS.get(key);
            if (helper == null) {
                helper = new AndroidDatabaseOpenHelperWrapper(context.getApplicationContext(), name, 1, new SdkDatabaseOpenHelper.LifeCycleListener() {
                    @Override
                    public void onCreate(SdkDatabase database) {
                    }

                    @Override
                    public void onUpgrade(SdkDatabase database, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onConfigure(SdkDatabase database) {
                    }

                    @Override
                    public void onDowngrade(SdkDatabase database, int oldVersion, int newVersion) {
                    }
                });
                OPEN_HELPERS.put(key, helper);
            }
            openHelper = helper;
        }
    }

    public synchronized ClassAccess getClassAccess(Class<? extends ClassAccess> accessClass) {
        ClassAccess access = classAccesses.get(accessClass);
        if (access != null) {
            return access;
        }
        try {
            Class<?> type = (Class<?>) ((ParameterizedType) accessClass.getGenericSuperclass()).getActualTypeArguments()[0];
            Database.TableTemplate template = new Database.TableTemplate(type);
            SdkDatabase database = openHelper.getWritableDatabase();
            for (String statement : template.getCreateStatements()) {
                database.execSQL(statement);
            }
            access = accessClass.getConstructor(SdkDatabaseOpenHelper.class, Database.TableTemplate.class).newInstance(openHelper, template);
            classAccesses.put(accessClass, access);
            return access;
        } catch (Exception e) {
            Logger.e(TAG, "Failed to open " + accessClass.getName(), e);
            return null;
        }
    }

    /**
     * Reads and writes objects of one annotated class in its table.
     */
    public static abstract class ClassAccess<T> {
        private final SdkDatabaseOpenHelper openHelper;
        private final Database.TableTemplate table;

        public ClassAccess(SdkDatabaseOpenHelper openHelper, Database.TableTemplate table) {
            this.openHelper = openHelper;
            this.table = table;
        }

        /**
         * Never null: an empty list when nothing matches or the read fails.
         */
        public List<T> getAll(TableSelectionBuilder builder, String orderBy) {
            List<T> result = new ArrayList<>();
            Cursor cursor = openHelper.getReadableDatabase().query(table.getName(), null,
                    builder == null ? null : builder.getSelection(), builder == null ? null : builder.getSelectionArgs(), null, null, orderBy);
            if (cursor == null) {
                return result;
            }
            try {
                while (cursor.moveToNext()) {
                    result.add((T) table.fromCursor(cursor));
                }
            } catch (ReflectiveOperationException e) {
                Logger.e(TAG, "Failed to read " + table.getName(), e);
            } finally {
                cursor.close();
            }
            return result;
        }

        public T getInstance(String id) {
            List<T> result = getAll(new TableSelectionBuilder().and(table.getIdColumn(), "=", id), null);
            return result.isEmpty() ? null : result.get(0);
        }

        public void add(T object) {
            try {
                openHelper.getWritableDatabase().insert(table.getName(), null, table.toValues(object));
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "Failed to add to " + table.getName(), e);
            }
        }

        public void update(T object) {
            try {
                openHelper.getWritableDatabase().update(table.getName(), table.toValues(object), table.getIdColumn() + " = ?",
                        new String[]{String.valueOf(table.getId(object))});
            } catch (IllegalAccessException e) {
                Logger.e(TAG, "Failed to update " + table.getName(), e);
            }
        }

        public void delete(TableSelectionBuilder builder) {
            openHelper.getWritableDatabase().delete(table.getName(), builder.getSelection(), builder.getSelectionArgs());
        }
    }
}
