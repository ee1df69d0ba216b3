/*
 * Holds the bodies in a list and steps them one at a time. Each awake body is updated, then tested
 * against every other body for the contact with the least depth. That contact is applied and cuts
 * the remaining time, and the loop repeats until none is found. Finally the body advances. Bodies
 * go in list order, so earlier ones have already moved when later ones are tested.
 */
package physics;

import java.util.Vector;

import math.MathUtil;
import math.Vector3;

/**
 * All dynamic objects in our environment.
 */

public final class World {
    private Vector bodies;

    public World() {
        bodies = new Vector();
    }

    public final void addBody(Body body) {
        bodies.addElement(body);
    }

    public final void addForceToAll(Vector3 force) {
        for (int i = 0; i < bodies.size(); i++) {
            ((Body) bodies.elementAt(i)).addForce(force);
        }
    }

    public final int getBodyCount() {
        return bodies.size();
    }

    public final void removeBody(int index) {
        bodies.removeElementAt(index);
    }

    public final void step(float dt) {
        Contact contact;
        for (int i = 0; i < bodies.size(); i++) {
            Body b1;
            if ((b1 = (Body) bodies.elementAt(i)).isAsleep()) {
                continue;
            }
            float timeLeft = dt;
            // The whole dt is integrated once before any contact work; timeLeft only bounds the
            // contact loop.
            b1.update(timeLeft);
            int iterCount = 0;
            do {
                contact = null;
                for (int j = 0; j < bodies.size(); j++) {
                    if (j == i) {
                        continue;
                    }
                    Body b2 = (Body) bodies.elementAt(j);
                    Contact c = null;
                    // Walks state indices from the highest down to 0, and Body clamps each index
                    // to its own count. The pair keeps c only if every level collides, detects and
                    // beats the current best.
                    for (int k = MathUtil.maxInt(b1.getStateCount(), b2.getStateCount()) - 1; k >= 0; k--) {
                        b1.setIndex(k);
                        b2.setIndex(k);
                        if ((c = b1.collide(b2)) == null) {
                            break;
                        }
                        if (c.detect() && c.isDeeperThan(contact)) {
                            continue;
                        }
                        c = null;
                        break;
                    }

                    if (c != null) {
                        // Copied because collide hands out shared static contacts that the next
                        // collide overwrites.
                        contact = c.copy();
                    }
                }

                if (contact != null) {
                    contact.apply();
                    // Example: timeLeft 16 and depth 0.25 leave 12; a depth of 0 leaves it
                    // unchanged.
                    timeLeft -= timeLeft * contact.getDepth();
                }
            } while (contact != null && timeLeft > 0.01f && iterCount++ < 10);
            b1.advance();
        }
    }
}
