/*
 * Holds the shop's Oshirases wrapper, which in turn holds the notice list.
 */
package dravivik.model.oshirase;

/**
 * 店舗お知らせAPIの店舗。
 */
public class Shop {

	private Oshirases oshirases;

	public Oshirases getOshirases() {
		return oshirases;
	}
}
