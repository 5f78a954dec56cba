/*
 * Holds one notice: its title, body, image, link, push message and start and end times as Strings.
 * It also holds count fields and two int flags, which hasTear and isTeared turn into booleans. The
 * class is Serializable, so its fields must stay serializable.
 */
package dravivik.model.oshirase;

import java.io.Serializable;

public class Oshirase implements Serializable {

	// お知らせの本文
	private String body;
	// お知らせのId
	private String contentId;
	// お知らせの終了日時
	private String endTime;
	// お知らせ画像のURL
	private String image;
	// お知らせの制限数
	private long limitNumber;
	// リンク先URL
	private String linkUrl;
	// プッシュ通知になった時の内容
	private String pushMsg;
	// 残っているお知らせの残り数
	private long remnant;
	// お知らせの開始日時
	private String startTime;
	// ミシン目のありなし　ない=0 / ある=1
	private int tearType;
	// 既に取られたかどうか
	private int tearedFlg;
	// お知らせのタイトル
	private String title;

	public String getBody() {
		return body;
	}

	public String getContentId() {
		return contentId;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getImage() {
		return image;
	}

	/**
	 * The count is a long and defaults to 0 when never set.
	 */
	public long getLimitNumber() {
		return limitNumber;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getPushMsg() {
		return pushMsg;
	}

	/**
	 * Like the limit, this count defaults to 0, so an unset value reads the same as none left.
	 */
	public long getRemnant() {
		return remnant;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getTearType() {
		return tearType;
	}

	public int getTearedFlg() {
		return tearedFlg;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * <p>
	 * ミシン目があるかどうかで判断
	 * </p>
	 *
	 * @return if tearType==1 -> true <br>
	 *         else -> false
	 *
	 */
	public boolean hasTear() {
		// Only the exact value 1 gives true. The unset default 0, and any other number such as 2
		// or -1, give false.
		return (tearType == 1) ? true : false;
	}

	/**
	 * <p>
	 * お知らせが既に取られたかどうかを返す
	 * </p>
	 *
	 * @return if tearedFlg==1 -> true <br>
	 *         else -> false
	 *
	 */
	public boolean isTeared() {
		// This works like hasTear: only a tearedFlg of exactly 1 counts as taken, and the default
		// 0 reads as not taken.
		return (tearedFlg == 1) ? true : false;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setLimitNumber(long limitNumber) {
		this.limitNumber = limitNumber;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setPushMsg(String pushMsg) {
		this.pushMsg = pushMsg;
	}

	public void setRemnant(long remnant) {
		this.remnant = remnant;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTearType(int tearType) {
		this.tearType = tearType;
	}

	public void setTearedFlg(int tearedFlg) {
		this.tearedFlg = tearedFlg;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
