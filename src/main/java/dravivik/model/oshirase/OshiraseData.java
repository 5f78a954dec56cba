/*
 * Holds a list of Data items; getData() returns the stored list itself, possibly null.
 */
package dravivik.model.oshirase;

import java.util.List;

/**
 * 店舗お知らせAPIのルート。
 */
public class OshiraseData {

	private List<Data> data;

	public List<Data> getData() {
		return data;
	}
}
