/*
 * Plain mutable holder for one shop's details. Every field is public and also has a setter, while
 * only shopId and minichira have getters, so other code reads the rest through the fields. No
 * setter validates or converts anything: each stores its argument as given, null included.
 */
package unnamed;

/**
 * 店舗詳細XMLから取得した店舗情報。ShopTableに保存される。
 */
public class FavoriteEntry {
	/**
	 * The value returned by getShopId. The class defines no equality or hashing, so two entries
	 * with the same shopId are still distinct objects.
	 */
	public String shopId;
	public String shopName;
	public int shopSeq;
	public int newShop;
	public String zipcode;
	public String address;
	public String tel;
	public String hpUrl;
	/**
	 * Coordinates are kept as text exactly as received. Nothing here parses them as numbers, so a
	 * malformed value shows up only where something parses it.
	 */
	public String lat;
	public String lng;
	public String relateUrl1;
	public String relateUrl2;
	public String relateUrl3;
	public int minichira;
	public String groupId;
	public int companyId;
	public int status;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopSeq(int shopSeq) {
		this.shopSeq = shopSeq;
	}

	public void setNewShop(int newShop) {
		this.newShop = newShop;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setHpUrl(String hpUrl) {
		this.hpUrl = hpUrl;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setRelateUrl1(String relateUrl1) {
		this.relateUrl1 = relateUrl1;
	}

	public void setRelateUrl2(String relateUrl2) {
		this.relateUrl2 = relateUrl2;
	}

	public void setRelateUrl3(String relateUrl3) {
		this.relateUrl3 = relateUrl3;
	}

	/**
	 * ミニちらしの有無（1:あり）
	 */
	public int getMinichira() {
		return minichira;
	}

	public void setMinichira(int minichira) {
		this.minichira = minichira;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
