// Stand-in for the push SDK's missing part: the queued events API.
package co.ralbevio.mobile.push.sdk.api.event;

import android.content.Context;

public interface QueuedEventsClient {

    void sendEvent(Context context, Event event);
}
