/*
 * Holds the customer record of a login result as text fields with plain getters and setters, and
 * does no checking or conversion.
 */
package dravivik.model.login;

public class CustomerInfo {
	/**
	 * Every field is a String, including the point balance, the expiring points and the expiry
	 * date, so callers must parse these values themselves. Each field stays null until its setter
	 * runs.
	 */
	private String apiKey;
	private String barcodeUrl;
	private String cardNo;
	private String cooperationId;
	private String expireDt;
	private String expirePoint;
	private String name;
	private String name2;
	private String pointBalance;
	public String getApiKey() {
		return apiKey;
	}
	public String getBarcodeUrl() {
		return barcodeUrl;
	}
	public String getCardNo() {
		return cardNo;
	}
	public String getCooperationId() {
		return cooperationId;
	}
	public String getExpireDt() {
		return expireDt;
	}
	public String getExpirePoint() {
		return expirePoint;
	}
	public String getName() {
		return name;
	}
	public String getName2() {
		return name2;
	}
	public String getPointBalance() {
		return pointBalance;
	}
	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	public void setBarcodeUrl(String barcodeUrl) {
		this.barcodeUrl = barcodeUrl;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public void setCooperationId(String cooperationId) {
		this.cooperationId = cooperationId;
	}
	public void setExpireDt(String expireDt) {
		this.expireDt = expireDt;
	}
	public void setExpirePoint(String expirePoint) {
		this.expirePoint = expirePoint;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setName2(String name2) {
		this.name2 = name2;
	}
	public void setPointBalance(String pointBalance) {
		this.pointBalance = pointBalance;
	}
}
