/*
 * Initialises the shared AppState with this activity, then hands launching over to
 * LaunchActivity.relaunchFromIntent.
 */
package dravivik;

import android.app.Activity;
import android.os.Bundle;

import unnamed.AppState;

public class MainActivity extends Activity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppState.getInstance().init(this);

		LaunchActivity.relaunchFromIntent(this);
	}
}
