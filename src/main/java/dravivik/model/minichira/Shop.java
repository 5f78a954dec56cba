/*
 * Describes one shop by its id, its name, an image and two page URLs. All values are Strings.
 */
package dravivik.model.minichira;

public class Shop {
	// お店ID
	private String id;
	// お店の名前
	private String name;
	// お店画像
	private String shopImage;
	// お店のシュフー スマートフォン向けページのURL
	private String shufooSpUrl;
	// お店のシュフーウェブサイトのURL
	private String shufooUrl;

	/**
	 * None of these fields is validated. Each URL is returned exactly as it was set, and every
	 * value stays null until its setter runs.
	 */
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getShopImage() {
		return shopImage;
	}

	public String getShufooSpUrl() {
		return shufooSpUrl;
	}

	public String getShufooUrl() {
		return shufooUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShopImage(String shopImage) {
		this.shopImage = shopImage;
	}

	public void setShufooSpUrl(String shufooSpUrl) {
		this.shufooSpUrl = shufooSpUrl;
	}

	public void setShufooUrl(String shufooUrl) {
		this.shufooUrl = shufooUrl;
	}
}
