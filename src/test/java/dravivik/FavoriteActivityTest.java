/*
 * Robolectric tests of FavoriteActivity, the screen that edits the shops held in FavoriteStore.
 * Dragging a row by its move handle reorders the store. Deleting a row first sends the remaining
 * shop ids to the server that StandInServer.start() runs, and removes the shop only if that
 * registration is accepted. start builds the activity visible and drains the main looper so the
 * list has laid out its rows. touch synthesizes motion events at a row's handle. Each test fills
 * FavoriteStore before the activity starts, because the rows are read from it.
 */
package dravivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.izumi.app.chirashi.android.R;
import standin.server.StandInServer;
import unnamed.FavoriteStore;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    static FavoriteActivity start() {
        // start passes an int extra under the key "1". The activity is made visible so list rows
        // get real positions, which touch needs for its coordinates.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("1", 1);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().visible().get();
        // Draining the main looper runs queued work such as filling the list, so getChildAt(row)
        // returns a laid-out row afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String shopIdAt(FavoriteActivity activity, int row) {
        // Rows are counted from the list's first child view; the shop id is read from the row's
        // valueFavoriteShopId text.
        return ((TextView) activity.dragListView.getChildAt(row).findViewById(R.id.valueFavoriteShopId)).getText().toString();
    }

    /** A touch on the row's move handle. */
    static void touch(DragnDropListView list, int action, long down, View row) {
        View handle = row.findViewById(R.id.buttonFavoriteMove);
        // x is the handle's centre in list coordinates: row left plus handle left plus half the
        // handle width. For example, 0 + 980 + 100/2 gives 1030. y is the row's vertical middle.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                row.getLeft() + handle.getLeft() + handle.getWidth() / 2, row.getTop() + row.getHeight() / 2, 0);
        list.dispatchTouchEvent(event);
    }

    @Test
    public void draggingARowStoresTheNewOrder() {
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        FavoriteStore.add(new String[] {"1002", "サンプルストア 本店", "広島市南区1-2"});
        FavoriteStore.add(new String[] {"1003", "サンプルストア 西店", "広島市西区1-3"});
        FavoriteActivity activity = start();
        DragnDropListView list = activity.dragListView;
        assertEquals("1001", shopIdAt(activity, 0));

        // the delete button stays left of the drag strip; drag the third row by its handle onto the first
        assertTrue(list.getChildAt(2).findViewById(R.id.buttonFavoriteDelete).getRight() <= list.getWidth() - 100);
        // One down time is shared by the DOWN and UP events so the list sees them as a single
        // gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, list.getChildAt(2));
        // Releasing over row 0 moves the third item to the top. The order 1001, 1002, 1003 becomes
        // 1003, 1001, 1002, and the store must hold that after the gesture.
        touch(list, MotionEvent.ACTION_UP, down, list.getChildAt(0));

        ArrayList<String> stored = FavoriteStore.getShopIds();
        assertEquals("[1003, 1001, 1002]", stored.toString());
        // A freshly started activity shows 1003 first, so the new order was persisted, not only
        // drawn.
        assertEquals("1003", shopIdAt(start(), 0));
    }

    @Test
    public void deleteSendsTheRestThenRemovesTheShop() throws Exception {
        StandInServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e771265a0b1c2d3");
        // 9999: a shop the server no longer has, so a registration naming it is refused
        FavoriteStore.add(new String[] {"1001", "サンプルストア 駅前店", "広島市中区基町1-1"});
        FavoriteStore.add(new String[] {"9999", "閉店したストア", "広島市南区1-2"});
        // The editor is opened as the settings screen opens it, through its favoriteEdit button,
        // and the intent that screen started is reused so the activity gets the same extras.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.favoriteEdit).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        final FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, edit).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        // deleting 1001 would register 9999 alone: refused, the message shows and nothing is removed
        activity.dragListView.getChildAt(0).findViewById(R.id.buttonFavoriteDelete).performClick();
        IzumiOshiraseListActivityTest.await(() -> activity.getString(R.string.message_favorite_delete_non).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // A refused registration leaves the store exactly as it was, both ids still in order.
        assertEquals("[1001, 9999]", FavoriteStore.getShopIds().toString());

        // Deleting 9999 sends 1001 alone, which the server accepts. The store shrinks to one entry
        // and the list redraws with 1001 in row 0.
        activity.dragListView.getChildAt(1).findViewById(R.id.buttonFavoriteDelete).performClick();
        IzumiOshiraseListActivityTest.await(() -> FavoriteStore.getShopIds().size() == 1);
        assertEquals("1001", shopIdAt(activity, 0));
        // The trailing & in the pattern means no other id follows 1001 in the shopid parameter.
        assertTrue(IzumiOshiraseListActivityTest.requests().contains("&deviceversion=15&shopid=1001&"));

        // Deleting the last shop sends an empty remainder. Success shows the favoriteEditEmpty
        // view and leaves the store empty.
        activity.dragListView.getChildAt(0).findViewById(R.id.buttonFavoriteDelete).performClick();
        IzumiOshiraseListActivityTest.await(() -> activity.findViewById(R.id.favoriteEditEmpty).getVisibility() == View.VISIBLE);
        assertTrue(FavoriteStore.getShopIds().isEmpty());
    }
}
