/*
 * Result callback: the raw failure body, HTTP code and throwable, or the typed success value.
 */
package lib.shufoo.net.api.listener;

import lib.shufoo.net.api.RetrofitResponseListener;

public interface RetrofitBasicListener<T> extends RetrofitResponseListener {

    void onFailure(String response, int httpCode, Throwable t);
    void onSuccess(T t);
}
