// Stand-in for the push SDK's missing part: the app's hooks into SDK start.
package co.ralbevio.mobile.push.sdk.api;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public interface SdkInitLifecycleCallbacks {

    void onStart(MceSdkConfiguration configuration);

    void onSdkReinitializeNeeded(Context context);

    void handleMetadata(Bundle metadata);

    void onPluginActionLoad(JSONObject config);

    void onPluginMessageProcessorLoad(JSONObject config);

    void onPluginNotificationTypeLoad(JSONObject config);
}
