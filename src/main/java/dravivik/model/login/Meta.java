package dravivik.model.login;

/**
 * ログインAPIのメタ情報。読み出す項目はない。
 */
public class Meta {
}
