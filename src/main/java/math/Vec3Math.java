package math;

import primitives.Plane;

/**
 * Vector operations on one shared scratch vector (vecX, vecY, vecZ); each result must be read
 * before the next call overwrites it.
 */
public final class Vec3Math {
    public static float vecX;
    public static float vecY;
    public static float vecZ;

    private static float[] normal = new float[3];

    public static final void setVector(float x, float y, float z) {
        vecX = x;
        vecY = y;
        vecZ = z;
    }

    /**
     * vec = a - b
     */
    public static final void setDifference(float ax, float ay, float az, float bx, float by, float bz) {
        setVector(ax - bx, ay - by, az - bz);
    }

    /**
     * vec = a x b
     */
    public static final void setCross(float ax, float ay, float az, float bx, float by, float bz) {
        setVector(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
    }

    /**
     * vec = vec x b
     */
    public static final void cross(float bx, float by, float bz) {
        setCross(vecX, vecY, vecZ, bx, by, bz);
    }

    public static final void add(float x, float y, float z) {
        setVector(vecX + x, vecY + y, vecZ + z);
    }

    public static final void subtract(float x, float y, float z) {
        setVector(vecX - x, vecY - y, vecZ - z);
    }

    public static final void divideBy(float s) {
        setVector(vecX / s, vecY / s, vecZ / s);
    }

    /**
     * A zero vector stays zero.
     */
    public static final void normalize() {
        float length = MathUtil.sqrt(lengthSquared());
        if (length != 0.0f) {
            divideBy(length);
        }
    }

    public static final float lengthSquared() {
        return dotVectors(vecX, vecY, vecZ, vecX, vecY, vecZ);
    }

    /**
     * The squared length of (x, y, z), that is its dot product with itself.
     */
    public static final float lengthSquared(float x, float y, float z) {
        return dotVectors(x, y, z, x, y, z);
    }

    public static final float dotVectors(float ax, float ay, float az, float bx, float by, float bz) {
        return ax * bx + ay * by + az * bz;
    }

    /**
     * vec = d reflected off a surface with unit normal n: d - 2 (d.n) n
     */
    public static final void reflect(float dx, float dy, float dz, float nx, float ny, float nz) {
        float d = 2.0f * dotVectors(dx, dy, dz, nx, ny, nz);
        setVector(dx - d * nx, dy - d * ny, dz - d * nz);
    }

    /**
     * vec = the point moved onto the plane along the plane's normal.
     */
    public static final void projectOntoPlane(float x, float y, float z, Plane plane) {
        float distance = plane.distanceTo(x, y, z);
        plane.getNormal(normal);
        setVector(x - distance * normal[0], y - distance * normal[1], z - distance * normal[2]);
    }
}
