package physics;

import math.MathUtil;
import math.QuadraticSolver;
import math.Vec3Math;
import math.Vector3;

import primitives.BoundingSphere;

/**
 * Contact between two spheres in 3-D.
 *
 */

public final class SphereContact implements Contact {
    private BoundingSphere firstShape, secondShape;
    private float offsetX, offsetY, offsetZ;
    private SphereContactCache cache;

    /**
     * Creates a new contact between two spheres.
     */
    SphereContact(BoundingSphere first, BoundingSphere second, Vector3 offset) {
        cache = new SphereContactCache(this, null);
        reset(first, second, offset);
    }

    public final void apply() {
    }

    public final Contact copy() {
        SphereContact c = new SphereContact(firstShape, secondShape, new Vector3(offsetX, offsetY, offsetZ));
        c.cache.depth = cache.depth;
        return c;
    }

    public final float getDepth() {
        return cache.depth;
    }

    public final boolean isDeeperThan(Contact c) {
        if (c == null) {
            return true;
        }
        if (getDepth() < c.getDepth()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Detects a contact between two spheres.
     */
    public final boolean detect() {
        // The difference is first center minus second, and the first sphere moves by the offset.
        Vector3 firstPosition = firstShape.getCenter();
        Vector3 secondPosition = secondShape.getCenter();
        Vec3Math.setDifference(firstPosition.getXComp(), firstPosition.getYComp(), firstPosition.getZComp(), secondPosition.getXComp(), secondPosition.getYComp(), secondPosition.getZComp());

        float diffX = Vec3Math.vecX;
        float diffY = Vec3Math.vecY;
        float diffZ = Vec3Math.vecZ;

        float radiusSum = secondShape.getRadius() + firstShape.getRadius();
        // c <= 0 means the spheres already overlap, reported as depth 0.
        float c = Vec3Math.lengthSquared(diffX, diffY, diffZ) - radiusSum * radiusSum;
        if (c <= 0.0f) {
            cache.depth = 0.0f;
            return true;
        }
        float a = Vec3Math.lengthSquared(offsetX, offsetY, offsetZ);
        float b = 2.0f * Vec3Math.dotVectors(offsetX, offsetY, offsetZ, diffX, diffY, diffZ);
        QuadraticSolver quad = new QuadraticSolver(a, b, c);
        quad.solve();
        float[] roots;
        if ((roots = quad.getRoots()) == null || roots.length == 0) {
            return false;
        } else {
            // The first touch is the smaller root, as a fraction of the offset; spheres moving
            // apart touched before the step, and a root past 1 comes after it.
            float minimumRoot = roots[0];
            for (int i = 0; i < roots.length; i++) {
                minimumRoot = MathUtil.min(minimumRoot, roots[i]);
            }
            if (minimumRoot < 0.0f || minimumRoot > 1.0f) {
                return false;
            }
            cache.depth = minimumRoot;
            return true;
        }
    }

    /**
     * Reinitializes the contact reference
     */
    public final void reset(BoundingSphere first, BoundingSphere second, Vector3 offset) {
        firstShape = first;
        secondShape = second;
        // A null offset keeps the previous offset values.
        if (offset != null) {
            offsetX = offset.getXComp();
            offsetY = offset.getYComp();
            offsetZ = offset.getZComp();
        }
    }
}
