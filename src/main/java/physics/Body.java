/*
 * Moves one body through the world: it holds a position, an Integrator for its motion and one or
 * more collision states. World calls update to integrate forces with damping, collide to pair this
 * body's current sphere state with another body's state, and advance to add the step's
 * displacement to the position. A sleep flag gates update and advance. It is set at construction
 * for zero inverse mass or after several nearly still updates, and addForce clears it. setIndex
 * picks which state collide uses.
 */
package physics;

import math.Vector3;

import primitives.BoundingSphere;
import primitives.CollisionMesh;
import primitives.Rectangle;

/**
 * Coordinates a sphere's potential interactions with arbitrary other objects.
 */

public final class Body {
    /**
     * These three contact objects are static and shared by every body, so the Contact returned by
     * collide is overwritten by the next collide call on any body; a caller that keeps one must
     * copy it first.
     */
    private static SphereContact sphereContact = new SphereContact(null, null, null);
    private static ContactGroup meshContact = new ContactGroup(null, null, null, null, null);
    private static RectContact rectContact = new RectContact(null, null, null);

    private Object[] states;
    private Integrator integrator;
    private Vector3 position;
    /**
     * Multiplier applied to both displacement and velocity on each awake update; 0.95 keeps 95%
     * per update.
     */
    private float damping = 0.95f;
    private int index = 0;
    /**
     * Counts consecutive updates whose scaled displacement fell under the stillness threshold.
     */
    private int stillFrames = 0;
    /**
     * A body starts asleep when its inverse mass is zero, and update and advance do nothing while
     * it sleeps.
     */
    private boolean asleep = true;

    /**
     * Single-state body: index stays 0, so collide always uses state.
     */
    public Body(Vector3 position, float inverseMass, Object state) {
        states = new Object[1];
        states[0] = state;
        this.position = position;
        integrator = new Integrator(inverseMass, new Vector3());
        asleep = inverseMass == 0.0f;
    }

    /**
     * One state per entry of states; World walks the indices from the last down to 0.
     */
    public Body(Vector3 position, float inverseMass, Object states[]) {
        this.states = states;
        this.position = position;
        integrator = new Integrator(inverseMass, new Vector3());
        asleep = inverseMass == 0.0f;
    }

    public final void addForce(Vector3 v) {
        // A body with zero inverse mass never receives force and never wakes.
        if (integrator.inverseMass == 0.0f) {
            return;
        }
        // A sleeping body ignores a force whose x and z components are both zero, so a force along
        // y alone neither accumulates nor wakes it; any nonzero x or z component wakes it.
        if (asleep && v.getXComp() == 0.0f && v.getZComp() == 0.0f) {
            return;
        }
            integrator.addForce(v);
            asleep = false;
    }

    public final Contact collide(Body b) {
        Object t;
        // Only a sphere state on this body can collide. The other body's state picks the contact
        // type, and any other pairing returns null. Each branch resets a shared contact with this
        // body's displacement as the sphere's motion for the step.
        if ((t = currentState()) instanceof BoundingSphere) {
            Object s = b.currentState();
            if (s instanceof Rectangle) {
                rectContact.reset((BoundingSphere) t, (Rectangle) s, integrator.displacement);
                return rectContact;
            } else if (s instanceof BoundingSphere) {
                sphereContact.reset((BoundingSphere) t, (BoundingSphere) s, integrator.displacement);
                return sphereContact;
            } else if (s instanceof CollisionMesh) {
                // The mesh contact also takes the position and velocity references, which
                // ContactGroup hands on to its face sweeps.
                meshContact.reset((BoundingSphere) t, (CollisionMesh) s, position, integrator.displacement, integrator.velocity);
                return meshContact;
            }
        }
        return null;
    }

    public final int getStateCount() {
        return states.length;
    }


    public final Vector3 getPosition() {
        return position;
    }


    public final void update(float f) {
        if (asleep) {
            return;
        }
        integrator.integrate(f);
        integrator.displacement.scale(damping);
        integrator.velocity.scale(damping);
        // Stillness test on the damped displacement scaled by 1000/(f*f): with f = 16, 1000/256 is
        // about 3.9, so a displacement shorter than about 0.009 counts as still.
        if (integrator.displacement.length() * 1000f / (f * f) < 0.035f) {
            // fall asleep after several nearly motionless updates
            if (stillFrames++ > 5) {
                sleep();
            }
        } else {
            stillFrames = 0;
        }
    }

    public final boolean isAsleep() {
        return asleep;
    }


    public final void advance() {
        if (!asleep) {
            position.add(integrator.displacement);
        }
    }


    public final void sleep() {
        // Clearing the integrator drops velocity, displacement and any accumulated force, so a
        // woken body starts from rest.
        integrator.reset();
        asleep = true;
    }

    public final void translate(Vector3 dis) {
        position.set(dis);
    }

    public final void setIndex(int i) {
        index = i;
        // Indices past the last state clamp to it. Example: with two states, setIndex(4) gives
        // index 1, so a body with fewer states keeps using its last one while World counts k down.
        if (index >= getStateCount()) {
            index = getStateCount() - 1;
        }
    }

    public final void setDamping(float f) {
        damping = f;
    }

    private Object currentState() {
        return states[index];
    }
}
