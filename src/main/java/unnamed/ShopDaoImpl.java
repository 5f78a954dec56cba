/*
 * Writes FavoriteEntry shops into ShopTable column by column and reads back through raw SQL on the
 * database from DatabaseManager; findGroupIcon builds on query and closes its own cursor.
 */
package unnamed;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ShopTableへのアクセスの実装。
 */
public class ShopDaoImpl implements ShopDao {

	public ShopDaoImpl(Context context) {
	}

	/**
	 * 店舗情報を呼び出し元のトランザクション内で保存する。
	 */
	@Override
	public void insertAll(ArrayList<FavoriteEntry> shops, SQLiteDatabase db) {
		// Each shop becomes one insert on the db passed in; this method neither begins nor ends a
		// transaction.
		for (FavoriteEntry shop : shops) {
			ContentValues values = new ContentValues();
			values.put("id_", shop.shopId);
			values.put("name_", shop.shopName);
			values.put("shopIndex_", shop.shopSeq);
			values.put("newShop_", shop.newShop);
			values.put("zipCode_", shop.zipcode);
			values.put("address_", shop.address);
			values.put("tel_", shop.tel);
			values.put("url_", shop.hpUrl);
			values.put("lat_", shop.lat);
			values.put("lng_", shop.lng);
			values.put("relatedUrl1_", shop.relateUrl1);
			values.put("relatedUrl2_", shop.relateUrl2);
			values.put("relatedUrl3_", shop.relateUrl3);
			values.put("minichira_", shop.minichira);
			values.put("shopOshirase_", shop.status);
			values.put("shopGroupId_", shop.groupId);
			values.put("shopCompanyId_", shop.companyId);
			// insertOrThrow raises SQLException on a failed row, which stops the loop so the
			// caller can roll back the rows already inserted.
			db.insertOrThrow("ShopTable", null, values);
		}
	}

	@Override
	public Cursor query(Context context, String sql, String[] args) {
		// The caller owns the returned cursor and must close it.
		return DatabaseManager.openDatabase().rawQuery(sql, args);
	}

	/**
	 * 店舗のグループIDを返す。見つからない場合はnull。
	 */
	@Override
	public String findGroupIcon(Context context, String shopId) {
		Cursor cursor = query(context, "SELECT shopGroupId_ FROM ShopTable WHERE id_ = ?", new String[] { shopId });
		try {
			if (cursor.moveToFirst()) {
				// Only the first matching row is read; with duplicate ids the other rows are
				// ignored.
				return cursor.getString(0);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}
