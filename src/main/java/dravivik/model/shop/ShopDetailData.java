/*
 * Serializable root holding one Data; Data must also be Serializable, or serializing this object
 * fails.
 */
package dravivik.model.shop;

import java.io.Serializable;

/**
 * 店舗詳細APIのルート。画面の状態保存でSerializableとして渡される。
 */
public class ShopDetailData implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }
}
