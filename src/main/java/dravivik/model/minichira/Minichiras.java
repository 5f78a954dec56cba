/*
 * Serializable list holder; getMinichira() returns the stored list itself, so callers share and
 * can change it.
 */
package dravivik.model.minichira;

import java.io.Serializable;
import java.util.List;

/**
 * ミニチラシの一覧。Shopと一緒にシリアライズされる。
 */
public class Minichiras implements Serializable {

	private List<Minichira> minichira;

	public List<Minichira> getMinichira() {
		return minichira;
	}
}
