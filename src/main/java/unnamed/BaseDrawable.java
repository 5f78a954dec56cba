/*
 * Empty abstract Drawable subclass that can serve as a common base type for drawables.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class BaseDrawable extends Drawable {
}
