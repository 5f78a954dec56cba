// Stand-in for the push SDK's missing part: the outcome of a server operation.
package co.ralbevio.mobile.push.sdk.api;

import co.ralbevio.mobile.push.sdk.util.HttpHelper;

public class OperationResult {

    private final boolean success;
    private final HttpHelper.Response response;
    private final String message;

    public OperationResult(boolean success, HttpHelper.Response response, String message) {
        this.success = success;
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }
}
