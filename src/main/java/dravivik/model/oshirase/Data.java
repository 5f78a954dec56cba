/*
 * Holds a base URL, an Info object and a list of Shop entries.
 */
package dravivik.model.oshirase;

import java.util.ArrayList;
import java.util.List;

public class Data {
	private String baseUrl;
	private Info info;
	/**
	 * The list starts empty, so getShop returns non-null until setShop(null) is called. The getter
	 * hands out this same list, so changes to it show up here.
	 */
	private List<Shop> shop = new ArrayList<Shop>();

	public String getBaseUrl() {
		return baseUrl;
	}

	public Info getInfo() {
		return info;
	}

	public List<Shop> getShop() {
		return shop;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	public void setShop(List<Shop> shop) {
		this.shop = shop;
	}
}
