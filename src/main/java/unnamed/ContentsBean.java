/*
 * Holds one notice as a Serializable value with public fields and read-only getters.
 */
package unnamed;

import java.io.Serializable;

/**
 * お知らせ1件。
 */
public class ContentsBean implements Serializable {
	/**
	 * A fixed version id keeps already serialized notices readable while the field set stays
	 * compatible.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Fields are assigned directly, since the class has no setters. Any of them may be null.
	 */
	public String title;
	public String body;
	public String shopId;
	public String contentId;
	public String type;
	public String linkUrl;
	public String thumbnailUrl;
	public String startDate;
	public String endDate;

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getShopId() {
		return shopId;
	}

	public String getContentId() {
		return contentId;
	}

	/**
	 * お知らせの種別
	 */
	public String getType() {
		return type;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	/**
	 * 掲載開始日時
	 */
	public String getStartDate() {
		return startDate;
	}

	/**
	 * 掲載終了日時
	 */
	public String getEndDate() {
		return endDate;
	}

}
