/*
 * Serializable holder of the Chirashi list; Java serialization fails unless each Chirashi in it is
 * Serializable as well.
 */
package dravivik.model.shop;

import java.io.Serializable;
import java.util.List;

/**
 * 店舗のチラシ一覧。Shopと一緒にシリアライズされる。
 */
public class Chirashis implements Serializable {

    private List<Chirashi> chirashi;

    public List<Chirashi> getChirashi() {
        return chirashi;
    }
}
