/*
 * Collects sphere-versus-mesh contacts: detect reloads one scratch ContactSweep with each mesh
 * face and keeps copies of its hits in a fixed array of four slots. Every sweep shares the
 * position, displacement and velocity references given to the constructor or reset. apply applies
 * each kept contact, and depth and depth comparisons come from the first slot only. reset clears
 * the count, so it must come before detect for a new sphere and mesh.
 */
package physics;

import java.util.Enumeration;

import math.Vector3;

import primitives.BoundingSphere;
import primitives.Face;
import primitives.CollisionMesh;

/**
 * Contact between a sphere and a mesh, holding up to four face contacts.
 */

public final class ContactGroup implements Contact {
    private BoundingSphere sphere;
    private CollisionMesh mesh;
    private Vector3 position, displacement, velocity;

    /**
     * Filled from index 0 up to contactCount; slot 0 is the one that depth and matching use.
     */
    private Contact[] contacts;
    /**
     * Scratch sweep reused for every face, so each hit is copied out before the next face replaces
     * it.
     */
    private ContactSweep faceContact;
    private int contactCount;


    public ContactGroup(BoundingSphere sphere, CollisionMesh mesh, Vector3 position, Vector3 displacement, Vector3 velocity) {
        this.displacement = displacement;
        this.sphere = sphere;
        this.mesh = mesh;
        this.position = position;
        this.velocity = velocity;
        faceContact = new ContactSweep(null, position, displacement, velocity);
        contacts = new ContactSweep[4];
        for (int i = 0; i < 4; i++) {
            contacts[i] = new ContactSweep(null, position, displacement, velocity);
        }
        contactCount = 0;
    }

    /**
     * Applies each of the collected contacts.
     */
    public final void apply() {
        for (int i = 0; i < contactCount; i++) {
            contacts[i].apply();
        }
    }

    public final Contact copy() {
        ContactGroup group = new ContactGroup(sphere, mesh, position, displacement, velocity);
        group.contactCount = contactCount;
        // The copy takes its own array, so a later detect on the shared group leaves it as it is.
        System.arraycopy(contacts, 0, group.contacts, 0, contacts.length);
        return group;
    }

    public final float getDepth() {
        return contacts[0].getDepth();
    }

    public final boolean isDeeperThan(Contact c) {
        if (c == null) {
            return true;
        }
        // A smaller depth counts as deeper; World uses this to keep the contact with the least
        // depth.
        if (getDepth() < c.getDepth())
            return true;
        else
            return false;
    }

    public final boolean detect() {
        Face f;
        Enumeration ef;
        ef = mesh.getFaces();
        do {
            if (!ef.hasMoreElements())
                break;
            f = (Face) ef.nextElement();
            faceContact.addFace(f);
            if (faceContact.detect())
                if (contactCount != 0 && !faceContact.matches(contacts[0])) {
                    if (faceContact.isDeeperThan(contacts[0])) {
                        contacts[0] = faceContact.copy();
                    }
                } else if (contactCount < 4) {
                    contacts[contactCount] = faceContact.copy();
                    contactCount++;
                }
        } while (true);
        // True once any face produced a kept contact.
        if (contactCount == 0) return false;
        else return true;
    }

    public final void reset(BoundingSphere sphere, CollisionMesh mesh, Vector3 position, Vector3 displacement, Vector3 velocity) {
        this.sphere = sphere;
        this.mesh = mesh;
        this.position = position;
        this.displacement = displacement;
        this.velocity = velocity;
        contactCount = 0;
        // With the count back to zero, slots from an earlier detect are ignored; the scratch sweep
        // takes the new motion references and no face until detect supplies one.
        faceContact.reset(null, position, displacement, velocity);
    }
}
