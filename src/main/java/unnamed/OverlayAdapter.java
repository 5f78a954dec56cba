/*
 * Adapts a view group's overlay to OverlayHost by passing each add and remove of a drawable or
 * view straight to that overlay.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

/**
 * Forwards overlay operations to the overlay of a view group.
 */
public class OverlayAdapter implements OverlayHost
{
    public final ViewGroupOverlay overlay;

    public OverlayAdapter(ViewGroup view) {
        
        // The overlay is fetched only once, here, so later calls always go to the overlay of the
        // group given at construction.
        overlay = view.getOverlay();
        
    }

    @Override
    public void add(Drawable drawable) {
      overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
      overlay.remove(drawable);
    }

    @Override
    public void add(View view) {
      overlay.add(view);
    }

    @Override
    public void remove(View view) {
      overlay.remove(view);
    }
}
