/*
 * Plays the real Minigolf3D through the framework headless, with keys sent as a player sends them,
 * each test continuing from the state the previous one left. Waits watch the game's public static
 * fields and the private introState, read by reflection. play() presses FIRE through message
 * screens until the ball is in play, and restart() launches the MIDlet again inside the same
 * emulator, so the in-memory record store and static fields carry over, which the continue tests
 * rely on.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Minigolf3D as the framework runs it in MicroEmulator without a window, keys pressed as a player
 * presses them. The tests follow one another in name order on the same phone.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Minigolf3DTest extends EmulatorSetup {
    /**
     * Device key codes for the display; -5 reaches games as the FIRE action.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, SOFT = -6;
    static Minigolf3D game;

    @BeforeClass
    public static void start() throws Exception {
        startMidlet("Minigolf3D");
        game = (Minigolf3D) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Turns a reflection failure into an AssertionError, so callers inside lambdas need no checked
     * exception.
     */
    static int introState() {
        try {
            Field f = Minigolf3D.class.getDeclaredField("introState");
            f.setAccessible(true);
            return f.getInt(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the messages until the ball is in play. */
    static void play() throws Exception {
        // At most ten rounds: wait until play (3) or one of the message states 9 or 11, and press
        // FIRE only on a message.
        for (int i = 0; i < 10 && Minigolf3D.state != 3; i++) {
            waitFor(() -> Minigolf3D.state == 3 || Minigolf3D.state == 9 || Minigolf3D.state == 11);
            if (Minigolf3D.state != 3) {
                press(FIRE);
            }
        }
        // Also waits until sprite cache entry 48 is loaded, so the test goes on only once play has
        // its images.
        waitFor(() -> Minigolf3D.state == 3 && Minigolf3D.spriteCache != null && Minigolf3D.spriteCache[48] != null);
    }

    /**
     * Each intro stage has to be reached before FIRE skips it; three presses pass stages 0, 1 and
     * 2.
     */
    static void introToMenu() throws Exception {
        waitFor(() -> introState() == 0);
        press(FIRE);
        waitFor(() -> introState() == 1);
        press(FIRE);
        waitFor(() -> introState() == 2);
        press(FIRE);
        waitFor(() -> game.menu.visible && !game.intro);
    }

    @Test
    public void a_introStagesSkipToMainMenu() throws Exception {
        introToMenu();
        // No CONTINUE on the first run; d_ shows it first once a save exists.
        assertArrayEquals(new int[]{Menu.NEW_GAME, Menu.SOUND_ON, Menu.HIGH_SCORES, Menu.EXIT}, game.menu.items);
    }

    @Test
    public void b_practiceReachesPlayWithHud() throws Exception {
        choose(Menu.NEW_GAME);
        choose(Menu.PRACTICE);
        choose(42);
        play();
        // Practice gives mode 2, course 1, hole 1 and a single ball.
        assertEquals(2, Minigolf3D.gameMode);
        assertEquals(1, Minigolf3D.courseIndex);
        assertEquals(1, Minigolf3D.hole);
        assertEquals(1, Minigolf3D.ballOrder.length);
    }

    @Test
    public void c_menuCommandSavesAndResumeGoesOn() throws Exception {
        press(SOFT);
        waitFor(() -> game.menu.visible);
        assertEquals(Menu.IN_GAME, game.menu.screen);
        assertEquals(Menu.RESUME, game.menu.items[0]);
        // Opening the menu has already written the saveData record.
        assertNotNull(Minigolf3D.readRecord("saveData"));
        choose(Menu.RESUME);
        play();
    }

    @Test
    public void d_continueAfterRestartRestoresHoleAndHighScoresLast() throws Exception {
        press(SOFT);
        waitFor(() -> game.menu.visible);
        // The high score is stored and the hole and course are changed in memory only, so what the
        // restart shows comes from the records.
        game.highScores.submit(0, new int[]{777}, null);
        Minigolf3D.hole = 5;
        Minigolf3D.courseIndex = 3;
        restart();
        assertEquals(777, game.highScores.get(0)[0][0]);
        assertEquals(Menu.CONTINUE, game.menu.items[0]);
        choose(Menu.CONTINUE);
        play();
        // Continue takes hole 1 and course 1 from the save, not the 5 and 3 set above.
        assertEquals(1, Minigolf3D.hole);
        assertEquals(1, Minigolf3D.courseIndex);
        assertEquals(2, Minigolf3D.gameMode);
    }

    @Test
    public void da_continueWithoutEngineSaveKeepsModeAndPlayer() throws Exception {
        press(SOFT);
        waitFor(() -> game.menu.visible);
        // With the saveData3d record written as null and the mode cleared in memory, continue must
        // still bring back mode 2 and player 0.
        Minigolf3D.writeRecord("saveData3d", null);
        Minigolf3D.gameMode = 0;
        restart();
        choose(Menu.CONTINUE);
        play();
        assertEquals(2, Minigolf3D.gameMode);
        assertEquals(0, Minigolf3D.currentPlayer);
    }

    /** Starts the MIDlet again on the same phone, as a player does after quitting, up to the menu. */
    static void restart() throws Exception {
        // Reaches the emulator's single Common instance and its private startMidlet, the same call
        // a normal launch makes.
        Field f = Common.class.getDeclaredField("instance");
        f.setAccessible(true);
        Method m = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        m.setAccessible(true);
        // The state is a static field and survives the old instance, so it is reset before the
        // waits below read it.
        Minigolf3D.state = 0;
        m.invoke(f.get(null), Minigolf3D.class, MIDletBridge.getMIDletAccess());
        game = (Minigolf3D) MIDletBridge.getCurrentMIDlet();
        introToMenu();
    }

    @Test
    public void e_tournamentAndCheatCode() throws Exception {
        press(SOFT);
        choose(Menu.NEW_GAME);
        choose(Menu.TOURNAMENT);
        // One past ONE_PLAYER gives two balls in ballOrder.
        choose(Menu.ONE_PLAYER + 1);
        choose(42);
        // In state 7 a FIRE picks a ball; the wait for one pick to be counted and the flag to
        // clear keeps the second FIRE from landing on the same pick.
        waitFor(() -> Minigolf3D.state == 7);
        press(FIRE);
        waitFor(() -> game.ballsPicked == 1 && !game.ballPicked);
        press(FIRE);
        play();
        assertEquals(1, Minigolf3D.gameMode);
        assertEquals(2, Minigolf3D.ballOrder.length);
        // Each digit is sent as its character code; the sequence opens state 9 and sets
        // cheatEnabled.
        for (char c : "78632646".toCharArray()) {
            press(c);
        }
        waitFor(() -> Minigolf3D.state == 9 && game.cheatEnabled);
        play();
        // '*' leads to state 11; '#' then leads to state 5 with four strokes counted.
        press('*');
        waitFor(() -> Minigolf3D.state == 11);
        play();
        press('#');
        waitFor(() -> Minigolf3D.state == 5);
        assertEquals(4, Minigolf3D.strokes);
    }

    @Test
    public void f_soundFollowsSetting() throws Exception {
        press(SOFT);
        choose(Menu.SOUND_ON);
        // The first SOUND_ON choice sets slot 3 to 1, and after resuming no music is loaded.
        waitFor(() -> Settings.get(3) == 1);
        choose(Menu.RESUME);
        waitFor(() -> !game.menu.visible);
        assertNull(game.sound.music);
        press(SOFT);
        choose(Menu.SOUND_ON);
        // Choosing it again puts slot 3 back to 0, and then music is loaded.
        waitFor(() -> Settings.get(3) == 0 && game.sound.music != null);
    }
}
