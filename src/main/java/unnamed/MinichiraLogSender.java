/*
 * Constructing this sends one minichira view log. The object keeps no state.
 */
package unnamed;

import android.content.Context;

/**
 * ミニチラシの閲覧ログを送信する。生成するとASPログ（page=minichira_view）を1回送る。
 */
public class MinichiraLogSender {

    public MinichiraLogSender(Context context, String shopId, String miniId) {
        new AspLogSender(context, shopId, "minichira_view", "", miniId, "");
    }
}
