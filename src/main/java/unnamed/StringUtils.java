/*
 * Null-tolerant string checks and conversions: null counts as empty in every check, and
 * nullToEmpty underlies normalize and toTitle so both always return a non-null string.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * 文字列のユーティリティ。
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 空白以外の文字を含めば true を返す。
	 */
	public static boolean isNotBlank(String str) {
		// trim drops every character up to U+0020, so "  \t" counts as blank.
		return str != null && str.trim().length() > 0;
	}

	/**
	 * http/https の URL であれば true を返す。
	 */
	public static boolean isValidUrl(String url) {
		return isNotEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * リストを区切り文字で連結する。
	 */
	public static String join(List<String> list, String separator) {
		return TextUtils.join(separator, ListUtils.orEmpty(list));
	}

	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 表示用に前後の空白を除く。
	 */
	public static String normalize(String str) {
		return nullToEmpty(str).trim();
	}

	/**
	 * 1行で表示するタイトルにする（改行を空白にする）。
	 */
	public static String toTitle(String str) {
		// Each run of CR and LF characters becomes one space, so "a\r\n\r\nb" gives "a b".
		return nullToEmpty(str).replaceAll("[\\r\\n]+", " ");
	}
}
