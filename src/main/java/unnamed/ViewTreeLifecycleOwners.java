package unnamed;

import android.view.View;

public class ViewTreeLifecycleOwners {

    public static void setViewTreeLifecycleOwner(View view, LifecycleOwner owner) {
        // Stored as a view tag under a fixed key, replacing any earlier owner.
        view.setTag(ResourceIds.view_tree_lifecycle_owner, owner);
    }
}
