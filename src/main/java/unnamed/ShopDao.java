/*
 * Contract for ShopTable: bulk insert of shop entries into a database the caller supplies, raw SQL
 * queries, and a single-shop group lookup.
 */
package unnamed;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ShopTableへのアクセス。
 */
public interface ShopDao {
	public void insertAll(ArrayList<FavoriteEntry> shops, SQLiteDatabase db);

	public Cursor query(Context context, String sql, String[] args);

	public String findGroupIcon(Context context, String shopId);
}
