/*
 * Triangle of three xyz vertices with per-vertex normals and a plane built from the vertices
 * alone. The arrays are held by reference, so the owning mesh edits them directly and must then
 * call computePlane.
 */
package primitives;

import math.Vec3Math;

public final class Face {
    public float[] vertices;
    public float[] normals;
    public Plane plane;
    
    public Face(float[] vertices, float[] normals) {
        this.vertices = vertices;
        this.normals = normals;
        computePlane();
    }
    
    public final void getNormal(float values[]) {
        plane.getNormal(values);
    }
    
    final void computePlane() {
	Vec3Math.setDifference(vertices[6], vertices[7], vertices[8],
	  vertices[0], vertices[1], vertices[2]);
	// Copied out because the next setDifference overwrites Vec3Math's shared fields.
	float edge2X = Vec3Math.vecX;
	float edge2Y = Vec3Math.vecY;
	float edge2Z = Vec3Math.vecZ;
	Vec3Math.setDifference(vertices[3], vertices[4], vertices[5],
	  vertices[0], vertices[1], vertices[2]);
	Vec3Math.cross(edge2X, edge2Y, edge2Z);
	Vec3Math.normalize();
	plane = new Plane(Vec3Math.vecX, Vec3Math.vecY, Vec3Math.vecZ, vertices[0],
	  vertices[1], vertices[2]);
    }
}
