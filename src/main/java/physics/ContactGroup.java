package physics;

import java.util.Enumeration;

import math.Vector3;

import primitives.BoundingSphere;
import primitives.Face;
import primitives.Mesh2;

/**
 * Contact between a sphere and a mesh, holding up to four face contacts.
 */

public final class ContactGroup implements Contact {
    private BoundingSphere shape;
    private Mesh2 mesh;
    private Vector3 origin, target, offset;

    private Contact[] contacts;
    private ContactSweep tracker;
    private int contactCount;


    public ContactGroup(BoundingSphere sphere, Mesh2 mesh, Vector3 origin, Vector3 target, Vector3 offset) {
        this.target = target;
        shape = sphere;
        this.mesh = mesh;
        this.origin = origin;
        this.offset = offset;
        tracker = new ContactSweep(null, origin, target, offset);
        // Up to four face contacts are kept; later ones can only replace slot 0.
        contacts = new ContactSweep[4];
        for (int i = 0; i < 4; i++) {
            contacts[i] = new ContactSweep(null, origin, target, offset);
        }
        contactCount = 0;
    }

    /**
     * Applies each of the collected contacts.
     */
    public final void apply() {
        Contact contact = null;
        for (int i = 0; i < contactCount; i++) {
            contact = contacts[i];
            contact.apply();
        }
    }

    public final Contact copy() {
        ContactGroup group;
        group = new ContactGroup(shape, mesh, origin, target, offset);
        group.contactCount = contactCount;
        // The copy takes its own array, so a later detect on the shared group leaves it as it is.
        System.arraycopy(contacts, 0, group.contacts, 0, contacts.length);
        return group;
    }

    public final float getDepth() {
        // Depth comes from slot 0 even when contactCount is 0, so the value is stale after a
        // detect that found nothing.
        return contacts[0].getDepth();
    }

    public final boolean isDeeperThan(Contact c) {
        if (c == null) {
            return true;
        }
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
            tracker.addFace(f);
            if (tracker.detect())
                if (contactCount != 0 && !tracker.matches(contacts[0])) {
                    if (tracker.isDeeperThan(contacts[0])) {
                        contacts[0] = tracker.copy();
                    }
                } else if (contactCount < 4) {
                    contacts[contactCount] = tracker.copy();
                    contactCount++;
                }
        } while (true);
        if (contactCount == 0) return false;
        else return true;
    }

    public final void reset(BoundingSphere sphere, Mesh2 mesh, Vector3 origin, Vector3 target, Vector3 offset) {
        shape = sphere;
        this.mesh = mesh;
        this.origin = origin;
        this.target = target;
        this.offset = offset;
        // Clears the count but leaves the old entries in place; they are overwritten as new faces
        // are found.
        contactCount = 0;
        tracker.reset(null, origin, target, offset);
    }
}
