/*
 * Result callback that also passes the Retrofit Call: with the full Response on success, or with
 * the body, code and throwable on failure.
 */
package lib.shufoo.net.api.listener;

import lib.shufoo.net.api.RetrofitResponseListener;

import retrofit2.Response;
import retrofit2.Call;

public interface RetrofitFullResponseListener<T> extends RetrofitResponseListener {
    void onFailure(String response, int httpCode, Call<T> call, Throwable t);
    void onSuccess(Call<T> call, Response<T> response);
}
