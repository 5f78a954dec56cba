/*
 * Holds the response's single Data object; with no setter or constructor, data stays null unless
 * set reflectively.
 */
package dravivik.model.minichira;

/**
 * ミニチラシAPIのルート。
 */
public class MinichiraData {

	private Data data;

	public Data getData() {
		return data;
	}
}
