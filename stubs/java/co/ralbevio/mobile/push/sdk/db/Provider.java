// Stand-in for the push SDK's missing part: checks of SQL fragments before a query runs.
package co.ralbevio.mobile.push.sdk.db;

/**
 * A fragment is accepted when it is null or holds no statement separator or comment.
 */
public class Provider {

    private static Boolean validate(String fragment) {
        return fragment == null || (!fragment.contains(";") && !fragment.contains("--") && !fragment.contains("/*"));
    }

    public static Boolean validateTable(String table) {
        return validate(table);
    }

    public static Boolean validateSelection(String selection) {
        return validate(selection);
    }

    public static Boolean validateGroupBy(String groupBy) {
        return validate(groupBy);
    }

    public static Boolean validateHaving(String having) {
        return validate(having);
    }

    public static Boolean validateOrderBy(String orderBy) {
        return validate(orderBy);
    }
}
