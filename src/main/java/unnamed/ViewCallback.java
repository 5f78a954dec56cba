package unnamed;

import android.view.View;

/**
 * Callback that receives a view.
 */
public interface ViewCallback {

    /**
     * A single abstract method, so lambdas can implement it.
     */
    void onViewReady(View view);
}
