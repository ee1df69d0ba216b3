/*
 * Builds triangle faces from flat coordinate arrays and keeps derived bounds for them: an
 * axis-aligned box, an XZ rectangle and a bounding sphere. The constructor splits the arrays into
 * Faces, then computes the bounds and the sphere. rotate rebuilds everything from the turned
 * vertices, while setPosition shifts vertices, sphere center and rectangle by the difference from
 * the last position. getFaces hands out the live face array. Vec3Math's static vecX/vecY/vecZ
 * serve as scratch state shared with Face and Plane, so each computation here reads them right
 * after writing them.
 */
package primitives;

import java.util.Enumeration;
import math.MathUtil;
import math.Vec3Math;
import math.Vector3;

public final class CollisionMesh {
    
    /**
     * Each face holds 9 vertex and 9 normal floats, three xyz triples, and translate, setPosition
     * and rotate change these arrays in place.
     */
    private Face[] faces;
    /**
     * Last position given to setPosition, starting at the origin; setPosition moves the mesh by
     * the difference from it, not by the new value.
     */
    private Vector3 position = new Vector3();
    private BoundingBox bounds;
    private BoundingSphere boundingSphere;
    private Rectangle rectangle;
    
    public CollisionMesh(float[] vertices, float[] normals) {
        // Nine floats make one triangle, and integer division drops a trailing partial one, so 20
        // floats give 2 faces; normals must supply as many floats as are read or indexing throws.
        faces = new Face[vertices.length / 9];
	
        int vi = 0, ni = 0;
        for (int fi = 0; fi < faces.length; fi++) {
	    float[] faceVertices = new float[]{
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++],
	         vertices[vi++]
	    };
	    float[] faceNormals = new float[]{
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++],
	         normals[ni++]
	    };
           faces[fi] = new Face(faceVertices, faceNormals);
        }
        
        updateBounds();
        updateBoundingSphere();
    }
    
    private void updateBounds() {
        // Sentinels far outside normal coordinates; with no faces they stay, leaving min above
        // max.
        float maxVertexX = -1e20f;
        float maxVertexY = -1e20f;
        float maxVertexZ = -1e20f;
        float minVertexX = 1e20f;
        float minVertexY = 1e20f;
        float minVertexZ = 1e20f;
        
        for (int fi = 0; fi < faces.length; fi++) {
            Face face = faces[fi];
            for (int vi = 0; vi < face.vertices.length; vi += 3) {
                minVertexX = MathUtil.min(face.vertices[vi + 0], minVertexX);
                minVertexY = MathUtil.min(face.vertices[vi + 1], minVertexY);
                minVertexZ = MathUtil.min(face.vertices[vi + 2], minVertexZ);
                maxVertexX = MathUtil.max(face.vertices[vi + 0], maxVertexX);
                maxVertexY = MathUtil.max(face.vertices[vi + 1], maxVertexY);
                maxVertexZ = MathUtil.max(face.vertices[vi + 2], maxVertexZ);
            }
        }
        
        bounds = new BoundingBox();
        bounds.min = new Vector3(minVertexX, minVertexY, minVertexZ);
        bounds.max = new Vector3(maxVertexX, maxVertexY, maxVertexZ);
        // Keeps only the X and Z extents, the footprint seen from above; each call replaces the
        // object, so rectangles fetched earlier no longer follow the mesh.
        rectangle = new Rectangle(minVertexX, minVertexZ, maxVertexX, maxVertexZ);
    }
    
    public final BoundingBox getBounds() {
        return bounds;
    }
    
    public final Rectangle getRectangle() {
        return rectangle;
    }
    
    public final Enumeration getFaces() {
        // The enumeration reads this live array, so later moves show up in faces already handed
        // out.
        return new FaceEnumerator(this, faces);
    }
    
    public final void translate(Vector3 v) {
        // Only vertex coordinates change; planes, position, box, sphere and rectangle keep their
        // earlier values.
        for (int fi = 0; fi < faces.length; fi++) {
            for (int vi = 0; vi < faces[fi].vertices.length; vi += 3) {
                faces[fi].vertices[vi + 0] += v.getXComp();
                faces[fi].vertices[vi + 1] += v.getYComp();
                faces[fi].vertices[vi + 2] += v.getZComp();
            }
        }
    }
    
    public final void setPosition(Vector3 v) {
        Vector3 boundingSphereCenter;
        (boundingSphereCenter = new Vector3(boundingSphere.getCenter())).subtract(position);
        boundingSphereCenter.add(v);
        boundingSphere = new BoundingSphere(boundingSphereCenter, boundingSphere.getRadius());
        // Example: from position (0,0,0), setPosition((2,0,1)) adds 2 to every x and 1 to every z;
        // a later setPosition((3,0,1)) adds only 1 to x.
        for (int fi = 0; fi < faces.length; fi++) {
            Face face = faces[fi];
            for (int vi = 0; vi < face.vertices.length; vi += 3) {
                face.vertices[vi + 0] += v.getXComp() - position.getXComp();
                face.vertices[vi + 1] += v.getYComp() - position.getYComp();
                face.vertices[vi + 2] += v.getZComp() - position.getZComp();
            }
            // The plane offset is taken from vertex 0, so it has to be rebuilt once the vertices
            // have moved.
            face.computePlane();
        }
        // The rectangle is shifted in place, so earlier getRectangle results see the change; the
        // bounding box is not touched here.
        rectangle.minX += v.getXComp() - position.getXComp();
        rectangle.minZ += v.getZComp() - position.getZComp();
        rectangle.maxX += v.getXComp() - position.getXComp();
        rectangle.maxZ += v.getZComp() - position.getZComp();
        // Assigned last because every delta above is measured from the old position; v is kept as
        // the same object.
        position = v;
    }
    
    public final void rotate(float angle) {
        // Rotation is about the Y axis through the world origin, not through position; normals
        // turn with the vertices, then planes, box, rectangle and sphere are all rebuilt.
        for (int fi = 0; fi < faces.length; fi++) {
            for (int vi = 0; vi < faces[fi].vertices.length; vi += 3) {
                Vector3 r = rotatePoint(new Vector3(faces[fi].vertices[vi],
                  faces[fi].vertices[vi + 1], faces[fi].vertices[vi + 2]), angle);
                faces[fi].vertices[vi + 0] = r.getXComp();
                faces[fi].vertices[vi + 1] = r.getYComp();
                faces[fi].vertices[vi + 2] = r.getZComp();
            }		
            for (int vi = 0; vi < faces[fi].normals.length; vi += 3) {
                Vector3 r = rotatePoint(new Vector3(faces[fi].normals[vi],
                  faces[fi].normals[vi + 1], faces[fi].normals[vi + 2]), angle);
                faces[fi].normals[vi + 0] = r.getXComp();
                faces[fi].normals[vi + 1] = r.getYComp();
                faces[fi].normals[vi + 2] = r.getZComp();
            }
            faces[fi].computePlane();
        }
        updateBounds();
        updateBoundingSphere();
    }

    private void updateBoundingSphere() {
        Vector3 center = new Vector3();
        // A negative radius marks an empty mesh; otherwise the first squared distance, never
        // negative, always replaces it.
        float radius = -1.0f;
        
        if (faces.length > 0) {
            // Compute the centroid
            Vec3Math.vecX = 0.0f; Vec3Math.vecY = 0.0f; Vec3Math.vecZ = 0.0f;
            // Sums into Vec3Math's shared static fields, zeroed just above; any other Vec3Math use
            // before the sum is read would corrupt it.
            for (int fi = 0; fi < faces.length; fi++) {
                for (int vi = 0; vi < faces[fi].vertices.length; vi += 3) {
                    Vec3Math.add(faces[fi].vertices[vi + 0],
                      faces[fi].vertices[vi + 1], 
                      faces[fi].vertices[vi + 2]);
                }
            }
            // Divides by the vertex count, three per face, so a vertex shared by two faces is
            // counted twice.
            Vec3Math.divideBy(faces.length * 3);
            center = new Vector3(Vec3Math.vecX, Vec3Math.vecY, Vec3Math.vecZ);

            // Compute the furthest distance from that point to any vertex,
            // then slightly increase the radius.
            for (int fi = 0; fi < faces.length; fi++) {
                for (int vi = 0; vi < faces[fi].vertices.length; vi += 3) {
                    Vec3Math.setDifference(faces[fi].vertices[vi + 0],
                      faces[fi].vertices[vi + 1], 
                      faces[fi].vertices[vi + 2], 
                      center.getXComp(), center.getYComp(), center.getZComp());
                    float distSq;
                    // Squared lengths are compared so only one square root is needed.
                    if ((distSq = Vec3Math.lengthSquared()) > radius) {
                        radius = distSq;
                    }
                }
            }
            // Example: vertices (0,0,0), (3,0,0), (0,0,3) give center (1,0,1); the largest squared
            // distance is 5, so the radius is about 2.236 + 0.01 = 2.246.
            radius = MathUtil.sqrt(radius) + 0.01f;
        }
        
        boundingSphere = new BoundingSphere(center, radius);
    }
	
   // Rotates a point around the Y axis; right angles are handled exactly.
   private static Vector3 rotatePoint(Vector3 p, float theta) {
        float rotatedX;
        float rotatedZ;
        // The shortcuts match only exact values, so 90 takes the exact branch while 450 or -90 use
        // sine and cosine.
        if (theta == 0.0f) {
            rotatedX = p.getXComp();
            rotatedZ = p.getZComp();
        } else if (theta == 90.0f) {
            // Example: (1,0,0) at 90 becomes (0,0,-1), as the general formula gives with cos 0 and
            // sin 1.
            rotatedX = p.getZComp();
            rotatedZ = -p.getXComp();
        } else if (theta == 180.0f) {
            rotatedX = -p.getXComp();
            rotatedZ = -p.getZComp();
        } else if (theta == 270.0f) {
            rotatedX = -p.getZComp();
            rotatedZ = p.getXComp();
        } else {
            final float cos = MathUtil.cos(theta);
            final float sin = MathUtil.sin(theta);
            rotatedX = p.getXComp() * cos + p.getZComp() * sin;
            rotatedZ = p.getZComp() * cos - p.getXComp() * sin;
        }
        
        return new Vector3(rotatedX, p.getYComp(), rotatedZ);
   }
}
