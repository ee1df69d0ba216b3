package math;

import javax.microedition.m3g.Transform;

/**
 * Builds camera orientations; an M3G camera looks down its own -Z axis with +Y up.
 */
public final class LookAtBuilder {
    /**
     * The rotation that turns a camera at eye to look at target with +Y up. It holds no
     * translation: the camera's own translation places it at eye (see M3GCamera).
     */
    public static final Transform lookAtTransform(Vector3 eye, Vector3 target) {
        Vec3Math.setDifference(eye.getXComp(), eye.getYComp(), eye.getZComp(), target.getXComp(), target.getYComp(), target.getZComp());
        Vec3Math.normalize();
        float zX = Vec3Math.vecX;
        float zY = Vec3Math.vecY;
        float zZ = Vec3Math.vecZ;
        Vec3Math.setCross(0.0f, 1.0f, 0.0f, zX, zY, zZ);
        Vec3Math.normalize();
        float xX = Vec3Math.vecX;
        float xY = Vec3Math.vecY;
        float xZ = Vec3Math.vecZ;
        Vec3Math.setCross(zX, zY, zZ, xX, xY, xZ);
        Transform t = new Transform();
        // The camera's axes are the columns of the rotation.
        t.set(new float[]{
            xX, Vec3Math.vecX, zX, 0,
            xY, Vec3Math.vecY, zY, 0,
            xZ, Vec3Math.vecZ, zZ, 0,
            0, 0, 0, 1
        });
        return t;
    }
}
