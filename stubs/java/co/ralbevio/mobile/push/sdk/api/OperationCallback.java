// Stand-in for the push SDK's missing part: callback of an asynchronous operation.
package co.ralbevio.mobile.push.sdk.api;

public interface OperationCallback<T> {

    void onSuccess(T result, OperationResult operationResult);

    void onFailure(T result, OperationResult operationResult);
}
