package unnamed;

/**
 * 未ログイン時のページを表す。
 */
public class GuestPage {
}
