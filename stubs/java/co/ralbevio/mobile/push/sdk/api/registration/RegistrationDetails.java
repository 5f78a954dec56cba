// Stand-in for the push SDK's missing part: the ids the server gave this install.
package co.ralbevio.mobile.push.sdk.api.registration;

public interface RegistrationDetails {

    String getChannelId();

    String getUserId();
}
