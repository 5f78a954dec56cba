/*
 * Flat, serializable record of every field that any item kind can carry, so one type serves both
 * the parser and the table row. Fields are public and setters only assign, with no checks or
 * conversion: null and empty strings are kept as given, and values such as count and the
 * coordinates stay strings. Only a few fields have getters; the rest are read directly.
 */
package unnamed;

import java.io.Serializable;

/**
 * 店舗・チラシ・ミニちらし・お知らせの1件。XMLの解析結果とChirashiTableの1行を表す。
 */
public class Chirashi2 implements Serializable {
	/**
	 * A fixed ID lets stored or passed instances still deserialize after compatible changes to the
	 * class; changing it makes earlier serialized data unreadable.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * Set only through setRequestCode; there is no getter, so readers use the field.
	 */
	public int requestCode;
	public String shopId;
	public String shopName;
	public int shopSeq;
	public String groupId;
	public String categoryId;
	/**
	 * int fields default to 0 when never set, which can't be told apart from an explicit 0.
	 */
	public int newShop;
	public int coupon;
	public String chirashiId;
	public String title;
	public String thumb;
	public String contentUri;
	public int chirashiFlag;
	public String contentId;
	public int timeShowPermit;
	public String publishStartTime;
	public String publishEndTime;
	public String publishDisplayTime;
	public int tickerType;
	public String miniId;
	public String miniUrl;
	public String miniCategory;
	public String pubDate;
	public String imageSmallUrl;
	public String imageLargeUrl;
	public String description;
	public String niceManager;
	public String facebookUrl;
	public String tweetUrl;
	public String mixiUrl;
	public String imageLinkUrl;
	/**
	 * Kept as text; callers that parse it must handle null or non-numeric values.
	 */
	public String count;
	public String imageUrl;
	public String linkUrl;
	public String body;
	public String pushMessage;
	/**
	 * Stored as plain strings with no parsing, separate from the publish start and end times.
	 */
	public String startTime;
	public String endTime;
	/**
	 * Held as a String, so callers compare against "1", not the int 1.
	 */
	public String itemType;
	public String originType;
	/**
	 * Two coordinate pairs are stored side by side as strings; only the world pair has getters.
	 */
	public String japanLatitude;
	public String japanLongitude;
	public String worldLatitude;
	public String worldLongitude;

	/**
	 * 検索種別（リクエストコード）
	 */
	public void setRequestCode(int requestCode) {
		// Plain assignment with no range check on the code.
		this.requestCode = requestCode;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopSeq(int shopSeq) {
		this.shopSeq = shopSeq;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setNewShop(int newShop) {
		this.newShop = newShop;
	}

	public void setCoupon(int coupon) {
		this.coupon = coupon;
	}

	public void setChirashiId(String chirashiId) {
		this.chirashiId = chirashiId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}

	public void setChirashiFlag(int chirashiFlag) {
		this.chirashiFlag = chirashiFlag;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setTimeShowPermit(int timeShowPermit) {
		this.timeShowPermit = timeShowPermit;
	}

	public void setPublishStartTime(String publishStartTime) {
		this.publishStartTime = publishStartTime;
	}

	public void setPublishEndTime(String publishEndTime) {
		this.publishEndTime = publishEndTime;
	}

	public void setPublishDisplayTime(String publishDisplayTime) {
		this.publishDisplayTime = publishDisplayTime;
	}

	public void setTickerType(int tickerType) {
		this.tickerType = tickerType;
	}

	public void setMiniId(String miniId) {
		this.miniId = miniId;
	}

	public void setMiniUrl(String miniUrl) {
		this.miniUrl = miniUrl;
	}

	public void setMiniCategory(String miniCategory) {
		this.miniCategory = miniCategory;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setImageSmallUrl(String imageSmallUrl) {
		this.imageSmallUrl = imageSmallUrl;
	}

	public void setImageLargeUrl(String imageLargeUrl) {
		this.imageLargeUrl = imageLargeUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNiceManager(String niceManager) {
		this.niceManager = niceManager;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public void setTweetUrl(String tweetUrl) {
		this.tweetUrl = tweetUrl;
	}

	public void setMixiUrl(String mixiUrl) {
		this.mixiUrl = mixiUrl;
	}

	public void setImageLinkUrl(String imageLinkUrl) {
		this.imageLinkUrl = imageLinkUrl;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setPushMessage(String pushMessage) {
		this.pushMessage = pushMessage;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * 種別（1:チラシ 2:ミニちらし 4:お知らせ）
	 */
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public void setOriginType(String originType) {
		this.originType = originType;
	}

	public void setJapanLatitude(String japanLatitude) {
		this.japanLatitude = japanLatitude;
	}

	public void setJapanLongitude(String japanLongitude) {
		this.japanLongitude = japanLongitude;
	}

	/**
	 * Returned as stored text; converting it to a number, and handling null, is left to the
	 * caller.
	 */
	public String getWorldLatitude() {
		return worldLatitude;
	}

	public void setWorldLatitude(String worldLatitude) {
		this.worldLatitude = worldLatitude;
	}

	public String getWorldLongitude() {
		return worldLongitude;
	}

	public void setWorldLongitude(String worldLongitude) {
		this.worldLongitude = worldLongitude;
	}
}
