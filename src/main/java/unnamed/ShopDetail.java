/*
 * Serializable holder of a shop id and its flyer list; chirashiList stays null until
 * setChirashiList is called, and serializing requires Chirashi2 to be serializable as well.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 店舗詳細画面へ渡す店舗。店舗IDとその店舗のチラシを持つ。
 */
public class ShopDetail implements Serializable {
	public static final long serialVersionUID = 1L;

	public String shopId;
	public ArrayList<Chirashi2> chirashiList;

	public ShopDetail(String shopId) {
		this.shopId = shopId;
	}

	public String getShopId() {
		return shopId;
	}

	public void setChirashiList(ArrayList<Chirashi2> chirashiList) {
		this.chirashiList = chirashiList;
	}
}
