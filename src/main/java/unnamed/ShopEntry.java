/*
 * Row of the shop list that keeps ShopTable's row id separate from the shop id, together with name
 * and address, all set in the constructor.
 */
package unnamed;

/**
 * 店舗一覧の1行。
 */
public class ShopEntry {
	public String rowId;
	public String shopId;
	public String name;
	public String address;

	public ShopEntry(String rowId, String shopId, String name, String address) {
		this.rowId = rowId;
		this.shopId = shopId;
		this.name = name;
		this.address = address;
	}

	/**
	 * ShopTableの_id
	 */
	public String getRowId() {
		return rowId;
	}

	public String getShopId() {
		return shopId;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
