/*
 * Maps ChirashiTable rows to Chirashi2 objects and back, column by column. The query path opens
 * the shared database through DatabaseManager, so DatabaseManager.init must already have run. The
 * insert path writes through the handle it is given and never opens or closes anything itself. The
 * column names on both sides must match the CREATE TABLE statement in DatabaseManager.
 */
package unnamed;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ChirashiTableへのアクセスの実装。
 */
public class ChirashiDataSourceImpl implements ChirashiDataSource {

	/**
	 * Holds no state; the context argument is not stored.
	 */
	public ChirashiDataSourceImpl(Context context) {
	}

	/**
	 * ChirashiTableの全項目を選択したSQLを実行し、1行ずつChirashi2にする。
	 */
	@Override
	public ArrayList<Chirashi2> query(Context context, String sql, String[] args) {
		// An empty result set gives an empty list, never null.
		ArrayList<Chirashi2> list = new ArrayList<Chirashi2>();
		// The database comes from DatabaseManager rather than from the context argument. The SQL
		// must select every column read below, for example with SELECT *, because
		// getColumnIndexOrThrow throws IllegalArgumentException for any column missing from the
		// result set.
		Cursor c = DatabaseManager.openDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				Chirashi2 item = new Chirashi2();
				// Column and property names do not always match: searchType_ fills requestCode,
				// shopIndex_ fills shopSeq, and chirashiIndex_ below fills chirashiFlag. insertAll
				// uses the same pairing in reverse, so a change to one side must be made on the
				// other too.
				item.setRequestCode(c.getInt(c.getColumnIndexOrThrow("searchType_")));
				item.setShopId(c.getString(c.getColumnIndexOrThrow("shopId_")));
				item.setShopName(c.getString(c.getColumnIndexOrThrow("shopName_")));
				item.setShopSeq(c.getInt(c.getColumnIndexOrThrow("shopIndex_")));
				item.setGroupId(c.getString(c.getColumnIndexOrThrow("groupId_")));
				item.setCategoryId(c.getString(c.getColumnIndexOrThrow("categoryId_")));
				item.setNewShop(c.getInt(c.getColumnIndexOrThrow("newShop_")));
				item.setCoupon(c.getInt(c.getColumnIndexOrThrow("coupon_")));
				item.setChirashiId(c.getString(c.getColumnIndexOrThrow("id_")));
				item.setTitle(c.getString(c.getColumnIndexOrThrow("title_")));
				item.setThumb(c.getString(c.getColumnIndexOrThrow("thumb_")));
				item.setContentUri(c.getString(c.getColumnIndexOrThrow("contentURI_")));
				// The chirashiFlag property is stored in the chirashiIndex_ column.
				item.setChirashiFlag(c.getInt(c.getColumnIndexOrThrow("chirashiIndex_")));
				item.setContentId(c.getString(c.getColumnIndexOrThrow("contentId_")));
				item.setTimeShowPermit(c.getInt(c.getColumnIndexOrThrow("timeShowPermit_")));
				item.setPublishStartTime(c.getString(c.getColumnIndexOrThrow("publishStartTime_")));
				item.setPublishEndTime(c.getString(c.getColumnIndexOrThrow("publishEndTime_")));
				item.setPublishDisplayTime(c.getString(c.getColumnIndexOrThrow("publishDisplayTime_")));
				item.setTickerType(c.getInt(c.getColumnIndexOrThrow("ticker_")));
				item.setMiniId(c.getString(c.getColumnIndexOrThrow("miniId_")));
				item.setMiniUrl(c.getString(c.getColumnIndexOrThrow("miniUrl_")));
				item.setMiniCategory(c.getString(c.getColumnIndexOrThrow("miniCategory_")));
				// miniPubDate_ is paired with pubDate here and in insertAll.
				item.setPubDate(c.getString(c.getColumnIndexOrThrow("miniPubDate_")));
				item.setImageSmallUrl(c.getString(c.getColumnIndexOrThrow("minichiraImageSmallUrl_")));
				item.setImageLargeUrl(c.getString(c.getColumnIndexOrThrow("minichiraImageLargeUrl_")));
				item.setDescription(c.getString(c.getColumnIndexOrThrow("description_")));
				item.setNiceManager(c.getString(c.getColumnIndexOrThrow("niceManager_")));
				item.setFacebookUrl(c.getString(c.getColumnIndexOrThrow("facebookUrl_")));
				item.setTweetUrl(c.getString(c.getColumnIndexOrThrow("tweetUrl_")));
				item.setMixiUrl(c.getString(c.getColumnIndexOrThrow("mixiUrl_")));
				item.setImageLinkUrl(c.getString(c.getColumnIndexOrThrow("miniImageLinkUrl_")));
				// oshiraseCount_ is read as a string, matching its TEXT type in the schema.
				item.setCount(c.getString(c.getColumnIndexOrThrow("oshiraseCount_")));
				item.setImageUrl(c.getString(c.getColumnIndexOrThrow("oshiraseImage_")));
				item.setLinkUrl(c.getString(c.getColumnIndexOrThrow("oshiraseLinkUrl_")));
				item.setBody(c.getString(c.getColumnIndexOrThrow("oshiraseBody_")));
				item.setPushMessage(c.getString(c.getColumnIndexOrThrow("oshirasePushMsg_")));
				item.setStartTime(c.getString(c.getColumnIndexOrThrow("oshiraseStartTime_")));
				item.setEndTime(c.getString(c.getColumnIndexOrThrow("oshiraseEndTime_")));
				item.setItemType(c.getString(c.getColumnIndexOrThrow("chirashiType_")));
				list.add(item);
			}
		} finally {
			// Closing in finally releases the cursor even when a missing column throws partway
			// through the rows.
			c.close();
		}
		// The list keeps the order the cursor returns, which is whatever the caller's SQL orders
		// by.
		return list;
	}

	/**
	 * チラシ情報を呼び出し元のトランザクション内で保存する。
	 */
	@Override
	public void insertAll(ArrayList<Chirashi2> chirashis, SQLiteDatabase db) {
		// No transaction is started here, so the caller decides whether the whole batch commits
		// together. An empty list inserts nothing.
		for (Chirashi2 item : chirashis) {
			ContentValues values = new ContentValues();
			// Fields are read directly rather than through getters. Columns not put here, such as
			// miniTitle_ and oshiraseTitle_, are left NULL in the new row.
			values.put("searchType_", item.requestCode);
			values.put("shopId_", item.shopId);
			values.put("shopName_", item.shopName);
			values.put("shopIndex_", item.shopSeq);
			values.put("groupId_", item.groupId);
			values.put("categoryId_", item.categoryId);
			values.put("newShop_", item.newShop);
			values.put("coupon_", item.coupon);
			values.put("id_", item.chirashiId);
			values.put("title_", item.title);
			values.put("thumb_", item.thumb);
			values.put("contentURI_", item.contentUri);
			values.put("chirashiIndex_", item.chirashiFlag);
			values.put("contentId_", item.contentId);
			values.put("timeShowPermit_", item.timeShowPermit);
			values.put("publishStartTime_", item.publishStartTime);
			values.put("publishEndTime_", item.publishEndTime);
			values.put("publishDisplayTime_", item.publishDisplayTime);
			values.put("ticker_", item.tickerType);
			values.put("miniId_", item.miniId);
			values.put("miniUrl_", item.miniUrl);
			values.put("miniCategory_", item.miniCategory);
			values.put("miniPubDate_", item.pubDate);
			values.put("minichiraImageSmallUrl_", item.imageSmallUrl);
			values.put("minichiraImageLargeUrl_", item.imageLargeUrl);
			values.put("description_", item.description);
			values.put("niceManager_", item.niceManager);
			values.put("facebookUrl_", item.facebookUrl);
			values.put("tweetUrl_", item.tweetUrl);
			values.put("mixiUrl_", item.mixiUrl);
			values.put("miniImageLinkUrl_", item.imageLinkUrl);
			values.put("oshiraseCount_", item.count);
			values.put("oshiraseImage_", item.imageUrl);
			values.put("oshiraseLinkUrl_", item.linkUrl);
			values.put("oshiraseBody_", item.body);
			values.put("oshirasePushMsg_", item.pushMessage);
			values.put("oshiraseStartTime_", item.startTime);
			values.put("oshiraseEndTime_", item.endTime);
			values.put("chirashiType_", item.itemType);
			// insertOrThrow throws SQLException on failure instead of returning -1. The exception
			// leaves the loop, so later items are not inserted, and rows inserted earlier stay
			// pending in the caller's transaction until it rolls back or commits.
			db.insertOrThrow("ChirashiTable", null, values);
		}
	}
}
