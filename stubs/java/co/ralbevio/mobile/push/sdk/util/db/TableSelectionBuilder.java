// Stand-in for the push SDK's missing part: a WHERE clause with its arguments.
package co.ralbevio.mobile.push.sdk.util.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conditions joined by AND. A null value gives "column IS NULL" ("IS NOT NULL" for "!=" and
 * "<>"), every other value a "?" argument.
 */
public class TableSelectionBuilder {

    private final StringBuilder selection = new StringBuilder();
    private final List<String> args = new ArrayList<>();

    public TableSelectionBuilder and(String column, String operator, Object value) {
        if (selection.length() > 0) {
            selection.append(" AND ");
        }
        if (value == null) {
            boolean not = "!=".equals(operator) || "<>".equals(operator);
            selection.append(column).append(not ? " IS NOT NULL" : " IS NULL");
        } else {
            selection.append(column).append(' ').append(operator).append(" ?");
            if (value instanceof Date) {
                args.add(String.valueOf(((Date) value).getTime()));
            } else if (value instanceof Boolean) {
                args.add((Boolean) value ? "1" : "0");
            } else {
                args.add(String.valueOf(value));
            }
        }
        return this;
    }

    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    public String[] getSelectionArgs() {
        return args.isEmpty() ? null : args.toArray(new String[0]);
    }
}
