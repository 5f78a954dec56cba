/*
 * Declares two operations on ChirashiTable: reading rows as Chirashi2 objects through
 * caller-supplied SQL, and inserting a batch through the caller's database handle.
 */
package unnamed;

import java.util.ArrayList;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * ChirashiTableへのアクセス。
 */
public interface ChirashiDataSource {
	public ArrayList<Chirashi2> query(Context context, String sql, String[] args);

	public void insertAll(ArrayList<Chirashi2> chirashis, SQLiteDatabase db);
}
