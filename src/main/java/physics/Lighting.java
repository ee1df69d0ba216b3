package physics;

import math.Vec3Math;

import primitives.Plane;

/**
 * Colors each triangle depending on how well-lit it is.
 */

public final class Lighting {
    public static float red;
    public static float green;
    public static float blue;

    /**
     * Shared scratch plane, so computeShading reuses it on every call.
     */
    private static Plane ray = new Plane(0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);

    private static float baseR;
    private static float baseG;
    private static float baseB;

    private static float lightR;
    private static float lightG;
    private static float lightB;


    public static final void computeShading(float originX, float originY, float originZ, float dirX, float dirY, float dirZ, float normalX, float normalY, float normalZ, float pointX, float pointY, float pointZ) {
        computeLight(originX, originY, originZ, dirX, dirY, dirZ, normalX, normalY, normalZ, pointX, pointY, pointZ);

        Vec3Math.reflect(dirX, dirY, dirZ, normalX, normalY, normalZ);
        baseR = Vec3Math.vecX;
        baseG = Vec3Math.vecY;
        baseB = Vec3Math.vecZ;

        // a is the upward part of the normal plus 0.05, capped at 1; for example a flat floor
        // gives 1.05, capped to 1, so only the light term is used.
        float a = Vec3Math.dotVectors(normalX, normalY, normalZ, 0f, 1f, 0f) + 0.05f;
        if (a > 1.0f)
            a = 1.0f;
        float b = 1.0f - a;
        // The brightness scale runs from 0.82 at a == 0 to about 0.99 at a == 1.
        float c = 0.82f + 0.17000002f * a;
        red = (lightR * a + baseR * b) * c;
        green = (lightG * a + baseG * b) * c;
        blue = (lightB * a + baseB * b) * c;
    }

    private static void computeLight(float originX, float originY, float originZ, float dirX, float dirY, float dirZ, float planeX, float planeY, float planeZ, float pointX, float pointY, float pointZ) {
        // A zero direction gives no light term, which avoids building a plane from a degenerate
        // ray.
        if (Vec3Math.dotVectors(dirX, dirY, dirZ, dirX, dirY, dirZ) == 0) {
            lightR = 0f;
            lightG = 0f;
            lightB = 0f;
            return;
        }
        ray.setFromPoints(planeX, planeY, planeZ, pointX, pointY, pointZ);
        // Works through Vec3Math static state, so the subtract on the next line acts on this
        // offset result.
        Vec3Math.applyOffset(originX + dirX, originY + dirY, originZ + dirZ, ray);
        Vec3Math.subtract(pointX, pointY, pointZ);

        lightR = Vec3Math.vecX;
        lightG = Vec3Math.vecY;
        lightB = Vec3Math.vecZ;
    }
}
