package physics;

import static org.junit.Assert.*;

import java.util.Enumeration;

import math.Vector3;
import org.junit.Test;
import primitives.Face;
import primitives.CollisionMesh;

public class ContactSweepTest {
    @Test
    public void facesGiveTheirContactTimeAndPlane() {
        // two floor triangles meeting under the ball, a wall triangle at x = 40
        Enumeration e = new CollisionMesh(new float[]{-50, 0, -50, 50, 0, -50, 50, 0, 50, -50, 0, -50, 50, 0, 50, -50, 0, 50,
            40, 0, -50, 40, 20, 50, 40, 0, 50}, new float[27]).getFaces();
        // resting on the floor, moving 40 towards the wall: it reaches the wall after 36.7
        ContactSweep s = new ContactSweep(null, new Vector3(0, 3.3f, 0), new Vector3(40, -1, 0), new Vector3());
        Contact[] c = new Contact[3];
        Face f = null;
        for (int i = 0; i < 3; i++) {
            s.addFace(f = (Face) e.nextElement());
            assertTrue(s.detect());
            c[i] = s.copy();
        }
        assertEquals(0, c[0].getDepth(), 1e-5f);
        assertEquals(36.7f / 40, c[2].getDepth(), 1e-5f);
        assertTrue(c[0].isDeeperThan(c[2]));
        assertFalse(c[2].isDeeperThan(c[0]));
        assertTrue(((ContactSweep) c[1]).matches(c[0]));
        assertFalse(((ContactSweep) c[2]).matches(c[0]));
        // moving away from the wall, or not far enough to reach it
        s.reset(f, new Vector3(0, 3.3f, 0), new Vector3(-40, 0, 0), null);
        assertFalse(s.detect());
        s.reset(f, new Vector3(0, 3.3f, 0), new Vector3(36, 0, 0), null);
        assertFalse(s.detect());
    }
}
