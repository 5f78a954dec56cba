/*
 * Turns database cursors and favorite lists into lists of ShopDetail and ShopEntry objects for
 * display. Both cursor methods rewind first, so they always read every row regardless of where the
 * cursor was left, and neither method closes the cursor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;

/**
 * DBの検索結果とお気に入りを画面用のリストにする。
 */
public class CursorParser {

	/**
	 * ShopTableの検索結果（id_ 列を含む）から店舗詳細のリストを作る。
	 */
	public static ArrayList<ShopDetail> parseShopDetails(Context context, Cursor cursor, int searchType, int pattern) {
		// getCount sizes the list up front, which avoids regrowing the list for large results.
		ArrayList<ShopDetail> list = new ArrayList<ShopDetail>(cursor.getCount());
		int index = cursor.getColumnIndexOrThrow("id_");
		// Moving to -1 makes the first moveToNext land on row 0, even if the caller has already
		// moved the cursor.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// Only the shop id is taken from each row.
			list.add(new ShopDetail(cursor.getString(index)));
		}
		return list;
	}

	/**
	 * お気に入りの並び順のまま店舗詳細のリストを作る。
	 */
	public static ArrayList<ShopDetail> toShopDetails(Context context, List<FavoriteShop> favorites) {
		ArrayList<ShopDetail> list = new ArrayList<ShopDetail>(favorites.size());
		for (FavoriteShop favorite : favorites) {
			// Output order matches the input list, and duplicate shop ids are kept as separate
			// entries.
			list.add(new ShopDetail(favorite.getShopId()));
		}
		return list;
	}

	/**
	 * ShopTableとお気に入りの結合結果から店舗一覧の行を作る。
	 */
	public static ArrayList<ShopEntry> parseShopEntries(Context context, Cursor cursor, int startPosition) {
		ArrayList<ShopEntry> list = new ArrayList<ShopEntry>(cursor.getCount());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			// The cursor must include _id, id_, name_ and address_, or getColumnIndexOrThrow
			// throws IllegalArgumentException.
			list.add(new ShopEntry(cursor.getString(cursor.getColumnIndexOrThrow("_id")),
					cursor.getString(cursor.getColumnIndexOrThrow("id_")),
					cursor.getString(cursor.getColumnIndexOrThrow("name_")),
					cursor.getString(cursor.getColumnIndexOrThrow("address_"))));
		}
		return list;
	}
}
