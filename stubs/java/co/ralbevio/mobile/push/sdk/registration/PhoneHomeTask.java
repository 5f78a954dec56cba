// Stand-in for the push SDK's missing part: the repeating phone home.
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.task.MceSdkRepeatingTask;

class PhoneHomeTask extends MceSdkRepeatingTask {

    private static final PhoneHomeTask INSTANCE = new PhoneHomeTask();

    static PhoneHomeTask getInstance() {
        return INSTANCE;
    }

    @Override
    public long getInterval(Context context) {
        return SdkPreferences.getPhoneHomeInterval(context);
    }

    @Override
    public void run(Context context) {
        PhoneHomeManager.phoneHome(context, true);
    }
}
