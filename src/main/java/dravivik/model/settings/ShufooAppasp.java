package dravivik.model.settings;

/**
 * 設定APIのアプリ情報。読み出す項目はない。
 */
public class ShufooAppasp {
}
