/*
 * Static helpers that read and set an ImageView's image tint list and tint mode. Each outer method
 * forwards to the nested implementation class, which calls the ImageView tint API directly.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageTintHelper {
    /**
     * Holds the actual platform calls; neither layer adds checks, so a null view throws here.
     */
    public static class ImageTintImpl {
        public static ColorStateList getTintList(ImageView view) {
            return view.getImageTintList();
        }

        public static PorterDuff.Mode getTintMode(ImageView view) {
            return view.getImageTintMode();
        }

        public static void setTintList(ImageView view, ColorStateList tintList) {
            view.setImageTintList(tintList);
        }

        public static void setTintMode(ImageView view, PorterDuff.Mode mode) {
            view.setImageTintMode(mode);
        }
    }

    public static ColorStateList getTintList(ImageView view) {
        return ImageTintImpl.getTintList(view);
    }

    public static PorterDuff.Mode getTintMode(ImageView view) {
        return ImageTintImpl.getTintMode(view);
    }

    public static void setTintList(ImageView view, ColorStateList tintList) {
        ImageTintImpl.setTintList(view, tintList);
    }

    public static void setTintMode(ImageView view, PorterDuff.Mode mode) {
        ImageTintImpl.setTintMode(view, mode);
    }
}
