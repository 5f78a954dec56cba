/*
 * Plain holder for a store's id, name, code and address as strings, with public fields, getters
 * and setters and no validation.
 */
package unnamed;

public class StoreInfo {
	public String storeId;
	public String storeName;
	public String storeCode;
	public String storeAddress;

	public String getStoreId() {
		return storeId;
	}
	public String getStoreCode() {
		return storeCode;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public String getStoreName() {
		return storeName;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}
	public void setStoreAddress(String address) {
		this.storeAddress = address;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
}
