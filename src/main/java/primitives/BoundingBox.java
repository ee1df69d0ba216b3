/*
 * Mutable axis-aligned box given by public min and max corners.
 */
package primitives;

import math.Vector3;

public final class BoundingBox {
    public Vector3 min = new Vector3();
    public Vector3 max = new Vector3();
}
