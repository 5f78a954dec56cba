// Stand-in for the push SDK's missing part: the device attributes sent with a registration.
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceAttributes {

    private final List<Attribute> attributes = new ArrayList<>();

    public static DeviceAttributes initAttributes(Context context) {
        DeviceAttributes deviceAttributes = new DeviceAttributes();
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String carrier = telephony == null ? "" : telephony.getNetworkOperatorName();
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_APPLICATION_VERSION, appVersion);
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_LOCALE, Locale.getDefault().toString());
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_SDK_VERSION, MceSdk.getSdkVerNumber());
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_OS_VERSION, Build.VERSION.RELEASE);
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_CARRIER, carrier);
        deviceAttributes.add(RegistrationPreferences.DEVICE_ATTRIBUTE_DEVICE_MODEL, Build.MODEL);
        return deviceAttributes;
    }

    private void add(String key, String value) {
        attributes.add(new StringAttribute(key, value == null ? "" : value));
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }
}
