// Stand-in for the push SDK's missing part: marker for classes whose log lines carry SDK tags.
package co.ralbevio.mobile.push.sdk;

public interface SdkTags {
}
