/*
 * Single shared instance that hands drawable loading to the given ContextResources; getDrawable
 * passes only resId on, so the context argument plays no part in the result.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads the drawables of ContextResources.
 */
public final class ResourceManager {
    public static final ResourceManager INSTANCE = new ResourceManager();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public Drawable getDrawable(Context context, ContextResources resources, int resId) {
        return resources.getDrawableInternal(resId);
    }
}
