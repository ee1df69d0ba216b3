/*
 * Static float helpers for comparisons, square root, sine and cosine; the maths runs in double
 * through java.lang.Math and is narrowed back to float.
 */
package math;

/**
 * Float helpers; angles are in degrees, as M3G turns.
 */
public final class MathUtil {
    public static final float abs(float a) {
        return a < 0.0f ? -a : a;
    }

    public static final float min(float a, float b) {
        return a < b ? a : b;
    }

    public static final float max(float a, float b) {
        return a > b ? a : b;
    }

    public static final int maxInt(int a, int b) {
        return a > b ? a : b;
    }

    public static final float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    /**
     * Degrees are turned into radians first, so sin(90) gives about 1.
     */
    public static final float sin(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static final float cos(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }
}
