/*
 * Tests a sphere against an axis-aligned rectangle in the x-z plane only, ignoring y. detect
 * checks the sphere's footprint at its current center and again at the center moved by the stored
 * offset. There is no response: apply does nothing, the depth is always zero and isDeeperThan
 * always returns true. reset copies the rectangle bounds into edgeLimits for the overlap checks.
 */
package physics;

import math.Vector3;

import primitives.BoundingSphere;
import primitives.Rectangle;

/**
 * Detects the contact between a sphere and a rectangle in three dimensions.
 */

public final class RectContact implements Contact {
    private float edgeLimits[];
    private Rectangle rectangle;
    private BoundingSphere sphere;
    private float offsetX, offsetZ;

    public RectContact(BoundingSphere first, Rectangle second, Vector3 offset) {
        edgeLimits = new float[4];
        reset(first, second, offset);
    }

    public final void apply() {
    }

    public final Contact copy() {
        // The copy keeps only the x and z parts of the offset, the only parts detect uses.
        return new RectContact(sphere, rectangle, new Vector3(offsetX, 0.0f, offsetZ));
    }

    public final float getDepth() {
        return 0f;
    }

    public final boolean isDeeperThan(Contact contact) {
        // Always true, so World never rejects a detected rectangle contact on depth.
        return true;
    }

    public final boolean detect() {
        float centerX = sphere.getCenter().getXComp();
        float centerZ = sphere.getCenter().getZComp();
        float radius = sphere.getRadius();
        if (overlaps(centerX, centerZ, radius))
            return true;
        // Checks the end of the step after the start position failed.
        if (overlaps(centerX + offsetX, centerZ + offsetZ, radius))
            return true;
        return false;
    }

    public final void reset(BoundingSphere first, Rectangle second, Vector3 offset) {
        rectangle = second;
        sphere = first;

        // A null offset keeps the previous offset values.
        if (offset != null) {
            offsetX = offset.getXComp();
            offsetZ = offset.getZComp();
        }

        if (rectangle != null) {
            // The edge limits hold the negated rectangle bounds: [0]=-minX, [1]=maxX, [2]=-minZ,
            // [3]=maxZ.
            edgeLimits[0] = -rectangle.minX;
            edgeLimits[1] = rectangle.maxX;
            edgeLimits[2] = -rectangle.minZ;
            edgeLimits[3] = rectangle.maxZ;
        }
    }

    private boolean overlaps(float centerX, float centerZ, float radius) {
        // Each check rejects the sphere when it lies wholly past one edge. Example: minX 0 and
        // radius 1 reject centerX -1, since -1 <= -1, but accept -0.5; exact touching counts as no
        // overlap.
        if (centerX + edgeLimits[0] <= -radius)
            return false;
        if (edgeLimits[1] - centerX <= -radius)
            return false;
        if (centerZ + edgeLimits[2] <= -radius)
            return false;
        if (edgeLimits[3] - centerZ <= -radius)
            return false;
        else
            return true;
    }

}
