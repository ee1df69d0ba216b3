/*
 * Each menu screen is kept as the shared fields screen, items and selected. open rebuilds items
 * for a screen and resets the selection. keyPressed moves the selection or calls choose, which
 * writes Settings slots and then either opens the next screen or calls play. play hides the menu
 * and starts the level through the callbacks. paint reads the same fields to draw a title, any
 * score rows and the items as one column centred on the screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Menus drawn on the canvas over the game's backdrop: UP and DOWN move, FIRE chooses. Items are
 * Resources text ids. Menu 1 is the main menu, menu 2 the in-game menu (Resume, then the main
 * menu's items); New game leads through the mode, players (tournament only) and course choices
 * into Settings before the level starts.
 */
final class Menu {
    static final int MAIN = 1;
    static final int IN_GAME = 2;
    static final int MODE = 3;
    static final int PLAYERS = 4;
    static final int COURSE = 5;
    static final int SCORES = 6;

    static final int CONTINUE = 100;
    static final int NEW_GAME = 101;
    static final int SOUND_ON = 102;
    static final int SOUND_OFF = 103;
    static final int HIGH_SCORES = 104;
    static final int EXIT = 105;
    static final int RESUME = 106;
    static final int TOURNAMENT = 107;
    static final int PRACTICE = 108;
    static final int ONE_PLAYER = 109;
    static final int SCORES_TITLE = 113;
    static final int MODE_TITLE = 114;
    static final int PLAYERS_TITLE = 115;
    static final int COURSE_TITLE = 116;
    static final int BACK = 117;

    static final Font FONT = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private final GameMIDlet midlet;
    /**
     * The loop reads this each frame to decide between the menu and the game; show sets it and
     * play clears it.
     */
    volatile boolean visible;
    int screen;
    /**
     * Text ids of the items on show; the sound item is always SOUND_ON and labelled by the
     * setting.
     */
    int[] items;
    int selected;
    /**
     * Screen that the high-score table goes back to, and the table read when it opened.
     */
    private int returnScreen;
    private int[][] scores = new int[0][];

