// Stand-in for the push SDK's missing part: a table of the SDK database.
package co.ralbevio.mobile.push.sdk.queue;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabase;

public interface TasksTable {

    void onCreate(SdkDatabase database);

    void onUpgrade(SdkDatabase database, int oldVersion, int newVersion);
}
