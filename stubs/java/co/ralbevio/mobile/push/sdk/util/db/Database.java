// Stand-in for the push SDK's missing part: table annotations and the table template read from them.
package co.ralbevio.mobile.push.sdk.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Database {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Table {
        String name();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Column {
        String name();

        boolean notNull() default false;

        boolean primaryKey() default false;

        boolean id() default false;

        /**
         * "ASC" or "DESC" adds an index on the column.
         */
        String index() default "";

        /**
         * TypeTemplate itself means: by the field's type (String, boolean, int, long).
         */
        Class<? extends TypeTemplate> typeTemplate() default TypeTemplate.class;
    }

    /**
     * Converts one column between a field value and SQLite.
     */
    public interface TypeTemplate {
        String getSqlType();

        void put(ContentValues values, String column, Object value);

        Object get(Cursor cursor, int index);
    }

    /**
     * The table of an annotated class: its name and columns, the SQL that creates them, and the
     * mapping of an object to a row and back.
     */
    public static class TableTemplate {
        private final Class<?> type;
        private final String name;
        private final List<Field> fields = new ArrayList<>();
        private final List<TypeTemplate> templates = new ArrayList<>();
        private Field idField;

        public TableTemplate(Class<?> type) throws ReflectiveOperationException {
            this.type = type;
            this.name = type.getAnnotation(Table.class).name();
            for (Field field : type.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                templates.add(column.typeTemplate() == TypeTemplate.class ? new FieldTypeTemplate(field.getType()) : column.typeTemplate().newInstance());
                if (column.id()) {
                    idField = field;
                }
            }
        }

        public String getName() {
            return name;
        }

        public String getIdColumn() {
            return idField.getAnnotation(Column.class).name();
        }

        public Object getId(Object object) throws IllegalAccessException {
            return idField.get(object);
        }

        public List<String> getCreateStatements() {
            List<String> statements = new ArrayList<>();
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Column column = fields.get(i).getAnnotation(Column.class);
                create.append(i == 0 ? "" : ", ").append(column.name()).append(' ').append(templates.get(i).getSqlType());
                if (column.notNull()) {
                    create.append(" NOT NULL");
                }
                if (column.primaryKey()) {
                    create.append(" PRIMARY KEY");
                }
                if (!column.index().isEmpty()) {
                    statements.add("CREATE INDEX IF NOT EXISTS " + name + "_" + column.name() + " ON " + name
                            + " (" + column.name() + " " + column.index() + ")");
                }
            }
            statements.add(0, create.append(')').toString());
            return statements;
        }

        public ContentValues toValues(Object object) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                templates.get(i).put(values, fields.get(i).getAnnotation(Column.class).name(), fields.get(i).get(object));
            }
            return values;
        }

        public Object fromCursor(Cursor cursor) throws ReflectiveOperationException {
            Object object = type.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndexOrThrow(fields.get(i).getAnnotation(Column.class).name());
                Object value = templates.get(i).get(cursor, index);
                if (value != null || !fields.get(i).getType().isPrimitive()) {
                    fields.get(i).set(object, value);
                }
            }
            return object;
        }
    }

    private static class FieldTypeTemplate implements TypeTemplate {
        private final Class<?> fieldType;

        FieldTypeTemplate(Class<?> fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public String getSqlType() {
            return fieldType == String.class ? "TEXT" : "INTEGER";
        }

        @Override
        public void put(ContentValues values, String column, Object value) {
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, (Boolean) value ? 1 : 0);
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }

        @Override
        public Object get(Cursor cursor, int index) {
            if (cursor.isNull(index)) {
                return null;
            }
            if (fieldType == boolean.class || fieldType == Boolean.class) {
                return cursor.getInt(index) != 0;
            }
            if (fieldType == int.class || fieldType == Integer.class) {
                return cursor.getInt(index);
            }
            if (fieldType == long.class || fieldType == Long.class) {
                return cursor.getLong(index);
            }
            return cursor.getString(index);
        }
    }
}
