/*
 * Holds one body's velocity, this step's displacement and a force sum. addForce accumulates
 * forces, and integrate turns the sum into a velocity change and a displacement for a step given
 * in milliseconds, then clears the sum.
 */
package physics;

import math.Vector3;

/**
 * Adds the effect of forces to the position of an object.
 */

final class Integrator {
    public Vector3 displacement;
    public Vector3 velocity;
    public float inverseMass;
    private Vector3 accumulatedForce;

    public Integrator(float inverseMass, Vector3 velocity) {
        displacement = new Vector3();
        accumulatedForce = new Vector3();
        this.velocity = velocity;
        this.inverseMass = inverseMass;
    }

    public final void addForce(Vector3 force) {
        accumulatedForce.add(force);
    }

    public final void integrate(float dt) {
        // Example: dt of 16 ms becomes 0.016 s; at velocity 10 the displacement is 0.16.
        dt /= 1000f;
        velocity.add(Vector3.times(Vector3.times(accumulatedForce, inverseMass), dt));
        // Assigned a new vector rather than added to, so displacement holds only this step's
        // motion.
        displacement = Vector3.times(velocity, dt);
        accumulatedForce = new Vector3();
    }

    public final void reset() {
        displacement = new Vector3();
        velocity = new Vector3();
        accumulatedForce = new Vector3();
    }
}
