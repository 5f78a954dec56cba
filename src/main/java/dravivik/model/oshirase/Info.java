package dravivik.model.oshirase;

/**
 * 店舗お知らせAPIのinfo要素。読み出す項目はない。
 */
public class Info {
}
