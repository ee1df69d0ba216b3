package physics;

import math.MathUtil;
import math.Vec3Math;
import math.Vector3;

import primitives.Face;

/**
 * Contact between the ball, swept along this step's displacement, and one face of a mesh. The
 * face counts from the side the ball is on, so either winding works. The sphere is not handed
 * down by ContactGroup, so the ball radius is a constant here: the face plane is pushed out by it
 * along the normal and the ball centre is swept against that plane.
 */

final class ContactSweep implements Contact {
    /**
     * The radius of the ball's BoundingSphere (core.Ball).
     */
    static final float RADIUS = 3.3f;

    private static float normal[] = new float[3];

    private Face face;
    /**
     * The ball position, this step's displacement and the velocity, shared with Body; apply
     * writes the last two in place.
     */
    private Vector3 position, displacement, velocity;

    private float normalX, normalY, normalZ;
    private float distance;
    private float depth;
    private float pointX, pointY, pointZ;

    ContactSweep(Face face, Vector3 position, Vector3 displacement, Vector3 velocity) {
        reset(face, position, displacement, velocity);
    }

    final void addFace(Face face) {
        this.face = face;
    }

    final void reset(Face face, Vector3 position, Vector3 displacement, Vector3 velocity) {
        this.face = face;
        this.position = position;
        this.displacement = displacement;
        this.velocity = velocity;
    }

    /**
     * True when the other contact lies on the same face plane, seen from the same side.
     */
    final boolean matches(Contact contact) {
        ContactSweep c = (ContactSweep) contact;
        return Vec3Math.dotVectors(normalX, normalY, normalZ, c.normalX, c.normalY, c.normalZ) > 0.999f
                && MathUtil.abs(distance - c.distance) < 0.01f;
    }

    /**
     * Finds the first moment of the step at which the ball touches the face while moving towards
     * it; a ball already touching it counts at depth 0.
     */
    public final boolean detect() {
        float x = position.getXComp();
        float y = position.getYComp();
        float z = position.getZComp();
        face.getNormal(normal);
        distance = face.plane.distanceTo(x, y, z);
        float side = distance < 0.0f ? -1.0f : 1.0f;
        normalX = normal[0] * side;
        normalY = normal[1] * side;
        normalZ = normal[2] * side;
        distance *= side;
        float approach = -Vec3Math.dotVectors(displacement.getXComp(), displacement.getYComp(), displacement.getZComp(), normalX, normalY, normalZ);
        if (approach <= 0.0f || distance - RADIUS > approach) {
            return false;
        }
        depth = (distance - RADIUS) / approach;
        if (depth < 0.0f) {
            depth = 0.0f;
        }
        // The point of the face nearest the ball centre at the moment of contact.
        Vec3Math.projectOntoPlane(x + displacement.getXComp() * depth, y + displacement.getYComp() * depth, z + displacement.getZComp() * depth, face.plane);
        pointX = Vec3Math.vecX;
        pointY = Vec3Math.vecY;
        pointZ = Vec3Math.vecZ;
        if (Intersections.insideTriangle(face, pointX, pointY, pointZ)) {
            return true;
        }
        // A ball brushing the face's edge touches it outside the triangle; its centre must still
        // not pass through the face, so the point where its path crosses the plane counts too.
        if (distance > approach) {
            return false;
        }
        float crossing = distance / approach;
        pointX = x + displacement.getXComp() * crossing;
        pointY = y + displacement.getYComp() * crossing;
        pointZ = z + displacement.getZComp() * crossing;
        return Intersections.insideTriangle(face, pointX, pointY, pointZ);
    }

    /**
     * The fraction of this step's displacement used before the contact.
     */
    public final float getDepth() {
        return depth;
    }

    public final boolean isDeeperThan(Contact contact) {
        if (contact == null) {
            return true;
        }
        if (getDepth() < contact.getDepth()) {
            return true;
        } else {
            return false;
        }
    }

    public final Contact copy() {
        ContactSweep c = new ContactSweep(face, position, displacement, velocity);
        c.normalX = normalX;
        c.normalY = normalY;
        c.normalZ = normalZ;
        c.distance = distance;
        c.depth = depth;
        c.pointX = pointX;
        c.pointY = pointY;
        c.pointZ = pointZ;
        return c;
    }

    /**
     * Turns the velocity by the face's slide and bounce, and makes the displacement run up to the
     * face and then on along the turned direction for the rest of the step; a ball found within
     * the radius of the face is also moved back out to it. The contact time is taken again from
     * the displacement as it now is, so a plane that several faces report answers only once.
     */
    public final void apply() {
        float dx = displacement.getXComp();
        float dy = displacement.getYComp();
        float dz = displacement.getZComp();
        float approach = -Vec3Math.dotVectors(dx, dy, dz, normalX, normalY, normalZ);
        if (approach <= 0.0f || distance - RADIUS >= approach) {
            return;
        }
        float time = distance < RADIUS ? 0.0f : (distance - RADIUS) / approach;
        float push = distance < RADIUS ? RADIUS - distance : 0.0f;
        ContactResponse.respond(pointX, pointY, pointZ, velocity.getXComp(), velocity.getYComp(), velocity.getZComp(), normalX, normalY, normalZ, pointX, pointY, pointZ);
        velocity.setComponents(ContactResponse.vecX, ContactResponse.vecY, ContactResponse.vecZ);
        ContactResponse.respond(pointX, pointY, pointZ, dx, dy, dz, normalX, normalY, normalZ, pointX, pointY, pointZ);
        float rest = 1.0f - time;
        displacement.setComponents(dx * time + ContactResponse.vecX * rest + normalX * push,
                dy * time + ContactResponse.vecY * rest + normalY * push,
                dz * time + ContactResponse.vecZ * rest + normalZ * push);
    }
}
