/*
 * Runs a GameMIDlet subclass headless in MicroEmulator, where every callback the framework makes
 * appends a letter or key tag to a shared log, so tests check call order as a string or a regex.
 * The MIDlet starts once, and the tests run in name order, each going on from the screen the
 * previous one left: the main menu, play, the in-game menu, a hidden display, the high-score table
 * and finally exit. Menu choices are checked through the Settings slots they fill.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The framework's rules, run in MicroEmulator with a game that logs each call: intro stages, the
 * frame order, key and command routing, menu choices into Settings, high-score ranks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest extends EmulatorSetup {
    static final StringBuffer log = new StringBuffer();
    static Game game;

    public static class Game extends GameMIDlet implements GameCallbacks {
        int introCalls;
        boolean toMenu;
        final Command command = new Command("c", Command.BACK, 1);

        protected void onResume() { }
        protected void onPause() { }
        protected void onExit() { log.append('X'); }
        protected void loadImages() { log.append('L'); }
        protected void unloadImages() { log.append('U'); }
        /**
         * The counter makes the first three calls return true and the fourth return false (1, 2, 3
         * < 4, then 4 is not), which is why the intro log reads LIPIPIPIU: three update-paint
         * pairs, a last update, then unload.
         */
        protected boolean updateIntro(int frame, int time) { log.append('I'); return ++introCalls < 4; }
        protected void paintIntro(Graphics g) { log.append('P'); }
        protected void updateSound() { log.append('S'); }
        protected void onKeyRepeat(int keyCode, int action) { }
        protected void paintBackdrop(Graphics g) { }
        public void updateGame(int frame, int time) { log.append('u'); }
        public void paint(Graphics g, boolean forceRedraw) { log.append('p'); }
        public void onKeyPressed(int code, int action) { log.append("k" + code + "/" + action); }
        public void onKeyReleased(int code, int action) { log.append("r" + code); }
        /**
         * Any command but this game's own clears the flag, so only the soft-key command shown at
         * level start leads to the menu.
         */
        public void onCommand(Command cmd) { toMenu = cmd == command; }
        /**
         * Shows the command at each level start, which lets c_ and f_ reach the in-game menu with
         * the soft key -6.
         */
        public void startLevel() { log.append('!'); canvas.showCommand(command, null); }
        /**
         * Runs once a frame; the flag is cleared before the menu is shown, so one command opens
         * the menu once.
         */
        public void handleMenu() {
            log.append('h');
            if (toMenu) {
                toMenu = false;
                menu.show(Menu.IN_GAME);
            }
        }
        public String formatScore(int row, int column, int value) { return "" + value; }
        /**
         * Text ids offered as course choices; b_ picks 63 and c_ picks 42.
         */
        public int[][] getLevelMap() { return new int[][]{{42}, {62, 63}}; }
    }

    @BeforeClass
    public static void start() throws Exception {
        // A nested class is started by its binary name, with $.
        startMidlet("GameMIDletTest$Game");
        game = (Game) MIDletBridge.getCurrentMIDlet();
    }

    @Test
    public void a_introStagesThenMainMenu() throws Exception {
        waitFor(() -> game.menu.visible);
        assertTrue(log.toString().startsWith("LIPIPIPIU"));
        assertArrayEquals(new int[]{Menu.CONTINUE, Menu.NEW_GAME, Menu.SOUND_ON, Menu.HIGH_SCORES, Menu.EXIT},
                game.menu.items);
        choose(Menu.SOUND_ON);
        // Choosing SOUND_ON sets Settings slot 3 to 1, and updateSound is the last call logged
        // afterwards.
        assertEquals(1, Settings.get(3));
        assertTrue(log.toString().endsWith("S"));
    }

    @Test
    public void b_newGameChoicesIntoSettingsThenFrames() throws Exception {
        choose(Menu.NEW_GAME);
        choose(Menu.TOURNAMENT);
        // Item id two past ONE_PLAYER; slot 10 reads 3 afterwards, where c_'s practice leaves 1.
        choose(Menu.ONE_PLAYER + 2);
        choose(63);
        assertFalse(game.menu.visible);
        assertArrayEquals(new int[]{1, 3, 3, 1, 0},
                new int[]{Settings.get(9), Settings.get(12), Settings.get(10), Settings.get(11), Settings.get(7)});
        // Cleared so the regex below sees only the frames around this one key press.
        log.setLength(0);
        press(-5);
        // Whole frames before the key, the press arriving with action FIRE, at least one frame,
        // the release, at least one more frame: keys come in between frames, never inside one.
        assertTrue(log.toString(), log.toString().matches("(uhp)*k-5/" + Canvas.FIRE + "(uhp)+r-5(uhp)+"));
    }

    @Test
    public void c_softKeyCommandToMenu2ThenPracticeAndResume() throws Exception {
        // The soft key fires the game's command; the next frame's handleMenu opens the IN_GAME
        // screen.
        press(-6);
        waitFor(() -> game.menu.visible);
        assertEquals(Menu.IN_GAME, game.menu.screen);
        assertEquals(Menu.RESUME, game.menu.items[0]);
        choose(Menu.NEW_GAME);
        choose(Menu.PRACTICE);
        assertEquals(Menu.COURSE, game.menu.screen);
        choose(42);
        // After PRACTICE, slot 9 holds 2 where TOURNAMENT gave 1.
        assertArrayEquals(new int[]{2, 3, 1}, new int[]{Settings.get(9), Settings.get(12), Settings.get(10)});
        press(-6);
        choose(Menu.RESUME);
        // Choosing RESUME turns slot 7 from the 0 seen in b_ into 1 and hides the menu.
        assertEquals(1, Settings.get(7));
        assertFalse(game.menu.visible);
    }

    @Test
    public void d_hiddenDuringPlayCallsOnExit() throws Exception {
        // Showing another screen during play makes the framework call onExit; the canvas is shown
        // again so the later tests still reach it.
        Display.getDisplay(game).setCurrent(new Form("call"));
        waitFor(() -> log.indexOf("X") >= 0);
        Display.getDisplay(game).setCurrent(game.canvas);
    }

    @Test
    public void e_highScoreRanks() {
        // Traced on table 1: 50 is 1st, 70 goes above it, 60 lands 2nd, a second 60 ranks 3rd
        // below the equal one, 10 is 5th, 5 is 6th, another 10 ranks 6th below its equal, and 65
        // is 2nd; ranks past five are still returned.
        int[] ranks = {1, 1, 2, 3, 5, 6, 6, 2};
        int[] values = {50, 70, 60, 60, 10, 5, 10, 65};
        for (int i = 0; i < ranks.length; i++) {
            assertEquals(ranks[i], game.highScores.submit(1, new int[]{values[i]}, null));
        }
        int[][] table = game.highScores.get(1);
        int[] kept = new int[table.length];
        for (int i = 0; i < kept.length; i++) {
            kept[i] = table[i][0];
        }
        // Only five rows remain, so 65 pushes out the 10 that was fifth.
        assertArrayEquals(new int[]{70, 65, 60, 60, 50}, kept);
        // Table 0 got no submissions in this run, so it is empty.
        assertEquals(0, game.highScores.get(0).length);
    }

    @Test
    public void f_exitEndsMidlet() throws Exception {
        press(-6);
        choose(Menu.EXIT);
        // EXIT ends the MIDlet, so the current MIDlet no longer is this instance.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
