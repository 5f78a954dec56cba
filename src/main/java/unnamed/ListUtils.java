/*
 * Collection helpers that accept null: emptiness checks treat null as empty, and orEmpty swaps
 * null for an empty list.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * リストのユーティリティ。
 */
public class ListUtils {

	/**
	 * null または空であれば true を返す。
	 */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> list) {
		return !isEmpty(list);
	}

	/**
	 * null であれば空のリストを返す。
	 */
	public static <T> List<T> orEmpty(List<T> list) {
		if (list == null) {
			// The list returned here is immutable, so callers must not add to it.
			return Collections.emptyList();
		}
		return list;
	}
}
