/*
 * Pairs a CustomerInfo with a Meta object; it only stores the two references its setters are
 * given.
 */
package dravivik.model.login;

public class LoginData {
	private CustomerInfo customerInfo;
	private Meta meta;
	public CustomerInfo getCustomerInfo() {
		return customerInfo;
	}
	public Meta getMeta() {
		return meta;
	}
	public void setCustomerInfo(CustomerInfo customerInfo) {
		this.customerInfo = customerInfo;
	}
	public void setMeta(Meta meta) {
		this.meta = meta;
	}
}
