// Stand-in for the push SDK's missing part: a server location with an id.
package co.ralbevio.mobile.push.sdk.location;

public interface LocationApi extends MceLocation {

    String getId();
}
