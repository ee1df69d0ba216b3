package physics;

import math.Vec3Math;

import primitives.Plane;

/**
 * Turns a direction at a contact into a blend of its slide along the face and its bounce off it.
 */

public final class ContactResponse {
    public static float vecX;
    public static float vecY;
    public static float vecZ;

    /**
     * Shared scratch plane, so respond reuses it on every call.
     */
    private static Plane plane = new Plane(0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);

    private static float bounceX;
    private static float bounceY;
    private static float bounceZ;

    private static float slideX;
    private static float slideY;
    private static float slideZ;


    public static final void respond(float originX, float originY, float originZ, float dirX, float dirY, float dirZ, float normalX, float normalY, float normalZ, float pointX, float pointY, float pointZ) {
        computeSlide(originX, originY, originZ, dirX, dirY, dirZ, normalX, normalY, normalZ, pointX, pointY, pointZ);

        Vec3Math.reflect(dirX, dirY, dirZ, normalX, normalY, normalZ);
        bounceX = Vec3Math.vecX;
        bounceY = Vec3Math.vecY;
        bounceZ = Vec3Math.vecZ;

        // a is the upward part of the normal plus 0.05, capped at 1; for example a flat floor
        // gives 1.05, capped to 1, so only the slide is used.
        float a = normalY + 0.05f;
        if (a > 1.0f)
            a = 1.0f;
        float b = 1.0f - a;
        // The scale runs from 0.82 at a == 0 to about 0.99 at a == 1.
        float c = 0.82f + (0.99f - 0.82f) * a;
        vecX = (slideX * a + bounceX * b) * c;
        vecY = (slideY * a + bounceY * b) * c;
        vecZ = (slideZ * a + bounceZ * b) * c;
    }

    private static void computeSlide(float originX, float originY, float originZ, float dirX, float dirY, float dirZ, float normalX, float normalY, float normalZ, float pointX, float pointY, float pointZ) {
        // A zero direction gives no slide, which avoids building a plane from a degenerate
        // ray.
        if (Vec3Math.dotVectors(dirX, dirY, dirZ, dirX, dirY, dirZ) == 0) {
            slideX = 0f;
            slideY = 0f;
            slideZ = 0f;
            return;
        }
        plane.setNormalAndPoint(normalX, normalY, normalZ, pointX, pointY, pointZ);
        // Works through Vec3Math static state, so the subtract on the next line acts on this
        // offset result.
        Vec3Math.projectOntoPlane(originX + dirX, originY + dirY, originZ + dirZ, plane);
        Vec3Math.subtract(pointX, pointY, pointZ);

        slideX = Vec3Math.vecX;
        slideY = Vec3Math.vecY;
        slideZ = Vec3Math.vecZ;
    }
}
