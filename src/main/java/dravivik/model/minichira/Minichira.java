/*
 * Holds one minichira item: its text, its URLs and its publish date. All fields are Strings and
 * none is parsed or checked. The class adds one derived value, getMinichiraImageUrl, which picks
 * between the large and the small image URL. The class is Serializable, so each field must stay
 * serializable.
 */
package dravivik.model.minichira;

import java.io.Serializable;

public class Minichira implements Serializable {

	// 商品説明
	private String description;
	// フェイスブックページのURL
	private String facebookUrl;
	// ミニチラッシのIMAGE原稿汎のURL
	private String imageLinkUrl;
	// ミニチラッシのカテゴリー
	private String miniCategory;
	// ミニチラッシのID
	private String miniId;
	// ミニチラッシのURL
	private String miniUrl;
	// ミニチラッシのチラシ画像(大)URL
	private String minichiraImageLargeUrl;
	// ミニチラッシのチラシ画像（小）URL
	private String minichiraImageSmallUrl;
	// ミクシーページのURL
	private String mixiUrl;
	private String niceManager;
	// 配信された日時
	private String pubDate;
	// ミニチラッシの名前
	private String title;
	// ツイッターのURL
	private String tweetUrl;

	// URLを微加工するメソッド
	public String getMinichiraImageUrl() {
		// 大があれば大を、なければ小を使う
		if (getMinichiraImageLargeUrl() != null) {
			// The large URL wins whenever it is non-null, even if it is empty. The call removes
			// every "-large" in the string, not just the last one, so "img/a-large.jpg" becomes
			// "img/a.jpg".
			return getMinichiraImageLargeUrl().replace("-large", "");
		} else if (getMinichiraImageSmallUrl() != null) {
			// This branch is reached only when the large URL is null. It removes every "-small",
			// so "img/a-small.png" becomes "img/a.png".
			return getMinichiraImageSmallUrl().replace("-small", "");
		} else {
			// An empty string, not null, comes back when both URLs are null, so callers can use
			// the result without a null check but must test for "" themselves.
			return "";
		}
	}

	public String getDescription() {
		return description;
	}

	public String getFacebookUrl() {
		return facebookUrl;
	}

	public String getImageLinkUrl() {
		return imageLinkUrl;
	}

	public String getMiniCategory() {
		return miniCategory;
	}

	public String getMiniId() {
		return miniId;
	}

	public String getMiniUrl() {
		return miniUrl;
	}

	public String getMinichiraImageLargeUrl() {
		return minichiraImageLargeUrl;
	}

	public String getMinichiraImageSmallUrl() {
		return minichiraImageSmallUrl;
	}

	public String getMixiUrl() {
		return mixiUrl;
	}

	public String getNiceManager() {
		return niceManager;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getTitle() {
		return title;
	}

	public String getTweetUrl() {
		return tweetUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public void setImageLinkUrl(String imageLinkUrl) {
		this.imageLinkUrl = imageLinkUrl;
	}

	public void setMiniCategory(String miniCategory) {
		this.miniCategory = miniCategory;
	}

	public void setMiniId(String miniId) {
		this.miniId = miniId;
	}

	public void setMiniUrl(String miniUrl) {
		this.miniUrl = miniUrl;
	}

	public void setMinichiraImageLargeUrl(String minichiraImageLargeUrl) {
		this.minichiraImageLargeUrl = minichiraImageLargeUrl;
	}

	public void setMinichiraImageSmallUrl(String minichiraImageSmallUrl) {
		this.minichiraImageSmallUrl = minichiraImageSmallUrl;
	}

	public void setMixiUrl(String mixiUrl) {
		this.mixiUrl = mixiUrl;
	}

	public void setNiceManager(String niceManager) {
		this.niceManager = niceManager;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTweetUrl(String tweetUrl) {
		this.tweetUrl = tweetUrl;
	}
}
