package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources over the same assets, metrics and configuration as the given ones.
 */
public class BaseResources extends Resources {

    public BaseResources(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    /**
     * The drawable as the plain Resources load it, whatever a subclass does in getDrawable.
     */
    public final Drawable getDrawableInternal(int id) {
        return super.getDrawable(id);
    }
}
