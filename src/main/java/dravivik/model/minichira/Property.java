/*
 * Holds the paging details of a result: the index range, the available count, a status string and
 * the Shop.
 */
package dravivik.model.minichira;

public class Property {
	/**
	 * The int fields default to 0 when never set, so a zero index cannot be told apart from a
	 * value that was never filled in.
	 */
	private int available;
	// リクエストされたアイテムの終端位置
	private int endIndex;
	// お店のデータ
	private Shop shop;
	// リクエストされたアイテムの開始位置
	private int startIndex;
	// APIステータス
	private String status;

	public int getAvailable() {
		return available;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public Shop getShop() {
		return shop;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public String getStatus() {
		return status;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public void setShop(Shop shop) {
		this.shop = shop;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
