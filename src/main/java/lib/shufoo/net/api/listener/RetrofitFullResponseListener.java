package lib.shufoo.net.api.listener;

import lib.shufoo.net.api.RetrofitResponseListener;

import unnamed.rk0;
import unnamed.x7;

/**
 * Works like the basic listener, except both callbacks also receive the call object.
 */
public interface RetrofitFullResponseListener<T> extends RetrofitResponseListener {
    void onFailure(String response, int httpCode, x7<T> call, Throwable t);
    void onSuccess(x7<T> call, rk0<T> response);
}
