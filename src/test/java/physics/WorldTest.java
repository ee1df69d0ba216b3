package physics;

import static org.junit.Assert.*;

import math.Vector3;
import org.junit.Test;
import primitives.BoundingSphere;
import primitives.Face;
import primitives.CollisionMesh;

/**
 * The ball's Body and a tile's Body, stepped by World as the engine does (60 ms, gravity 30).
 * The floor is wound with its normal down and the wall with its normal away from the ball: faces
 * count from the side the ball is on.
 */
public class WorldTest {
    static final float R = 3.3f;
    World world = new World();
    Vector3 pos;
    Body ball;

    void setUp(float x, float y, float z) {
        // one tile: a floor quad of two triangles, x and z from -50 to 50 at height 0, and a wall
        // quad across x = 40 from z = -50 to 10
        float[] v = {-50, 0, -50, 50, 0, -50, 50, 0, 50, -50, 0, -50, 50, 0, 50, -50, 0, 50,
            40, 0, -50, 40, 20, -50, 40, 20, 10, 40, 0, -50, 40, 20, 10, 40, 0, 10};
        CollisionMesh m = new CollisionMesh(v, new float[v.length]);
        world.addBody(new Body(new Vector3(), 0f, new Object[]{m, m.getRectangle()}));
        pos = new Vector3(x, y, z);
        ball = new Body(pos, 1f, new BoundingSphere(pos, R));
        world.addBody(ball);
    }

    /** One engine step; fails once the ball has been awake for max steps. */
    void step(int n, int max) {
        assertTrue("awake after " + max + " steps", n < max);
        world.addForceToAll(new Vector3(0, -30f, 0));
        world.step(60);
    }

    @Test
    public void droppedBallLandsOnTheFloorAndSleeps() {
        // x = z = 0 lies on the quad's diagonal, so both triangles report the contact: it must
        // be answered once, or the ball stops short of the floor.
        setUp(0, R + 5, 0);
        for (int n = 0; !ball.isAsleep(); n++) {
            step(n, 40);
        }
        assertEquals(R, pos.getYComp(), 1e-4f);
        step(0, 1);
        assertTrue("gravity leaves it asleep", ball.isAsleep());
        assertEquals(R, pos.getYComp(), 1e-4f);
    }

    @Test
    public void sunkBallIsLiftedOntoTheFloor() {
        setUp(0, R - 0.5f, 0);
        step(0, 1);
        assertEquals(R, pos.getYComp(), 1e-4f);
    }

    @Test
    public void pushedBallRollsOnTheFloorSlowsAndSleeps() {
        // it passes the end of the wall, clear of the wall's face
        setUp(-40, R, 20);
        ball.addForce(new Vector3(1500f, 0, 0));
        float last = -40;
        for (int n = 0; !ball.isAsleep(); n++) {
            step(n, 150);
            assertEquals(R, pos.getYComp(), 1e-4f);
            assertTrue(pos.getXComp() >= last);
            last = pos.getXComp();
        }
        // about 0.057 units per unit of push
        assertEquals(-40 + 85, last, 6);
        assertEquals(20, pos.getZComp(), 1e-4f);
    }

    @Test
    public void ballTurnsBackOffAWall() {
        setUp(0, R, -30);
        ball.addForce(new Vector3(2000f, 0, 400f));
        float max = 0;
        for (int n = 0; !ball.isAsleep(); n++) {
            step(n, 150);
            max = Math.max(max, pos.getXComp());
            assertTrue("through the wall at " + pos.getXComp(), pos.getXComp() <= 40 - R + 1e-3f);
            assertEquals(R, pos.getYComp(), 1e-4f);
        }
        assertTrue(max > 30);
        assertTrue("turned back", pos.getXComp() < max - 10);
        assertTrue("kept its slide along the wall", pos.getZComp() > -20);
    }

    @Test
    public void sphereContactIsTheFirstTouchWithinTheStep() {
        BoundingSphere a = new BoundingSphere(new Vector3(), 1), b = new BoundingSphere(new Vector3(10, 0, 0), 1);
        SphereContact c = new SphereContact(a, b, new Vector3(16, 0, 0));
        assertTrue(c.detect());
        assertEquals(0.5f, c.getDepth(), 1e-5f);
        assertEquals(0.5f, c.copy().getDepth(), 1e-5f);
        c.reset(a, b, new Vector3(-16, 0, 0));
        assertFalse("moving apart", c.detect());
        c.reset(a, b, new Vector3(4, 0, 0));
        assertFalse("meets after the step", c.detect());
    }

    @Test
    public void keptMeshContactStaysAsTheNextMeshIsDetected() {
        Vector3 p = new Vector3(0, R + 2, 0), move = new Vector3(0, -4, 0);
        ContactGroup group = new ContactGroup(null, null, null, null, null);
        group.reset(new BoundingSphere(p, R), floor(0), p, move, new Vector3(move));
        assertTrue(group.detect());
        Contact kept = group.copy();
        group.reset(new BoundingSphere(p, R), floor(-1), p, move, new Vector3(move));
        assertTrue(group.detect());
        assertEquals(0.5f, kept.getDepth(), 1e-5f);
    }

    static CollisionMesh floor(float y) {
        float[] v = {-50, y, -50, 50, y, -50, 50, y, 50, -50, y, -50, 50, y, 50, -50, y, 50};
        return new CollisionMesh(v, new float[v.length]);
    }

    @Test
    public void meshTurnsByAnyAngleWithItsFacePlanes() {
        CollisionMesh m = new CollisionMesh(new float[]{10, 0, 0, 10, 10, 0, 10, 0, 10}, new float[9]);
        m.rotate(30);
        Face f = (Face) m.getFaces().nextElement();
        assertEquals(10 * (float) Math.cos(Math.PI / 6), f.vertices[0], 1e-4f);
        assertEquals(-5, f.vertices[2], 1e-4f);
        for (int i = 0; i < 9; i += 3) {
            assertEquals(0, f.plane.distanceTo(f.vertices[i], f.vertices[i + 1], f.vertices[i + 2]), 1e-4f);
        }
    }

    @Test
    public void rayMeetsSphereOnItsNearSideAndCrossesTriangleInside() {
        assertTrue(Intersections.intersectSphere(0, 0, 0, 2, 10, 0, 0, 1, 0, 0));
        assertEquals(8, Intersections.hitT, 1e-5f);
        assertTrue(Intersections.intersectSphere(0, 0, 0, 2, 10, 2, 0, 1, 0, 0));
        assertEquals("grazing", 10, Intersections.hitT, 1e-5f);
        Face f = new Face(new float[]{0, 0, 0, 10, 0, 0, 0, 0, 10}, new float[9]);
        assertTrue(Intersections.intersectTriangle(f, 2, 5, 2, 2, -5, 2));
        assertTrue("from below", Intersections.intersectTriangle(f, 2, -5, 2, 2, 5, 2));
        assertFalse(Intersections.intersectTriangle(f, 8, 5, 8, 8, -5, 8));
    }
}
