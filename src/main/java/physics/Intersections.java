/*
 * Static intersection tests on raw float coordinates: a ray against a sphere, a point against a
 * triangle's edges, and a line against a triangle. Triangles come as a Face whose vertices array
 * holds nine floats, three per corner. The methods share scratch state: Vec3Math's static vecX,
 * vecY and vecZ results, a static normal array, and the public hitT written by intersectSphere. So
 * each Vec3Math result is copied out before the next Vec3Math call, and the methods are not
 * reentrant.
 */
package physics;

import math.MathUtil;
import math.Vec3Math;

import primitives.Face;

/**
 * Tools for detecting the intersections of different primitives (spheres, triangles, etc.).
 */

public final class Intersections {
    /**
     * Ray parameter of the hit from the last intersectSphere that returned true; a false return
     * leaves it unchanged.
     */
    public static float hitT;
    private static float normal[] = new float[3];

    /**
     * Solves |origin + t*dir - center|^2 = radius^2 as a*t^2 + b*t + c = 0, with a = dir.dir, b =
     * 2 dir.diff and c = |diff|^2 - radius^2.
     */
    public static final boolean intersectSphere(float originX, float originY, float originZ, float radius, float centerX, float centerY, float centerZ, float dirX, float dirY, float dirZ) {
        float a = Vec3Math.dotVectors(dirX, dirY, dirZ, dirX, dirY, dirZ);

        float diffX = originX - centerX;
        float diffY = originY - centerY;
        float diffZ = originZ - centerZ;
        float b = 2.0f * Vec3Math.dotVectors(dirX, dirY, dirZ, diffX, diffY, diffZ);
        float c = Vec3Math.dotVectors(diffX, diffY, diffZ, diffX, diffY, diffZ) - (radius * radius);
        // Example: origin (0,0,0), dir (1,0,0), center (5,0,0), radius 1 give a = 1, b = -10, c =
        // 24, discriminant 4, roots 4 and 6, so hitT = 4.
        float discriminant = b * b - 4f * a * c;
        if (discriminant < 0.0f) {
            return false;
        }
        float denominator = 2f * a;
        // A zero direction makes a zero, and it returns false here rather than dividing by zero.
        if (denominator == 0) {
            return false;
        }
        if (discriminant == 0.0f) {
            hitT = -b / (2f * a);
            return true;
        }
        discriminant = MathUtil.sqrt(discriminant);
        float root1 = (-b - discriminant) / (2f * a);
        float root2 = (-b + discriminant) / (2f * a);
        // Keeps the smaller root, the entry point along the ray; it is negative when the origin
        // lies inside or beyond the sphere.
        if (root1 < root2) {
            hitT = root1;
        } else {
            hitT = root2;
        }
        return true;
    }

    /**
     * For each edge, the cross product of the vectors from the point to that edge's two corners
     * must not point against the face normal. A negative dot product puts the point outside that
     * edge; a point exactly on an edge gives zero and passes.
     */
    public static final boolean insideTriangle(Face face, float positionX, float positionY, float positionZ) {
        face.getNormal(normal);

        float diff1X = face.vertices[0] - positionX;
        float diff1Y = face.vertices[1] - positionY;
        float diff1Z = face.vertices[2] - positionZ;
        float diff2X = face.vertices[3] - positionX;
        float diff2Y = face.vertices[4] - positionY;
        float diff2Z = face.vertices[5] - positionZ;

        // The result is copied at once because the next Vec3Math call overwrites vecX, vecY and
        // vecZ.
        Vec3Math.setCross(diff1X, diff1Y, diff1Z, diff2X, diff2Y, diff2Z);
        float crossX = Vec3Math.vecX;
        float crossY = Vec3Math.vecY;
        float crossZ = Vec3Math.vecZ;
                    
        if(Vec3Math.dotVectors(crossX, crossY, crossZ, normal[0], normal[1], normal[2]) < 0.0f){
            return false;
        }
        
        float diff3X = face.vertices[6] - positionX;
        float diff3Y = face.vertices[7] - positionY;
        float diff3Z = face.vertices[8] - positionZ;
        
         Vec3Math.setCross(diff2X, diff2Y, diff2Z, diff3X, diff3Y, diff3Z);
        crossX = Vec3Math.vecX;
        crossY = Vec3Math.vecY;
        crossZ = Vec3Math.vecZ;

        if(Vec3Math.dotVectors(crossX, crossY, crossZ, normal[0], normal[1], normal[2]) < 0.0f){
            return false;
        }
        
        Vec3Math.setCross(diff3X, diff3Y, diff3Z, diff1X, diff1Y, diff1Z);
        crossX = Vec3Math.vecX;
        crossY = Vec3Math.vecY;
        crossZ = Vec3Math.vecZ;
        
        if(Vec3Math.dotVectors(crossX, crossY, crossZ, normal[0], normal[1], normal[2]) < 0.0f){
            return false;
        }
        
        return true;
    }


    /**
     * Works with the unit direction from origin toward dest and checks only the two barycentric
     * weights of the crossing point. No distance along the line is computed, so how far dest lies
     * does not change the result.
     */
    public static final boolean intersectTriangle(Face face, float originX, float originY, float originZ, float destX, float destY, float destZ) {
        Vec3Math.setDifference(destX, destY, destZ, originX, originY, originZ);
        Vec3Math.normalize();
        float dirX = Vec3Math.vecX;
        float dirY = Vec3Math.vecY;
        float dirZ = Vec3Math.vecZ;

        // u1 is the direction crossed with the second edge, so u2 . u1 is the triple product that
        // a, b and length are all measured against.
        Vec3Math.setCross(dirX, dirY, dirZ, face.vertices[6] - face.vertices[0], face.vertices[7] - face.vertices[1], face.vertices[8] - face.vertices[2]);
        float u1X = Vec3Math.vecX;
        float u1Y = Vec3Math.vecY;
        float u1Z = Vec3Math.vecZ;

        float u2X = face.vertices[3] - face.vertices[0];
        float u2Y = face.vertices[4] - face.vertices[1];
        float u2Z = face.vertices[5] - face.vertices[2];

        float length = Vec3Math.dotVectors(u2X, u2Y, u2Z, u1X, u1Y, u1Z);
        // A face seen from its back turns every product negative; side makes them positive.
        float side = length < 0.0f ? -1.0f : 1.0f;
        length *= side;
        float toOriginX = originX - face.vertices[0];
        float toOriginY = originY - face.vertices[1];
        float toOriginZ = originZ - face.vertices[2];

        float a = side * Vec3Math.dotVectors(toOriginX, toOriginY, toOriginZ, u1X, u1Y, u1Z);
        // a / length is the weight of the second corner (vertices 3 to 5); within a tolerance of
        // 0.0001 it must lie between 0 and 1.
        if (a < -0.0001f || a > length + 0.0001f) {
            return false;
        }

        Vec3Math.setCross(toOriginX, toOriginY, toOriginZ, u2X, u2Y, u2Z);

        float b = side * Vec3Math.dotVectors(dirX, dirY, dirZ, Vec3Math.vecX, Vec3Math.vecY, Vec3Math.vecZ);
        // b / length is the weight of the third corner. It must be non-negative, and a + b must
        // stay within length so the first corner's weight is non-negative too.
        if (b < -0.0001f || a + b > length + 0.0001f) {
            return false;
        }
        return true;
    }
}
