package physics;

import math.Vec3Math;
import math.Vector3;

import primitives.BoundingSphere;
import primitives.Rectangle;

/**
 * Detects the contact between a sphere and a rectangle in three dimensions.
 */

public final class RectContact implements Contact {
    private float edgeLimits[];
    private Rectangle box;
    private BoundingSphere shape;
    private float offsetX, offsetY;

    public RectContact(BoundingSphere first, Rectangle second, Vector3 offset) {
        edgeLimits = new float[4];
        reset(first, second, offset);
    }

    public final void apply() {
    }

    public final Contact copy() {
        // Copies the X and Z offset only; Y is always zero here.
        return new RectContact(shape, box, new Vector3(offsetX, 0.0f, offsetY));
    }

    public final float getDepth() {
        return 0f;
    }

    public final boolean isDeeperThan(Contact contact) {
        return true;
    }

    public final boolean detect() {
        float centerX = shape.getCenter().getXComp();
        float centerZ = shape.getCenter().getZComp();
        float radius = shape.getRadius();
        if (overlapsAxis(centerX, centerZ, radius))
            return true;
        // Tests the start point and then the point moved by this step's offset, so a sphere counts
        // as touching only if either end overlaps.
        if (overlapsAxis(centerX + offsetX, centerZ + offsetY, radius))
            return true;
        return false;
    }

    public final void reset(BoundingSphere first, Rectangle second, Vector3 offset) {
        box = second;
        shape = first;

        // A null offset keeps the previous offset values.
        if (offset != null) {
            offsetX = offset.getXComp();
            offsetY = offset.getZComp();
        }

        if (box != null) {
            // The edge limits hold the negated box bounds: [0]=-minX, [1]=maxX, [2]=-minZ,
            // [3]=maxZ.
            edgeLimits[0] = -Vec3Math.dotVectors(1.0f, 0.0f, 0.0f, box.minX, 0.0f, box.minZ);
            edgeLimits[1] = -Vec3Math.dotVectors(-1.0f, 0.0f, 0.0f, box.maxX, 0.0f, box.maxZ);
            edgeLimits[2] = -Vec3Math.dotVectors(0.0f, 0.0f, 1.0f, box.minX, 0.0f, box.minZ);
            edgeLimits[3] = -Vec3Math.dotVectors(0.0f, 0.0f, -1.0f, box.maxX, 0.0f, box.maxZ);
        }
    }

    private boolean overlapsAxis(float centerX, float centerY, float radius) {
        // Each test fails once the center lies more than radius outside one edge; touching exactly
        // at radius counts as no overlap.
        if (centerX + edgeLimits[0] <= -radius)
            return false;
        if (edgeLimits[1] - centerX <= -radius)
            return false;
        if (centerY + edgeLimits[2] <= -radius)
            return false;
        if (edgeLimits[3] - centerY <= -radius)
            return false;
        else
            return true;
    }

}