    Menu(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    final void show(int menu) {
        open(menu);
        visible = true;
    }

    /**
     * Does not touch visible, so moving between screens keeps the menu on show.
     */
    private void open(int menu) {
        screen = menu;
        selected = 0;
        if (menu == MODE) {
            items = new int[]{TOURNAMENT, PRACTICE};
        } else if (menu == PLAYERS) {
            // Text ids 109 to 112; choose stores the index plus one in slot 12, giving 1 to 4
            // players.
            items = new int[]{ONE_PLAYER, ONE_PLAYER + 1, ONE_PLAYER + 2, ONE_PLAYER + 3};
        } else if (menu == COURSE) {
            // The level map's entries, flattened row by row, become the course items and are drawn
            // as text ids.
            int[][] map = midlet.callbacks.getLevelMap();
            int count = 0;
            for (int r = 0; r < map.length; r++) {
                count += map[r].length;
            }
            items = new int[count];
            count = 0;
            for (int r = 0; r < map.length; r++) {
                for (int c = 0; c < map[r].length; c++) {
                    items[count++] = map[r][c];
                }
            }
        } else if (menu == SCORES) {
            // Only table 0 is read.
            scores = midlet.highScores.get(0);
            items = new int[]{BACK};
        } else {
            // items[0] is written as RESUME first, but on the main menu (first 0) the next entry
            // overwrites it. In-game with a saved game gives RESUME, CONTINUE, NEW_GAME, SOUND_ON,
            // HIGH_SCORES, EXIT; main without one gives just the last four.
            int first = menu == IN_GAME ? 1 : 0;
            int cont = Settings.get(6) == 0 ? 1 : 0;
            items = new int[first + cont + 4];
            items[0] = RESUME;
            if (cont == 1) {
                items[first] = CONTINUE;
            }
            items[first + cont] = NEW_GAME;
            items[first + cont + 1] = SOUND_ON;
            items[first + cont + 2] = HIGH_SCORES;
            items[first + cont + 3] = EXIT;
        }
    }

    final void keyPressed(int action) {
        if (action == Canvas.UP) {
            // Adding length minus one before the modulo keeps the result non-negative, so with 4
            // items 0 goes to 3.
            selected = (selected + items.length - 1) % items.length;
        } else if (action == Canvas.DOWN) {
            selected = (selected + 1) % items.length;
        } else if (action == Canvas.FIRE) {
            choose();
        }
    }

    private void choose() {
        int item = items[selected];
        if (screen == MODE) {
            // Slot 9 becomes 1 for tournament or 2 for practice; practice skips the player count,
            // leaving slot 12 as it was.
            Settings.set(9, selected + 1);
            open(selected == 0 ? PLAYERS : COURSE);
        } else if (screen == PLAYERS) {
            Settings.set(12, selected + 1);
            open(COURSE);
        } else if (screen == COURSE) {
            // Course index plus one, the first hole, and slot 7 at 0 so startLevel begins a new
            // game.
            Settings.set(10, selected + 1);
            Settings.set(11, 1);
            Settings.set(7, 0);
            play();
        } else if (screen == SCORES) {
            // Reopening rebuilds that screen's items, so the selection returns to the first item.
            open(returnScreen);
        } else if (item == CONTINUE || item == RESUME) {
            Settings.set(7, 1);
            play();
        } else if (item == NEW_GAME) {
            open(MODE);
        } else if (item == SOUND_ON) {
            // The items stay the same; paint relabels the sound item from slot 3.
            Settings.set(3, Settings.get(3) == 0 ? 1 : 0);
            midlet.updateSound();
        } else if (item == HIGH_SCORES) {
            // Records MAIN or IN_GAME so BACK returns to the menu the table was opened from.
            returnScreen = screen;
            open(SCORES);
        } else if (item == EXIT) {
            midlet.exit();
        }
    }

    private void play() {
        // Cleared before startLevel, so the next frame updates the game instead of the menu.
        visible = false;
        midlet.callbacks.startLevel();
    }

    final void paint(Graphics g) {
        midlet.paintBackdrop(g);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        g.setFont(FONT);
        // Each row has 3 pixels above the text, which is why every drawString uses y + 3.
        int lineHeight = FONT.getHeight() + 6;
        int centerX = GameMIDlet.screenWidth / 2;
        int[][] rows = screen == SCORES ? scores : new int[0][];
        int title = screen == MODE ? MODE_TITLE : screen == PLAYERS ? PLAYERS_TITLE
                : screen == COURSE ? COURSE_TITLE : screen == SCORES ? SCORES_TITLE : 0;
        int lines = items.length + rows.length + (title != 0 ? 1 : 0);
        // With a title, 5 score rows and BACK, 7 lines of 20 pixels on a 320-pixel screen start at
        // y = 90.
        int y = (GameMIDlet.screenHeight - lines * lineHeight) / 2;
        if (title != 0) {
            g.setColor(0x264C46);
            g.drawString(Resources.getText(title), centerX, y + 3, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
        g.setColor(0xFFFFFF);
        for (int i = 0; i < rows.length; i++) {
            // Only each entry's first value is shown, with its 1-based rank.
            g.drawString((i + 1) + ". " + midlet.callbacks.formatScore(i, 0, rows[i][0]), centerX,
                    y + 3, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
        for (int i = 0; i < items.length; i++) {
            int label = items[i] == SOUND_ON && Settings.get(3) != 0 ? SOUND_OFF : items[i];
            if (i == selected) {
                g.setColor(0xFFFFFF);
                // The selected row gets a white bar inset 10 pixels from each side, with its text
                // drawn in dark green.
                g.fillRoundRect(10, y, GameMIDlet.screenWidth - 20, lineHeight, 8, 8);
                g.setColor(0x00452A);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.drawString(Resources.getText(label), centerX, y + 3, Graphics.TOP | Graphics.HCENTER);
            y += lineHeight;
        }
    }
}
