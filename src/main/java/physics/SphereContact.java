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
        return new SphereContact(firstShape, secondShape, new Vector3(offsetX, offsetY, offsetZ));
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
        // The difference is second center minus first, so the offset is treated as moving against
        // the second sphere.
        Vector3 firstPosition = secondShape.getCenter();
        Vector3 secondPosition = firstShape.getCenter();
        Vec3Math.setDifference(firstPosition.getXComp(), firstPosition.getYComp(), firstPosition.getZComp(), secondPosition.getXComp(), secondPosition.getYComp(), secondPosition.getZComp());

        float newOriginX = Vec3Math.vecX;
        float newOriginY = Vec3Math.vecY;
        float newOriginZ = Vec3Math.vecZ;

        float radius = secondShape.getRadius() + firstShape.getRadius();
        // c <= 0 means the spheres already overlap, reported as depth 0.
        float c = Vec3Math.dot(newOriginX, newOriginY, newOriginZ) - radius * radius;
        if (c <= 0.0f) {
            cache.depth = 0.0f;
            return true;
        }
        float quadValue1 = Vec3Math.dot(offsetX, offsetY, offsetZ);
        float quadValue2 = 2.0f * Vec3Math.dotVectors(offsetX, offsetY, offsetZ, newOriginX, newOriginY, newOriginZ);
        QuadraticSolver quad = new QuadraticSolver(quadValue1, quadValue2, c);
        quad.solve();
        float[] roots;
        if ((roots = quad.getRoots()) == null || roots.length == 0) {
            return false;
        } else {
            // Starting at 0 means the stored depth is never positive; only negative roots lower
            // it.
            float minimumRoot = 0.0f;
            for (int i = 0; i < roots.length; i++) {
                minimumRoot = MathUtil.min(minimumRoot, roots[i]);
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
