package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Drawables and views drawn above a view's content.
 */
public interface OverlayHost {
    void add(Drawable drawable);

    void remove(Drawable drawable);

    void add(View view);

    void remove(View view);
}
