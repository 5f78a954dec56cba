// Stand-in for the push SDK's missing part: the registration API.
package co.ralbevio.mobile.push.sdk.api.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.SdkState;

public interface RegistrationClient {

    RegistrationDetails getRegistrationDetails(Context context);

    String getAppKey(Context context);

    SdkState getSdkState(Context context);
}
