package lib.shufoo.net.api;

import retrofit2.Call;

public class ApiCanceller<T> implements IApiCanceller {

	private T mCall;

	public static<T> ApiCanceller newInstance(T call) {
		ApiCanceller canceller = new ApiCanceller();
		canceller.mCall = call;
		return canceller;
	}

	@Override
	public void cancel() {
		// A call that is both types is handled as okhttp3.Call. Any other type, or null, makes
		// cancel do nothing and isCanceled return false.
		if(mCall instanceof okhttp3.Call){
			okhttp3.Call call = ((okhttp3.Call)mCall);
			call.cancel();
		} else if(mCall instanceof Call){
			Call call = ((Call)mCall);
			call.cancel();
		}
	}

	@Override
	public boolean isCanceled() {
		if(mCall instanceof okhttp3.Call){
			okhttp3.Call call = ((okhttp3.Call)mCall);
			return call.isCanceled();
		} else if(mCall instanceof Call){
			Call call = ((Call)mCall);
			return call.isCanceled();
		}
		return false;
	}
}
