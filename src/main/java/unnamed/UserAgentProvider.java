/*
 * Keeps the user agent in a single static field set by initialize; both methods ignore the
 * context, and getUserAgent returns null until initialize has been called.
 */
package unnamed;

import android.content.Context;

/**
 * ビューアの呼び出し元が渡したユーザーエージェントを、ビーコン送信のために保持する。
 */
public class UserAgentProvider {
    public static String userAgent;

    public static void initialize(Context context, String ua) {
        userAgent = ua;
    }

    /**
     * 渡されていなければ null。
     */
    public static String getUserAgent(Context context) {
        return userAgent;
    }
}
