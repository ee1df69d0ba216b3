/*
 * Sphere fixed by a center and a radius, defaulting to the origin and zero; getCenter returns the
 * held Vector3 itself, so editing it moves the sphere.
 */
package primitives;

import math.Vector3;

public final class BoundingSphere {
    private Vector3 center;
    private float radius;
    
    public BoundingSphere() {
        center = new Vector3();
        radius = 0.0f;
    }
    
    public BoundingSphere(Vector3 c, float r) {
        center = c;
        radius = r;
    }
    
    public final Vector3 getCenter() {
        return center;
    }
    
    public final float getRadius() {
        return radius;
    }
    
}
