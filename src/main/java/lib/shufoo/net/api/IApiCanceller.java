/*
 * Contract for cancelling an API request and checking whether it was cancelled.
 */
package lib.shufoo.net.api;

public interface IApiCanceller<T> {
	/**
	 * API通信をキャンセルします
	 */
	public void cancel();
	public boolean isCanceled();
}
