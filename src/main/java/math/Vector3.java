/*
 * Mutable three-component float vector. The instance methods overwrite this vector's fields
 * through setComponents, while the static helpers leave their arguments untouched and return a new
 * Vector3. A vector made with no arguments starts at (0, 0, 0), since float fields default to
 * zero.
 */
package math;

/**
 * Three float components; the instance methods change this vector, the static ones return a new
 * one.
 */
public final class Vector3 {
    private float x;
    private float y;
    private float z;

    public Vector3() {
    }

    public Vector3(float x, float y, float z) {
        setComponents(x, y, z);
    }

    /**
     * Copies the components, so later changes to v do not reach this vector.
     */
    public Vector3(Vector3 v) {
        set(v);
    }

    public final float getXComp() {
        return x;
    }

    public final float getYComp() {
        return y;
    }

    public final float getZComp() {
        return z;
    }

    public final void setComponents(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 v) {
        setComponents(v.x, v.y, v.z);
    }

    public final void add(Vector3 v) {
        setComponents(x + v.x, y + v.y, z + v.z);
    }

    public final void subtract(Vector3 v) {
        setComponents(x - v.x, y - v.y, z - v.z);
    }

    public final void scale(float s) {
        setComponents(x * s, y * s, z * s);
    }

    /**
     * Euclidean length; for example (3, 4, 0) gives 5.
     */
    public final float length() {
        return MathUtil.sqrt(x * x + y * y + z * z);
    }

    public static final Vector3 times(Vector3 v, float s) {
        return new Vector3(v.x * s, v.y * s, v.z * s);
    }

    public static final Vector3 plus(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static final Vector3 minus(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Dividing by zero follows float rules and gives infinities or NaN, not an exception.
     */
    public static final Vector3 dividedBy(Vector3 v, float s) {
        return new Vector3(v.x / s, v.y / s, v.z / s);
    }
}
