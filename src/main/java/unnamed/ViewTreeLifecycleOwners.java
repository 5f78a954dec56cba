/*
 * Attaches a LifecycleOwner to a view as a tag under a dedicated resource id.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import jp.co.izumi.app.chirashi.android.R;

public class ViewTreeLifecycleOwners {

    public static void setViewTreeLifecycleOwner(View view, LifecycleOwner owner) {
        view.setTag(R.id.view_tree_lifecycle_owner, owner);
    }
}
