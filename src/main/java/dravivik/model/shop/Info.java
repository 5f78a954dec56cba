package dravivik.model.shop;

import java.io.Serializable;

/**
 * 店舗詳細APIのinfo要素。読み出す項目はない。
 */
public class Info implements Serializable {
}
