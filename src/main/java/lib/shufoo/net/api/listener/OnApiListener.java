/*
 * Callbacks around an API call; onApiStart receives a canceller for that call.
 */
package lib.shufoo.net.api.listener;

import lib.shufoo.net.api.IApiCanceller;

public interface OnApiListener {

    void onApiStart(IApiCanceller canceller);
    void onApiEnd();
}
