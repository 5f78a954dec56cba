/*
 * One favorites-table row as read by FavoriteStore.query, with each column kept as a String in the
 * query's column order. setSortOrder changes only this object; saving a new order goes through
 * FavoriteStore.updateSortOrder.
 */
package unnamed;

/**
 * お気に入り店舗の1件。
 */
public class FavoriteShop {
	public String favoriteId;
	public String shopId;
	public String shopName;
	public String sortOrder;

	public FavoriteShop(String favoriteId, String shopId, String shopName, String sortOrder) {
		this.favoriteId = favoriteId;
		this.shopId = shopId;
		this.shopName = shopName;
		this.sortOrder = sortOrder;
	}

	/**
	 * お気に入りテーブルの_id
	 */
	public String getFavoriteId() {
		return favoriteId;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
