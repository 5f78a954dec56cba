package dravivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import jp.co.izumi.app.chirashi.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppLifecycle;
import unnamed.PostingDialog;

@RunWith(RobolectricTestRunner.class)
public class PostingDialogActivityTest {

    /** The push pop-up shows the message; "show" opens the push's tap route with its extras. */
    @Test
    public void pushDialogShowOpensTapRoute() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PostingDialogActivity.class).putExtra("type", "alloshirase")
                .putExtra("contentid", "n2001").putExtra("message", "アプリをリニューアルしました");
        Robolectric.buildActivity(PostingDialogActivity.class, push).setup();

        PostingDialog dialog = (PostingDialog) ShadowDialog.getLatestDialog();
        assertEquals("アプリをリニューアルしました", ((TextView) dialog.findViewById(R.id.postingMessage)).getText().toString());
        dialog.findViewById(R.id.postingShow).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PushBaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("n2001", next.getStringExtra("contentid"));
    }

    /** "close" sends the app-finish broadcast only while the app is not running in front. */
    @Test
    public void pushDialogCloseFinishesTheAppWhenNotRunning() {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, PostingDialogActivity.class).putExtra("type", "chirashi").putExtra("message", "新しいチラシ");
        for (boolean running : new boolean[] {true, false}) {
            AppLifecycle.setForeground(app, running);
            Robolectric.buildActivity(PostingDialogActivity.class, push).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.postingClose).performClick();
        }

        // only the close while the app is not running sends the finish (the push SDK may broadcast beside it)
        int finishes = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            finishes += "APP_FINISH".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, finishes);
    }
}
