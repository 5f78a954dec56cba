/*
 * Parses a date string with a caller-given pattern, returning null and logging when the text
 * doesn't match.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日付のユーティリティ。
 */
public class DateUtils {

	/**
	 * 文字列を指定の書式で日付に変換する。変換できない場合は null を返す。
	 */
	public static Date parseDate(String date, String pattern) {
		try {
			// A new formatter on each call avoids sharing a SimpleDateFormat, which is not
			// thread-safe. Text after a matched prefix is ignored, and a null date throws rather
			// than returning null.
			return new SimpleDateFormat(pattern, Locale.JAPANESE).parse(date);
		} catch (ParseException e) {
			DebugLog2.logThrowable(e);
			return null;
		}
	}
}
