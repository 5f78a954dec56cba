/*
 * Keeps one SQLiteOpenHelper for Shufoo.db in a static field. It is bound to the application
 * context, which init sets up. The static helpers then open the database through it. onCreate
 * defines four tables the first time the file is created, and the data-source classes depend on
 * those column names.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * アプリのローカルDB（Shufoo.db）を保持する。
 * 店舗（ShopTable）、チラシ（ChirashiTable）、お気に入り（FavoriteTable / 会員用 FavoriteExTable）を持つ。
 */
public class DatabaseManager extends SQLiteOpenHelper {
	public static final String DB_NAME = "Shufoo.db";
	/**
	 * SQLiteOpenHelper calls onCreate for a new file and onUpgrade when an existing file has a
	 * lower version, so changing the schema means raising this number.
	 */
	public static final int DB_VERSION = 1;

	/* static property */
	public static DatabaseManager instance;

	public Context context;

	public DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * アプリケーションコンテキストでDBを準備する（アプリケーションごとに1つ）。
	 */
	public static void init(Context context) {
		Context app = context.getApplicationContext();
		// Keeping the application context avoids holding an Activity. Calling init again with the
		// same application reuses the helper, so the open connection survives.
		if (instance == null || instance.context != app) {
			instance = new DatabaseManager(app);
		}
	}

	/**
	 * DBを開く。
	 */
	public static SQLiteDatabase openDatabase() {
		// Throws NullPointerException if init has not run. The first call creates the file and
		// runs onCreate.
		return instance.getWritableDatabase();
	}

	/**
	 * DBを閉じる。
	 */
	public static void closeDatabase() {
		if (instance != null) {
			// Does nothing before init. After close, the next openDatabase reopens the file.
			instance.close();
		}
	}

	/**
	 * 店舗テーブルを空にする。
	 */
	public static void clearTables() {
		// Deletes every ShopTable row. The table and its AUTOINCREMENT counter remain.
		openDatabase().delete("ShopTable", null, null);
	}

	/**
	 * チラシテーブルを空にする。
	 */
	public static void clearCache() {
		// Clears only ChirashiTable; shops and favorites are kept.
		openDatabase().delete("ChirashiTable", null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ShopTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_ TEXT, name_ TEXT, shopIndex_ INTEGER, newShop_ INTEGER, zipCode_ TEXT, address_ TEXT, tel_ TEXT, url_ TEXT, lat_ TEXT, lng_ TEXT, relatedUrl1_ TEXT, relatedUrl2_ TEXT, relatedUrl3_ TEXT, minichira_ INTEGER, shopOshirase_ INTEGER, shopGroupId_ TEXT, shopCompanyId_ INTEGER)");
		// ChirashiDataSourceImpl reads and writes these columns by name, so renaming one here
		// breaks its queries and inserts.
		db.execSQL("CREATE TABLE ChirashiTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, searchType_ INTEGER, shopId_ TEXT, shopName_ TEXT, shopIndex_ INTEGER, groupId_ TEXT, groupIdFirstShop_ TEXT, categoryId_ TEXT, newShop_ INTEGER, coupon_ INTEGER, id_ TEXT, title_ TEXT, thumb_ TEXT, contentURI_ TEXT, chirashiIndex_ INTEGER, contentId_ TEXT, timeShowPermit_ INTEGER, publishStartTime_ TEXT, publishEndTime_ TEXT, publishDisplayTime_ TEXT, ticker_ INTEGER, miniId_ TEXT, miniUrl_ TEXT, miniCategory_ TEXT, miniTitle_ TEXT, miniPubDate_ TEXT, minichiraImageSmallUrl_ TEXT, minichiraImageLargeUrl_ TEXT, description_ TEXT, niceManager_ TEXT, facebookUrl_ TEXT, tweetUrl_ TEXT, mixiUrl_ TEXT, oshiraseCount_ TEXT, oshiraseTitle_ TEXT, oshiraseImage_ TEXT, oshiraseLinkUrl_ TEXT, oshiraseBody_ TEXT, oshirasePushMsg_ TEXT, oshiraseStartTime_ TEXT, oshiraseEndTime_ TEXT, oshiraseContentId_ TEXT, chirashiType_ TEXT, miniImageLinkUrl_ TEXT)");
		// FavoriteTable and FavoriteExTable share one schema, with sortOrder_ holding the display
		// order.
		db.execSQL("CREATE TABLE FavoriteTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, shopId_ TEXT, shopName_ TEXT, address_ TEXT, sortOrder_ INTEGER)");
		db.execSQL("CREATE TABLE FavoriteExTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, shopId_ TEXT, shopName_ TEXT, address_ TEXT, sortOrder_ INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
