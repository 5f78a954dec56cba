/*
 * Computes an immutable set of float parameters from a white point, a scalar f, a value f2
 * converted by yFromLstar, a surround value and a flag. create does all the arithmetic and the
 * constructor only stores the results. The getters return those fields unchanged, and DEFAULT is
 * built once at class load.
 */
package unnamed;

public final class Cam16ViewingConditions {
    public static final Cam16ViewingConditions DEFAULT = create(Cam16Constants.WHITE_POINT, (float) ((((double) Cam16Constants.yFromLstar(50.0f)) * 63.66197723675813d) / 100.0d), 50.0f, 2.0f, false);
    public final float A;
    public final float c;
    public final float fl;
    public final float flRoot;
    public final float n;
    public final float nbb;
    public final float nc;
    public final float ncb;
    public final float[] rgbD;
    public final float z;

    public Cam16ViewingConditions(float n2, float a, float nbb2, float ncb2, float c2, float nc2, float[] rgbD2, float fl2, float flRoot2, float z2) {
        this.n = n2;
        this.A = a;
        this.nbb = nbb2;
        this.ncb = ncb2;
        this.c = c2;
        this.nc = nc2;
        this.rgbD = rgbD2;
        this.fl = fl2;
        this.flRoot = flRoot2;
        this.z = z2;
    }

    public static Cam16ViewingConditions create(float[] fArr, float f, float f2, float f3, boolean z) {
        float f4;
        float f5;
        float f6;
        float[][] fArr2 = Cam16Constants.MATRIX;
        float f8 = (fArr2[0][0] * fArr[0]) + (fArr2[0][1] * fArr[1]) + (fArr2[0][2] * fArr[2]);
        float f9 = (fArr2[1][0] * fArr[0]) + (fArr2[1][1] * fArr[1]) + (fArr2[1][2] * fArr[2]);
        float f10 = (fArr2[2][0] * fArr[0]) + (fArr2[2][1] * fArr[1]) + (fArr2[2][2] * fArr[2]);
        // f11 = f3/10 + 0.8, so DEFAULT's f3 = 2 gives f11 = 1.0, which takes the first branch
        // with a factor of (1.0 - 0.9) * 10 = 1.0.
        float f11 = (f3 / 10.0f) + 0.8f;
        if (f11 >= 0.9d) {
            f4 = Cam16Constants.lerp(0.59f, 0.69f, (f11 - 0.9f) * 10.0f);
        } else {
            f4 = Cam16Constants.lerp(0.525f, 0.59f, (f11 - 0.8f) * 10.0f);
        }
        // A true flag forces the weight f6 to 1; otherwise the weight is scaled by f11 and then
        // clamped into [0, 1].
        if (z) {
            f5 = 1.0f;
        } else {
            f5 = (1.0f - (((float) Math.exp((double) (((-f) - 42.0f) / 92.0f))) * 0.2777778f)) * f11;
        }
        if (((double) f5) > 1.0d) {
            f6 = 1.0f;
        } else {
            f6 = ((double) f5) < 0.0d ? 0.0f : f5;
        }
        // Each channel factor is (100/channel) * f6 + 1 - f6. With f6 = 0 all three are 1, and
        // with f6 = 1 each is exactly 100 over the matrix output; a zero channel makes the factor
        // non-finite.
        float[] fArr3 = {(((100.0f / f8) * f6) + 1.0f) - f6, (((100.0f / f9) * f6) + 1.0f) - f6, (((100.0f / f10) * f6) + 1.0f) - f6};
        // At f = 0, f13 is 1 and f14 is 0, so fl becomes 0.
        float f12 = 1.0f / ((5.0f * f) + 1.0f);
        float f13 = f12 * f12 * f12 * f12;
        float f14 = 1.0f - f13;
        float cbrt = (f13 * f) + (f14 * 0.1f * f14 * ((float) Math.cbrt(((double) f) * 5.0d)));
        float yFromLstar = Cam16Constants.yFromLstar(f2) / fArr[1];
        float sqrt = ((float) Math.sqrt((double) yFromLstar)) + 1.48f;
        float pow = 0.725f / ((float) Math.pow((double) yFromLstar, 0.2d));
        float[] fArr5 = {((float) Math.pow(((double) ((fArr3[0] * cbrt) * f8)) / 100.0d, 0.42d)), ((float) Math.pow(((double) ((fArr3[1] * cbrt) * f9)) / 100.0d, 0.42d)), ((float) Math.pow(((double) ((fArr3[2] * cbrt) * f10)) / 100.0d, 0.42d))};
        // Arguments follow the constructor's order: pow fills both nbb and ncb, f4 becomes c, f11
        // becomes nc and cbrt becomes fl. A weights the three compressed channels 2 : 1 : 0.05 and
        // multiplies the sum by pow.
        return new Cam16ViewingConditions(yFromLstar, ((((400.0f * fArr5[0]) / (fArr5[0] + 27.13f)) * 2.0f) + ((400.0f * fArr5[1]) / (fArr5[1] + 27.13f)) + (((400.0f * fArr5[2]) / (fArr5[2] + 27.13f)) * 0.05f)) * pow, pow, pow, f4, f11, fArr3, cbrt, (float) Math.pow((double) cbrt, 0.25d), sqrt);
    }

    public float getBrightness() {
        return this.A;
    }

    public float getC() {
        return this.c;
    }

    public float getFl() {
        return this.fl;
    }

    public float getFlRoot() {
        return this.flRoot;
    }

    public float getN() {
        return this.n;
    }

    public float getNbb() {
        return this.nbb;
    }

    public float getNc() {
        return this.nc;
    }

    public float getNcb() {
        return this.ncb;
    }

    /**
     * Returns the stored array itself, so writes through it alter this instance.
     */
    public float[] getRgbD() {
        return this.rgbD;
    }

    public float getZ() {
        return this.z;
    }
}
