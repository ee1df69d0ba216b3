/*
 * Drives GameEngine on course 0 data, with an empty MIDlet running in headless MicroEmulator so
 * lcdui images work. GameConfig gets the J2ME texture loader, resource reader and Y offset before
 * the engine is built, and the identity mapKey lets tests pass InputMapper constants as codes.
 * Each update(60, 0) is one step; hold presses a key for a number of steps, roll steps until the
 * ball rests or drops, and state decodes saveState. The engine is static and shared, so each test
 * loads a course again before it plays.
 */
package core;

import static org.junit.Assert.*;

import controller.InputMapper;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The engine on the course data, in MicroEmulator (images need its device). Key codes are the
 * InputMapper keys themselves.
 */
public class GameEngineTest {
    static final int FIRE = InputMapper.KEY_FIRE, LEFT = InputMapper.KEY_LEFT, RIGHT = InputMapper.KEY_RIGHT;
    static GameEngine game;

    public static class Phone extends MIDlet {
        protected void startApp() { }
        protected void pauseApp() { }
        protected void destroyApp(boolean unconditional) { }
    }

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "core.GameEngineTest$Phone"});
        // Waits up to 100 × 50 ms for the MIDlet to start.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++) {
            Thread.sleep(50);
        }
        GameConfig.setTextureLoader(new j2me.ImageProvider());
        GameConfig.setResourceReader(new j2me.MidpResourceLoader());
        GameConfig.setYOffset(6f);
        game = new GameEngine(new InputMapper() {
            protected int mapKey(int code) {
                return code;
            }
        }, new j2me.PixelImage(176, 208), 0, 176, 208);
    }

    static void hold(int key, int steps) {
        game.keyPressed(key, 0);
        for (int i = 0; i < steps; i++) {
            game.update(60, 0);
        }
        game.keyReleased(key, 0);
    }

    /** Steps until the ball rests or drops into the cup. */
    static void roll() {
        // Capped at 400 steps; resting is not checked in the first two steps.
        for (int i = 0; i < 400 && !game.isHoleFinished() && (i < 2 || !game.isBallResting()); i++) {
            game.update(60, 0);
        }
    }

    /** Strokes, ball x, y, z, aim x, z. */
    static float[] state() throws Exception {
        // Reads saveState's stream in the order listed above: an int, then five floats.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(game.saveState()));
        return new float[]{in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat()};
    }

    @Test
    public void holeIsPlayedIntoTheCup() {
        // hole 0: a straight lane from the start at z = 100 to the cup at z = 600
        game.loadCourse(0, 0);
        game.startHole(0);
        hold(LEFT, 5);
        // Equal turns left and right leave the aim along the straight lane.
        hold(RIGHT, 5);
        hold(FIRE, 10);
        // Ten held steps build power 40.
        assertEquals(40, game.getPower());
        game.update(60, 0);
        // The shot goes on the first update after release: power drops to 0 and the stroke counts.
        assertEquals(0, game.getPower());
        assertEquals(1, game.getStrokes());
        assertFalse(game.isBallResting());
        roll();
        assertTrue(game.isBallResting());
        assertFalse("short of the cup", game.isHoleFinished());
        // Thirty steps of power are enough to reach the cup from where the first shot stopped.
        hold(FIRE, 30);
        roll();
        assertTrue(game.isHoleFinished());
        assertEquals(2, game.getStrokes());
        game.paint(176, 208, javax.microedition.lcdui.Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void nineHolesHaveStartGoalAndPar() {
        // Par for holes 0 to 8 in order.
        int[] par = {2, 3, 3, 3, 4, 3, 4, 4, 5};
        for (int hole = 0; hole < 9; hole++) {
            TrackLevel level = new TrackLevel();
            level.loadLevel("/data/levels/course0_hole" + hole + ".lvl");
            float dx = level.getGoalPosition().getXComp() - level.getStartPosition().getXComp();
            float dz = level.getGoalPosition().getZComp() - level.getStartPosition().getZComp();
            // Start and cup are at least 200 apart in XZ; squares are compared, so no square root
            // is needed.
            assertTrue("hole " + hole, dx * dx + dz * dz >= 200 * 200);
            game.loadCourse(0, hole);
            assertEquals(par[hole], game.getPar());
        }
        // there is no tenth hole: its level file is missing, and loading it throws nothing
        new TrackLevel().loadLevel("/data/levels/course0_hole9.lvl");
    }

    @Test
    public void stateIsRestoredAfterLoading() throws Exception {
        game.loadCourse(0, 0);
        game.startHole(0);
        float[] start = state();
        hold(LEFT, 5);
        // The aim's x turns positive after LEFT.
        assertTrue("turned left of +z", state()[4] > 0.2f);
        hold(FIRE, 5);
        game.update(60, 0);
        roll();
        byte[] saved = game.saveState();
        float[] s = state();
        assertEquals(1, s[0], 0);
        // The ball ended more than 10 further along x and more than 50 along z.
        assertTrue(s[1] > start[1] + 10 && s[3] > start[3] + 50);
        game.loadCourse(0, 0);
        // Loading the course again resets the hole; restoreState must then give back the strokes,
        // the rest and all six values exactly.
        game.restoreState(saved);
        assertEquals(1, game.getStrokes());
        assertTrue(game.isBallResting());
        assertArrayEquals(s, state(), 0);
    }

    @Test
    public void clearedKeysDoNotShoot() {
        game.loadCourse(0, 0);
        game.startHole(0);
        game.keyPressed(FIRE, 0);
        game.update(60, 0);
        // Clearing the held FIRE means its later release shoots nothing: no power, no stroke.
        game.clearKeys();
        game.update(60, 0);
        game.keyReleased(FIRE, 0);
        game.update(60, 0);
        assertEquals(0, game.getPower());
        assertEquals(0, game.getStrokes());
        assertTrue(game.isBallResting());
    }
}
