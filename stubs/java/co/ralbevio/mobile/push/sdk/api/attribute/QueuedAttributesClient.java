// Stand-in for the push SDK's missing part: the queued user-attributes API.
package co.ralbevio.mobile.push.sdk.api.attribute;

import android.content.Context;

import java.util.List;

public interface QueuedAttributesClient {

    void updateUserAttributes(Context context, List<Attribute> attributes);

    void deleteUserAttributes(Context context, List<String> keys);
}
