/*
 * Serializable list holder; getOshirase() returns the stored list itself, so callers share and can
 * change it.
 */
package dravivik.model.oshirase;

import java.io.Serializable;
import java.util.List;

/**
 * お知らせの一覧。店舗詳細のShopと一緒にシリアライズされる。
 */
public class Oshirases implements Serializable {

	private List<Oshirase> oshirase;

	public List<Oshirase> getOshirase() {
		return oshirase;
	}
}
