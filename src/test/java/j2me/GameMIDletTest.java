package j2me;

import static org.junit.Assert.*;

import core.GameEngine;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The plain front end started headless as the README says, played with keys: a shot counts, GAME_B
 * skips a hole and wraps after hole 8, a ball in the cup loads the next hole, and a pause and a
 * start go on with one loop.
 */
public class GameMIDletTest {
    GameCanvas canvas;
    DisplayAccess keys;

    Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(canvas);
    }

    int hole() throws Exception {
        return (Integer) field("hole");
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    void press(int action, int ms) throws Exception {
        keys.keyPressed(canvas.getKeyCode(action));
        Thread.sleep(ms);
        keys.keyReleased(canvas.getKeyCode(action));
    }

    @Test
    public void holesArePlayedInTurn() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "j2me.GameMIDlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        GameEngine engine = (GameEngine) field("engine");

        press(Canvas.GAME_B, 20);
        waitFor(() -> hole() == 1);
        // hole 1 bends: aimed at its cup across the bend, the full shot stops at a wall
        press(Canvas.FIRE, 500);
        waitFor(() -> engine.getStrokes() == 1 && engine.isBallResting());
        assertEquals(1, hole());
        for (int i = 2; i <= 9; i++) {
            press(Canvas.GAME_B, 20);
            int next = i % 9;
            waitFor(() -> hole() == next);
        }
        // hole 0 runs straight to its cup
        press(Canvas.FIRE, 500);
        // hole moves on before the next hole is loaded and its strokes restart
        waitFor(() -> hole() == 1 && engine.getStrokes() == 0);
        // a pause ends the loop, so the next start runs one loop, not a second beside it
        Field loop = GameMIDlet.class.getDeclaredField("thread");
        loop.setAccessible(true);
        Thread first = (Thread) loop.get(null);
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitFor(() -> !first.isAlive());
        press(Canvas.GAME_B, 20);
        waitFor(() -> hole() == 2);
    }
}
