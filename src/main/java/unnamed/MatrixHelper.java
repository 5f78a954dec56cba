package unnamed;

import android.graphics.Matrix;
import android.view.View;

public final class MatrixHelper {

    /**
     * Adds to matrix the transform from the view's coordinates to the window's.
     */
    public static void applyViewOffset(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    /**
     * Adds to matrix the transform from the window's coordinates to the view's.
     */
    public static void applyRootOffset(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }
}
