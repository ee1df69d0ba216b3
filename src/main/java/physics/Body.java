package physics;

import math.Vector3;

import primitives.BoundingSphere;
import primitives.Mesh2;
import primitives.Rectangle;

/**
 * Coordinates a sphere's potential interactions with arbitrary other objects.
 */

public final class Body {
    /**
     * The three contact objects are shared by every Body and refilled on each collide call, so a
     * returned contact stays valid only until the next collide; callers keep it with copy().
     */
    private static SphereContact states = new SphereContact(null, null, null);
    private static ContactGroup groupContact = new ContactGroup(null, null, null, null, null);
    private static RectContact rectContact = new RectContact(null, null, null);

    private Object[] states2;
    private Integrator integrator;
    private Vector3 position;
    private float damping = 0.95f;
    private int index = 0;
    private int stillFrames = 0;
    /**
     * A body starts asleep when its mass is zero, and update and advance do nothing while it
     * sleeps.
     */
    private boolean asleep = true;

    /**
     * Single-state body: index stays 0, so collide always uses o.
     */
    public Body(Vector3 v, float f, Object o) {
        states2 = new Object[1];
        states2[0] = o;
        position = v;
        Vector3 vector = new Vector3();
        integrator = new Integrator(f, vector);
        asleep = f == 0.0f;
    }

    /**
     * One state per entry of o; World walks the indices from the last down to 0.
     */
    public Body(Vector3 v, float f, Object o[]) {
        states2 = o;
        position = v;
        Vector3 vector = new Vector3();
        integrator = new Integrator(f, vector);
        asleep = f == 0.0f;
    }

    public final void addForce(Vector3 v) {
        // A zero-mass body never receives force and never wakes.
        if (integrator.mass == 0.0f) {
            return;
        }
        // While asleep, a force with no X or Z part is dropped, so a purely vertical push never
        // wakes a sleeping body.
        if (asleep && v.getXComp() == 0.0f && v.getZComp() == 0.0f) {
            return;
        }
            integrator.addForce(v);
            asleep = false;
    }

    /**
     * Only a BoundingSphere state can start a contact; any other pair gives null, and World reads
     * null as no contact for this pair.
     */
    public final Contact collide(Body b) {
        Object t;
        if ((t = currentState()) instanceof BoundingSphere) {
            Object s = b.currentState();
            if (s instanceof Rectangle) {
                rectContact.reset((BoundingSphere) t, (Rectangle) s, integrator.displacement);
                return rectContact;
            } else if (s instanceof BoundingSphere) {
                states.reset((BoundingSphere) t, (BoundingSphere) s, integrator.displacement);
                return states;
            } else if (s instanceof Mesh2) {
                groupContact.reset((BoundingSphere) t, (Mesh2) s, position, integrator.displacement, integrator.velocity);
                return groupContact;
            }
        }
        return null;
    }

    public final int getStateCount() {
        return states2.length;
    }


    public final Vector3 getPosition() {
        return position;
    }


    public final void update(float f) {
        if (asleep) {
            return;
        }
        integrator.integrate(f);
        // Damping is applied every update, so with 0.95 velocity falls to about 0.95^n of its
        // value after n updates with no force.
        integrator.displacement.scale(damping);
        integrator.velocity.scale(damping);
        float velocity2;
        // Speed in units per second squared-scaled by the step; for example 0.001 displacement
        // over a 16 ms step gives 0.001*1000/256, about 0.0039, well under 0.035.
        if ((velocity2 = integrator.displacement.length() * 1000f / (f * f)) < 0.035f) {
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
            // Uses the displacement from the last integrate, so update must run before advance in
            // a step.
            position.add(integrator.displacement);
        }
    }


    public final void sleep() {
        integrator.reset();
        asleep = true;
    }

    public final void translate(Vector3 dis) {
        // Sets the position to dis rather than adding it.
        position.set(dis);
    }

    public final void setIndex(int i) {
        index = i;
        // Indices past the last state clamp to it, so a body with fewer states keeps testing its
        // last one while World counts down from the larger count.
        if (index >= getStateCount()) {
            index = getStateCount() - 1;
        }
    }

    public final void setDamping(float f) {
        damping = f;
    }

    private Object currentState() {
        return states2[index];
    }
}
