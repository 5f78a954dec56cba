// Stand-in for the push SDK's missing part: ISO-8601 date text (null-safe).
package co.ralbevio.mobile.push.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Iso8601 {

    private static SimpleDateFormat format(TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    /**
     * UTC text, e.g. 2024-01-02T03:04:05.000Z. null gives null.
     */
    public static String toString(Date date) {
        return date == null ? null : format(TimeZone.getTimeZone("UTC")).format(date);
    }

    /**
     * The same in the device's zone, for log lines.
     */
    public static String toPrintableString(Date date) {
        return date == null ? "null" : format(TimeZone.getDefault()).format(date);
    }

    public static Date toDate(String text) throws ParseException {
        return text == null ? null : format(TimeZone.getTimeZone("UTC")).parse(text);
    }
}
