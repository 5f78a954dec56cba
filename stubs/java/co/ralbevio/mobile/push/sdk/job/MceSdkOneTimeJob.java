// Stand-in for the push SDK's missing part: a unit of queued work (made by reflection).
package co.ralbevio.mobile.push.sdk.job;

import android.content.Context;

import java.util.Map;

public interface MceSdkOneTimeJob {

    void runJob(Context context, Map<String, String> extra);
}
