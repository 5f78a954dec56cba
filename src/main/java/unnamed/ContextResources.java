/*
 * Serves drawables through the shared ResourceManager while the context is still alive, and
 * through the base class's own lookup once it has been collected. The context is held only weakly,
 * so these resources do not keep it alive.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

public class ContextResources extends BaseResources
{
    public static boolean vectorEnabled;
    public final WeakReference<Context> contextRef;

    public static boolean isVectorEnabled() {
        return vectorEnabled;
    }

    /**
     * Always returns false; the vector flag is read but does not change the result.
     */
    public static boolean isLegacyMode() {
        isVectorEnabled();
        return false;
    }

    public ContextResources(Context context, Resources resources) {
        
        super(resources);
        contextRef = new WeakReference<>(context);
    }
    
    @Override
    public Drawable getDrawable(int resId) {
        Context context = contextRef.get();
        if(context != null) {
            ResourceManager instance = ResourceManager.getInstance();
            return instance.getDrawable(context, this, resId);
        }
        return getDrawableInternal(resId);
    }
}
