/*
 * Stores normal n and offset d = -n·p, so distanceTo(q) = n·(q - p), zero on the plane and signed
 * by side. Example: n (0,1,0) through (0,2,0) gives d = -2 and distanceTo(0,5,0) = 3.
 */
package primitives;

import math.Vec3Math;

public final class Plane {
    private float normalX;
    private float normalY;
    private float normalZ;
    private float distance;
    
    public Plane(float nx, float ny, float nz, float px, float py, float pz) {
	setNormalAndPoint(nx, ny, nz, px, py, pz);
    }
    
    public final float distanceTo(float x, float y, float z) {
	return Vec3Math.dotVectors(normalX, normalY, normalZ, x, y, z) + distance;
    }
    
    public final void getNormal(float[] values) {
	values[0] = normalX;
	values[1] = normalY;
	values[2] = normalZ;
    }
    
    public final void setNormalAndPoint(float nx, float ny, float nz, float x, float y, float z) {
	distance = -Vec3Math.dotVectors(nx, ny, nz, x, y, z);
	normalX = nx;
	normalY = ny;
	normalZ = nz;
    }
}
