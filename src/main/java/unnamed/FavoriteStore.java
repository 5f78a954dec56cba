/*
 * Static methods read and write the favorite-shop rows in one SQLite table whose name is fetched
 * on every call, so each operation hits whichever table is current at that moment. Reads go
 * through query, which maps each row to a FavoriteShop, and getShopIds, isFavorite and
 * FavoriteSyncChecker build on it; count runs its own COUNT(*) query. Writes insert, update or
 * delete directly, and the class keeps no state in memory.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

/**
 * お気に入り店舗（最大30件）をDBに保存する。
 */
public class FavoriteStore {

	/**
	 * お気に入りを保存するテーブル（会員は FavoriteExTable）
	 */
	public static String getTable() {
		return LoginLogic.getInstance().getFavoriteTable();
	}

	/**
	 * お気に入りを並び順（大きい順、同じなら登録順）で取得する。
	 */
	public static List<FavoriteShop> getFavorites() {
		return query(null, null);
	}

	/**
	 * 指定店舗のお気に入りを取得する。
	 */
	public static List<FavoriteShop> getFavoritesByShopId(String shopId) {
		return query("shopId_ = ?", new String[] { shopId });
	}

	public static List<FavoriteShop> query(String where, String[] args) {
		List<FavoriteShop> list = new ArrayList<FavoriteShop>();
		// Ordering example: rows (_id 1, order 0), (_id 2, order 5) and (_id 3, order 0) come back
		// as 2, 1, 3. A null where and null args select every row.
		Cursor c = DatabaseManager.openDatabase().query(getTable(),
				new String[] { "_id", "shopId_", "shopName_", "sortOrder_" }, where, args, null, null,
				"sortOrder_ DESC, _id ASC");
		try {
			while (c.moveToNext()) {
				list.add(new FavoriteShop(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			c.close();
		}
		return list;
	}

	/**
	 * お気に入り店舗IDを並び順で取得する。
	 */
	public static ArrayList<String> getShopIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (FavoriteShop shop : getFavorites()) {
			ids.add(shop.getShopId());
		}
		return ids;
	}

	public static boolean hasShopIds() {
		return count() > 0;
	}

	public static boolean isFavorite(String shopId) {
		return getFavoritesByShopId(shopId).size() > 0;
	}

	public static int count() {
		Cursor c = DatabaseManager.openDatabase().rawQuery("SELECT COUNT(*) FROM " + getTable(), null);
		try {
			// COUNT(*) always yields exactly one row, so the result of moveToFirst is not checked.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * お気に入りを追加する。
	 *
	 * @param shopInfo 店舗ID、店舗名、住所
	 */
	public static void add(String[] shopInfo) {
		ContentValues values = new ContentValues();
		values.put("shopId_", shopInfo[0]);
		values.put("shopName_", shopInfo[1]);
		values.put("address_", shopInfo[2]);
		// New rows get order 0, so they sort after any positive order, and among equal orders they
		// sort by insertion through ascending _id.
		values.put("sortOrder_", 0);
		DatabaseManager.openDatabase().insert(getTable(), null, values);
	}

	public static void deleteFavorite(String shopId) {
		DatabaseManager.openDatabase().delete(getTable(), "shopId_ = ?", new String[] { shopId });
	}

	public static void clear() {
		DatabaseManager.openDatabase().delete(getTable(), null, null);
	}

	/**
	 * サーバから受け取ったお気に入り店舗ID（カンマ区切り）を保存する。
	 */
	public static void saveFavorites(String shopIds) {
		SQLiteDatabase db = DatabaseManager.openDatabase();
		// Pattern.quote makes the comma literal. For example, "a,,b" inserts a and b, and an empty
		// string inserts nothing. Rows are appended without clearing or de-duplicating, and
		// shopName_ and address_ stay unset.
		for (String shopId : shopIds.split(Pattern.quote(","))) {
			if (TextUtils.isEmpty(shopId)) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put("shopId_", shopId);
			values.put("sortOrder_", 0);
			db.insert(getTable(), null, values);
		}
	}

	public static void updateSortOrder(String favoriteId, String sortOrder) {
		ContentValues values = new ContentValues();
		values.put("sortOrder_", sortOrder);
		DatabaseManager.openDatabase().update(getTable(), values, "_id = ?", new String[] { favoriteId });
	}
}
