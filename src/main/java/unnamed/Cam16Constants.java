package unnamed;

/**
 * Constants and helpers of the CAM16 colour appearance model.
 */
public final class Cam16Constants {
    /** D65 white point in XYZ, Y = 100. */
    public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    /** XYZ to CAM16 RGB. */
    public static final float[][] MATRIX = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}};

    /**
     * Relative luminance Y (0 to 100) of a CIE L* lightness.
     */
    public static float yFromLstar(float lstar) {
        if (lstar > 8.0f) {
            return (float) Math.pow((lstar + 16.0) / 116.0, 3.0) * 100.0f;
        } else {
            return lstar / (24389.0f / 27.0f) * 100.0f;
        }
    }

    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
