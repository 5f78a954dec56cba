/*
 * Holds the update settings: the latest version, the store URL and two Boolean flags.
 */
package dravivik.model.settings;

public class Update {
	// 強制アップデートかどうかのフラグ
	private Boolean force;
	// 最新バージョン番号
	private String latest;
	private Boolean notice;
	// ストアのURL
	private String storeurl;

	public String getLatest () {
		return latest;
	}

	public Boolean getNotice() {
		return notice;
	}

	public String getStoreurl() {
		return storeurl;
	}

	/**
	 * This returns a Boolean wrapper that is null until set, so unboxing it in an if statement
	 * throws a NullPointerException.
	 */
	public Boolean isForce() {
		return force;
	}

	public void setForce(Boolean force) {
		this.force = force;
	}

	public void setLatest(String latest) {
		this.latest = latest;
	}

	public void setNotice(Boolean notice) {
		this.notice = notice;
	}

	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}
}
