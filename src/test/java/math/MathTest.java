/*
 * Checks the math helpers against hand-worked numbers: Vec3Math results read from its static vecX,
 * vecY, vecZ, QuadraticSolver roots in the order returned, and the rotation LookAtBuilder builds.
 */
package math;

import static org.junit.Assert.*;

import org.junit.Test;
import primitives.Plane;

public class MathTest {
    /**
     * Vec3Math returns through static fields that each call overwrites, so they are checked
     * straight after each call.
     */
    static void assertVec(float x, float y, float z) {
        assertEquals(x, Vec3Math.vecX, 1e-5f);
        assertEquals(y, Vec3Math.vecY, 1e-5f);
        assertEquals(z, Vec3Math.vecZ, 1e-5f);
    }

    @Test
    public void projectOntoPlaneMovesAPointAlongItsNormal() {
        // Plane taking normal (0, 1, 0) and point (7, 2, 9): the point keeps x and z and takes y
        // 2.
        Vec3Math.projectOntoPlane(1, 5, 2, new Plane(0, 1, 0, 7, 2, 9));
        assertVec(1, 2, 2);
        // from behind a tilted plane through (0, 0, 1)
        Vec3Math.projectOntoPlane(-3, -4, 5, new Plane(0.6f, 0.8f, 0, 0, 0, 1));
        // The point lies 0.6·−3 + 0.8·−4 = −5 from the plane, so it moves 5 along the normal: (−3
        // + 3, −4 + 4, 5).
        assertVec(0, 0, 5);
    }

    @Test
    public void reflectTurnsTheNormalPartOnly() {
        Vec3Math.reflect(3, -2, 1, 0, 1, 0);
        assertVec(3, 2, 1);
        Vec3Math.reflect(1, 0, 0, 0.6f, 0.8f, 0);
        // v − 2(v·n)n with v·n = 0.6 gives (1 − 0.72, −0.96, 0).
        assertVec(1 - 2 * 0.36f, -2 * 0.48f, 0);
    }

    static void assertRoots(float a, float b, float c, float[] roots) {
        QuadraticSolver q = new QuadraticSolver(a, b, c);
        q.solve();
        assertArrayEquals(roots, q.getRoots(), 1e-5f);
    }

    @Test
    public void quadraticRoots() {
        // First root is (−b − √D) / 2a: (6 − 2) / 4 = 1, then (6 + 2) / 4 = 2.
        assertRoots(2, -6, 4, new float[]{1, 2});
        // With a = −1 the same order gives (0 − 4) / −2 = 2 first, then −2.
        assertRoots(-1, 0, 4, new float[]{2, -2});
        // A zero discriminant gives one root, a negative one none.
        assertRoots(1, 2, 1, new float[]{-1});
        assertRoots(1, 0, 1, new float[0]);
        // With a = 0 the equation is linear, root −c / b = 2; with b = 0 too there is none.
        assertRoots(0, 2, -4, new float[]{2});
        assertRoots(0, 0, 1, new float[0]);
    }

    @Test
    public void lookAtPointsTheCameraMinusZAtTheTargetWithYUp() {
        float[] m = new float[16];
        LookAtBuilder.lookAtTransform(new Vector3(10, 40, 30), new Vector3(10, 0, 0)).get(m);
        // the columns (row-major m[row * 4 + col]) are the camera's x, y, z axes; -Z is the way
        // from eye to target, (0, -40, -30) / 50; no translation
        float s = 1 / 50f;
        assertArrayEquals(new float[]{
            1, 0, 0, 0,
            0, 30 * s, 40 * s, 0,
            0, -40 * s, 30 * s, 0,
            0, 0, 0, 1}, m, 1e-5f);
        // Forward is (1 − 5, 1 − 1, 5 − 2) / 5 = (−4, 0, 3) / 5, and −Z, the negated third column,
        // has to match it.
        LookAtBuilder.lookAtTransform(new Vector3(5, 1, 2), new Vector3(1, 1, 5)).get(m);
        assertEquals(-4 / 5f, -m[2], 1e-5f);
        assertEquals(0, -m[6], 1e-5f);
        assertEquals(3 / 5f, -m[10], 1e-5f);
        // right = forward x up = (-4, 0, 3) x (0, 1, 0) / 5
        assertEquals(-3 / 5f, m[0], 1e-5f);
        assertEquals(-4 / 5f, m[8], 1e-5f);
        // Forward has no y part, so up stays (0, 1, 0).
        assertEquals(1, m[5], 1e-5f);
    }
}
