package dravivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.izumi.app.chirashi.android.R;
import unnamed.FavoriteStore;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    static FavoriteActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FavoriteActivity.class).putExtra("1", 1);
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String shopIdAt(FavoriteActivity activity, int row) {
        return ((TextView) activity.dragListView.getChildAt(row).findViewById(R.id.valueFavoriteShopId)).getText().toString();
    }

    static void touch(DragnDropListView list, int action, long down, View row) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                list.getRight() - 95, row.getTop() + row.getHeight() / 2, 0);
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

        // drag the third row from within the right 100 px (beside its delete button) onto the first
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, down, list.getChildAt(0));

        ArrayList<String> stored = FavoriteStore.getShopIds();
        assertEquals("[1003, 1001, 1002]", stored.toString());
        assertEquals("1003", shopIdAt(start(), 0));
    }
}
