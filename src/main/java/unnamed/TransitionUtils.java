/*
 * Captures a view as an ImageView snapshot placed in the root view's coordinates, and merges
 * animators. createSnapshotView builds a matrix from the scroll offset and MatrixHelper offsets,
 * maps the view's bounds through it, then has drawViewToBitmap render the view into a bitmap
 * capped at about one megapixel. A view that is not attached to a window is moved into the root's
 * overlay while it is drawn, then put back at its old index in its parent.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class TransitionUtils {

    public static final boolean ENABLE_ATTACH_CHECK;
    public static final boolean ENABLE_OVERLAY;
    public static final boolean USE_PICTURE_API;

    static {
        // ENABLE_ATTACH_CHECK and ENABLE_OVERLAY are always true; only the rendering path depends
        // on the API level, with Android P and later recording into a Picture.
        int sdkInt = Build.VERSION.SDK_INT;
        ENABLE_ATTACH_CHECK = true;
        ENABLE_OVERLAY = true;
        USE_PICTURE_API = sdkInt >= Build.VERSION_CODES.P;
    }

    public static View createSnapshotView(ViewGroup rootView, View view, View contentScrollView) {
        final Matrix matrix = new Matrix();
        // Starts from the negated scroll of contentScrollView; the MatrixHelper offsets are
        // applied on top of it.
        matrix.setTranslate(-contentScrollView.getScrollX(), -contentScrollView.getScrollY());
        MatrixHelper.applyViewOffset(view, matrix);
        MatrixHelper.applyRootOffset(rootView, matrix);

        final RectF bounds = new RectF(0, 0, view.getWidth(), view.getHeight());
        matrix.mapRect(bounds);
        // Bounds are rounded to whole pixels and the snapshot is laid out to exactly this
        // rectangle, e.g. mapped left 10.4 and right 110.6 give left 10, right 111 and width 101.
        final int left = Math.round(bounds.left);
        final int top = Math.round(bounds.top);
        final int right = Math.round(bounds.right);
        final int bottom = Math.round(bounds.bottom);

        final ImageView snapshotView = new ImageView(view.getContext());
        snapshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = drawViewToBitmap(view, matrix, bounds, rootView);
        // When no bitmap is drawn, the ImageView is still measured and placed but shows nothing.
        if (bitmap != null) {
            snapshotView.setImageBitmap(bitmap);
        }

        final int widthSpec = View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(bottom - top, View.MeasureSpec.EXACTLY);
        snapshotView.measure(widthSpec, heightSpec);
        snapshotView.layout(left, top, right, bottom);
        return snapshotView;
    }

    public static Bitmap drawViewToBitmap(View view, Matrix matrix, RectF bounds, ViewGroup overlayHost) {
        boolean parentIsAttached = false;
        boolean parentInOverlay = false;
        if (ENABLE_ATTACH_CHECK) {
            // parentIsAttached is true when the view is not attached to a window; parentInOverlay
            // is true when overlayHost is attached.
            parentIsAttached = !view.isAttachedToWindow();
            parentInOverlay = overlayHost != null && overlayHost.isAttachedToWindow();
        }
        ViewGroup parent = null;
        int parentIndex = 0;
        if (ENABLE_OVERLAY && parentIsAttached) {
            if (!parentInOverlay) {
                // A detached view with no attached host produces no bitmap.
                return null;
            }
            parent = (ViewGroup) view.getParent();
            parentIndex = parent.indexOfChild(view);
            // Adding a view to an overlay removes it from its parent, so the parent and index are
            // saved first for the restore below.
            overlayHost.getOverlay().add(view);
        }

        Bitmap bitmap = null;
        int scaledWidth = Math.round(bounds.width());
        int scaledHeight = Math.round(bounds.height());
        if (scaledWidth > 0 && scaledHeight > 0) {
            // Limit the bitmap to about one megapixel
            float scale = Math.min(1f, 1048576.0F / (scaledWidth * scaledHeight));
            scaledWidth = Math.round(scaledWidth * scale);
            scaledHeight = Math.round(scaledHeight * scale);
            // The caller's matrix is modified: the bounds' top-left is moved to the bitmap origin,
            // then the result is scaled, and callers see these changes afterwards.
            matrix.postTranslate(-bounds.left, -bounds.top);
            matrix.postScale(scale, scale);
            if (USE_PICTURE_API) {
                final Picture picture = new Picture();
                final Canvas canvas = picture.beginRecording(scaledWidth, scaledHeight);
                canvas.concat(matrix);
                view.draw(canvas);
                picture.endRecording();
                bitmap = Bitmap.createBitmap(picture);
            } else {
                bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                canvas.concat(matrix);
                view.draw(canvas);
            }
        }

        // Puts the view back into its old parent at the same index.
        if (ENABLE_OVERLAY && parentIsAttached) {
            overlayHost.getOverlay().remove(view);
            parent.addView(view, parentIndex);
        }
        return bitmap;
    }

    /**
     * Either argument may be null, in which case the other is returned as is, so null comes back
     * only when both are null; two animators are played together in a new AnimatorSet.
     */
    public static Animator mergeAnimators(Animator first, Animator second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(first, second);
        return set;
    }
}
