// Stand-in for the push SDK's missing part: the SDK's registration state (stored by name).
package co.ralbevio.mobile.push.sdk.api;

public enum SdkState {
    UNREGISTERED, REGISTERED
}
