/*
 * Runs a minigolf game on a MIDP canvas. It shows timed intro splash screens, lets players pick
 * balls, plays each hole through core.GameEngine, shows per-hole messages, a scorecard and
 * standings, and saves or restores a game in two record stores. The int field state decides both
 * what updateGame does each frame and what paint draws, and most transitions set state and then
 * call releaseImages and resetKeys, so the next screen reloads sprites and sees no stale key
 * flags. Key callbacks only set boolean flags that updateGame consumes, except that raw presses
 * also go to the engine while state is 3. Scores live in a shared 10x10 table in which row 0 holds
 * totals and rows 1-9 the holes; column 0 is the row number, column 1 par, columns 2-5 strokes per
 * ball and 6-9 points per ball. Static helpers draw an isometric course from tileMap, objects and
 * walls into an offscreen image, loading sprites lazily through getSprite.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Much of the game state is static, so the static drawing helpers lower down can read it without
 * an instance.
 */
public class Minigolf3D extends GameMIDlet implements GameCallbacks {

    /**
     * Set by the cheat key to end the current hole on the next update; state 10 clears it before a
     * hole starts.
     */
    private boolean forceHoleEnd;
    /**
     * Every text draw and the line-height constants below use this font, so ROW_HEIGHT and
     * LINE_HEIGHT both equal its height.
     */
    static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);
    /**
     * This and the following layout values are filled by layoutScreen from the screen size, and
     * they stay zero until the constructor calls it.
     */
    static int selectCenterX;
    static int selectCenterY;
    static int selectTextBottom;
    static int selectNameY;
    static int boxWidth;
    static int boxHeight;
    /**
     * Inner padding subtracted twice from the message box height in layoutScreen.
     */
    static int boxPadding = 5;
    static int messageWidth;
    static int messageHeight;
    static int messageY;
    static int panelWidth;
    static int panelHeight;
    static int panelCenterX;
    static int bubbleWidth;
    static int bubbleHeight;
    static int bubbleX;
    static int bubbleY;
    static int bubbleTextWidth;
    static int bubbleTextHeight;
    static int bubbleTextX;
    static int bubbleTextY;
    static int scoreAreaHeight;
    /**
     * Height of one scorecard row; computeScores divides scoreAreaHeight by it to get rows per
     * page.
     */
    static final int ROW_HEIGHT = font.getHeight();
    static int columnWidth;
    /**
     * Rows of the scorecard shown per page, set by computeScores and capped at 10 because the
     * table has nine holes plus a total row.
     */
    private int rowsPerPage;
    /**
     * Shared by the scorecard (state 6) and the standings (state 15); computeScores and
     * initStandingsLayout each recompute it before their screen uses it.
     */
    private int pageCount;
    static int scoreArrowX;
    static int scoreArrowY;
    /**
     * One-line pages made by loadTitleLines; paintBoardTitle shows one page and moves to the next
     * every 3000 ms.
     */
    private String[][] titleLines;
    static final int LINE_HEIGHT = font.getHeight();
    /**
     * Vertical gap of a quarter line height, used above and below the title line.
     */
    static final int LINE_GAP = LINE_HEIGHT / 4;
    static int titleX;
    static final int TITLE_Y = LINE_GAP;
    /**
     * While true, the result screen (state 14) draws the current player's ball under the title.
     */
    boolean showPlayerBall = true;
    /**
     * While false, paintBoardTitle draws no leader ball on the standings screen.
     */
    boolean showLeaderBall = false;
    static int titleBallX;
    /**
     * Vertical centre of the ball under the title: two gaps, one text line, 8 pixels and the
     * 25-pixel radius of the 50-pixel ball sprite.
     */
    static final int TITLE_BALL_Y = LINE_GAP * 2 + LINE_HEIGHT + 8 + 25;
    /**
     * Top of the hole result text box, placed below the title line, its gaps, the 50-pixel ball
     * and a further 18 pixels.
     */
    static final int RESULT_Y = LINE_HEIGHT + LINE_GAP * 2 + 50 + 16 + 2;
    static int resultHeight;
    static int resultWidth;
    static int standingsHeight;
    static int standingsArrowX;
    /**
     * Top of the standings area directly under the title line; the page-up arrow is drawn here.
     */
    static final int STANDINGS_TOP = LINE_HEIGHT + LINE_GAP * 2;
    static int standingsArrowY;
    static int standingsColumnWidth;
    /**
     * First ball row of the standings, leaving 12 pixels for the arrow and a 6-pixel gap.
     */
    static final int STANDINGS_ROWS_Y = STANDINGS_TOP + 12 + 6;
    // graphical items
    private int ballSpacing;
    /**
     * Square size of each standings ball icon, taken from the width of sprite 30 in
     * initStandingsLayout.
     */
    private int ballIconSize;
    /**
     * Ball rows that fit on one standings page; initStandingsLayout derives pageCount from it for
     * the four balls.
     */
    private int ballsPerPage;
    static int textBallX;
    static int textBallY;
    /**
     * Ball type drawn on the final text screen, passed in by loadText.
     */
    private int textBall;
    /**
     * True when the final point totals produced a tie; paintText then leaves out the winner's
     * ball.
     */
    private boolean tied = false;
    /**
     * images for the textual display
     */
    private Image[] letterImages;
    /**
     * Returned unchanged by getLevelMap; it is a single one-cell row.
     */
    static final int[][] DEFAULT_LEVEL_MAP = {
        {42}
    };
    // text
    private String[] textLines;
    // intro animation
    private int introState = -1;
    /**
     * Time at which the current intro stage ends; updateIntro pushes it forward at each stage
     * change.
     */
    private int introDeadline = -1;
    /**
     * Set by any key press during the intro and cleared by updateIntro once it has ended the
     * current stage early.
     */
    private boolean skipIntro;
    /**
     * The three splash images exist only between loadImages and unloadImages, and paintIntro skips
     * any that is null.
     */
    private Image splashFirst;
    private Image splashSecond;
    private Image splashTitle;

    /**
     * handleMenu acts on this value once and then resets it to 0.
     */
    private int pendingAction = 0; // 0=none, 1=leave to menu, 2=save and menu
    /**
     * Both commands and the menu background are created once, the first time startLevel runs.
     */
    private Command menuCommand;
    private Command confirmCommand;
    private Image menuBackground;
    private boolean soundOn = true;
    /**
     * Raw bytes of the basic save record as laid out by saveGame, or null when the store is
     * missing; restoreGame consumes and clears it.
     */
    byte[] saveData;
    /**
     * Engine state from game.saveState; when present, restoreGame hands it to game.restoreState
     * instead of starting the hole fresh.
     */
    byte[] saveData3d;
    String saveStoreName = "saveData";
    String saveStoreName3d = "saveData3d";
    /**
     * saveGame writes only when this flag is set and clears it first, so each request leads to at
     * most one write.
     */
    private boolean saveRequested = false;

    /**
     * Mode 1 has ball selection and a points table for four balls with computer-played extras;
     * mode 2 plays one random ball and totals strokes only. startLevel reads it from Settings slot
     * 9.
     */
    static int gameMode; // game mode
    /**
     * One-based course number; loadCourse receives courseIndex - 1, and the hole texts are indexed
     * nine per course from it.
     */
    static int courseIndex;
    /**
     * Scoreboard column of the current points leader, recomputed on every standings frame;
     * getBallType turns it into a ball type.
     */
    private int leaderBall;
    private int leaderScore;
    /**
     * Set when the final screen is finished; updateGame then clears the saves and returns to the
     * menu.
     */
    private boolean finalScreenDone = false;
    /**
     * True while the final screen's high-score text box is open, so select scrolls that box
     * instead of submitting again.
     */
    private boolean highScoreShown = false;
    /**
     * State entered once state 17 has rendered the course images.
     */
    private int nextState;
    // ball selection stuff
    boolean ballPicked = false;
    int selectedBall = 0;
    String ballName;
    /**
     * Number of players who have chosen a ball; selection ends when it reaches ballOrder.length.
     */
    int ballsPicked = 0;
    /**
     * minBall and maxBall are the lowest and highest ball types not yet taken, which bound left
     * and right stepping.
     */
    int minBall;
    int maxBall; // range for ball selection is minBall-maxBall
    /**
     * One flag per ball type 0-3, set to 1 once a player has picked that ball.
     */
    int[] ballTaken;
    /**
     * Outline colour used by paintBall; it changes to mark a freshly picked ball and again for the
     * final text screen.
     */
    int drawColor = 26175;
    /**
     * Shared page index for the scorecard, the standings and the cycling ball description; each
     * screen resets it before use.
     */
    static int page; // page showing

    /**
     * One or two description lines above the ball, chosen in state 12 from the space above
     * selectTextBottom.
     */
    private int descriptionLines;
    /**
     * Ball-selection prompt split by TextBox.paginate into pages of descriptionLines lines each.
     */
    String[][] descriptionPages;
    /**
     * Ball type passed to paintPanel for the message panel, so sprite 56 + panelBall is drawn;
     * showMessage sets it from the current ball and one random bit.
     */
    private int panelBall;
    /**
     * While positive, paint draws only a loading screen and then resets it to 0; values up to 100
     * also draw a bar filled to that percentage, larger values just the plain fill.
     */
    static int loadProgress;
    int lastTime;

    // scoreboard
    static final short[] HOLE_POINTS = {500, 300, 200, 150, 120, 100, 80, 30, 20, 10, 5};
    /**
     * True while any standings row is still counting its hole points up; down or select then skips
     * the count instead of paging.
     */
    static boolean pointsCounting;
    /**
     * Indexed [row][column]: row 0 totals, rows 1-9 holes; column 0 row number, 1 par, 2-5 strokes
     * per ball, 6-9 points per ball.
     */
    static int[][] scores;
    /**
     * Direction and select flags are set by onKeyPressed, consumed by updateGame and cleared by
     * resetKeys.
     */
    private boolean keyUp;
    private boolean keyDown;
    private boolean keyLeft;
    private boolean keyRight;
    /**
     * Set when fire starts a power charge during play and cleared on release or by resetKeys;
     * paintHud draws the power bar only while it is set.
     */
    private static boolean powerCharging;
    /**
     * Set by fire, and by the confirm command in states 7 and 16; releasing the key does not clear
     * it, only resetKeys does.
     */
    private boolean selectPressed;
    /**
     * Holds the low four bits of the last eight key codes, shifted in one nibble per press.
     */
    int cheatCode; // cheat code
    boolean cheatEnabled;

    /**
     * Time of the last updateGame call; paint and the object animations read it instead of a
     * clock.
     */
    private static int frameTime;
    private static core.GameEngine game;
    /**
     * Its time is passed to game.update together with the frame time.
     */
    private timing.TimeStep timer;

    /**
     * Time a screen, count-up or power charge began; during play 0 means no charge has started
     * yet, which onKeyPressed checks.
     */
    static int stateStartTime;
    static boolean flagRaised;
    static int strokes;
    static int par;
    /**
     * Clock-seeded generator advanced with the same multiply-add step used throughout this class;
     * callers take their bits from above bit 10.
     */
    static int randomSeed = (int) System.currentTimeMillis();
    static int currentPlayer;
    /**
     * Its length is the number of human players; entries are ball types 0-3.
     */
    static byte[] ballOrder; // ball of each player
    /**
     * Each entry holds an object type in byte 0 and its map cell x, y in bytes 1 and 2.
     */
    static byte[][] objects;
    /**
     * Each entry holds the two end cells of a wall line as x, y pairs in bytes 1-2 and 3-4.
     */
    static byte[][] walls;
    /**
     * A 1x1 grid holding one offscreen image of bufferWidth by bufferHeight pixels, filled by
     * renderWorld.
     */
    static Image[][] worldImages;
    static int viewX; // x,y offset for drawing course
    static int viewY;
    /**
     * Each cell packs a tile index in bits 8-15 and a height in bits 0-7; index 0 is drawn as a
     * noise-coloured ground patch and 255 is not drawn.
     */
    static short[][] tileMap;
    /**
     * Map size in cells; drawing code only touches cells inside these bounds, and the terrain and
     * walls skip the outer cells.
     */
    static int mapWidth = 48;
    static int mapHeight = 48;
    /**
     * Size of the offscreen course image that renderWorld creates and the draw helpers fill.
     */
    static int bufferWidth;
    static int bufferHeight;
    static int savedBallHeight;
    static int powerPercent; // power as percent of max
    static int savedBallX;
    static int savedBallY;
    static int hole;
    /**
     * When nonzero, fire does not start a power charge, and saveGame stores one stroke fewer.
     */
    static int ballInMotion;
    /**
     * Pixel origin of the image being drawn; the drawing helpers subtract it from every screen
     * position.
     */
    static int[] renderOffset = new int[3];
    /**
     * Coarse clock that updateGame advances in steps of more than 400 ms; computeScores seeds the
     * computer players from it.
     */
    static int lastTick;
    /**
     * Maps a sprite id, used as the index, to the resource number passed to Resources.loadData;
     * getSprite indexes it directly, so every id must be below its length.
     */
    static final int[] SPRITE_RESOURCES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0,
        0, 0, -2147483643, -2147483642, -2147483641, -2147483640, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -2147483639,
        -2147483638, -2147483637, -2147483636, -2147483635, -2147483634, -2147483633, -2147483632, 0, 0, 0, 0, 0, 0,
        1, 2, 3, 4, 17, 0, 0, 0, 0, 0, 0, 0, 0, 24, 0, 0, 0, 0, 0};
    /**
     * Sprites decoded so far, one slot per id; setting the array to null drops them all, and
     * getSprite then rebuilds it on demand.
     */
    static Image[] spriteCache;

    /**
     * Current screen or phase; updateGame and paint both switch on it.
     */
    static int state;
    /**
     * 1024 entries per full turn with values from -1023 to 1023, built by initTables.
     */
    static short[] sineTable; // sine table
    static int noiseSeed = 1;
    /**
     * Set by the cheat key; while true, no over-ten-strokes text is shown and saveGame writes
     * nothing on hole 9.
     */
    static boolean cheatHoleEnded;
    /**
     * Entry i is the integer square root of i*256, that is 16 times the root of i; for example
     * entry 4 is 32.
     */
    static short[] sqrtTable; // square roots

    /**
     * Stops everything first, then loops one track on even nonzero holes and the other on hole 0
     * and odd holes.
     */
    private void playCourseMusic() {
        sound.stopAll();
        int track = (hole != 0 && hole % 2 == 0) ? 126 : 125;
        sound.playMusic(track, -1);
    }

    private void playMenuMusic() {
        sound.playMusic(124, -1);
    }

    /**
     * Returns the value as plain decimal text; row and column are ignored.
     */
    public final String formatScore(int row, int column, int value) {
        return "" + value;
    }

    /**
     * Drops all cached sprites and letter images; anything drawn afterwards is loaded again
     * through getSprite.
     */
    final void releaseImages() {
        spriteCache = null;
        letterImages = null;
        Resources.release();
    }

    /**
     * Derives all screen-relative positions from the screen size. On a 176x208 screen, for
     * example, the selection centre is (88,104), boxWidth 136, boxHeight 168, messageHeight
     * 168-50-10 = 108 and columnWidth 29.
     */
    private void layoutScreen() {
        selectCenterX = GameMIDlet.screenWidth / 2;
        selectCenterY = GameMIDlet.screenHeight / 2;
        // The description text ends 41 pixels above centre (25-pixel ball radius plus 16), and the
        // ball name starts the same distance below it.
        selectTextBottom = selectCenterY - 25 - 16;
        selectNameY = selectCenterY + 25 + 16;
        boxWidth = GameMIDlet.screenWidth - 20 * 2;
        boxHeight = GameMIDlet.screenHeight - 20 * 2;
        messageWidth = boxWidth - 1;
        messageHeight = boxHeight - 50 - boxPadding * 2;
        // Bottom-aligns the message area inside the outer box; on a 208-pixel screen it gives 20 +
        // 168 - 108 - 1 = 79.
        messageY = 20 + boxHeight - messageHeight - 1;
        panelWidth = GameMIDlet.screenWidth - 30;
        panelHeight = GameMIDlet.screenHeight - 30;
        panelCenterX = GameMIDlet.screenWidth / 2;
        bubbleWidth = panelWidth - 10;
        // The bubble leaves room above it for the 50-pixel ball, its 10-pixel offset, a 5-pixel
        // bottom margin and the 16-pixel pointer.
        bubbleHeight = panelHeight - 50 - 10 - 5 - 16;
        bubbleX = 20;
        // Places the bubble's bottom edge 5 pixels above the bottom of the panel, which starts at
        // y 15.
        bubbleY = 15 + panelHeight - 5 - bubbleHeight;
        bubbleTextWidth = bubbleWidth;
        bubbleTextHeight = bubbleHeight;
        bubbleTextX = bubbleX;
        bubbleTextY = bubbleY;
        // Screen height less the 54-pixel header (page-up arrow at 36, 12 high, then 6) and an
        // 18-pixel strip for the down arrow; scoreArrowY then lands at 54 + scoreAreaHeight + 6.
        scoreAreaHeight = GameMIDlet.screenHeight - 36 - 6 - 6 - 12 - 12;
        // Six equal columns: row number, par and four balls.
        columnWidth = GameMIDlet.screenWidth / 6;
        scoreArrowX = GameMIDlet.screenWidth / 2;
        scoreArrowY = 54 + scoreAreaHeight + 6;
        titleX = GameMIDlet.screenWidth / 2;
        titleBallX = GameMIDlet.screenWidth / 2;
        resultHeight = GameMIDlet.screenHeight - RESULT_Y - 4;
        resultWidth = GameMIDlet.screenWidth;
        // Space for the standings rows below the title, the top arrow and their gaps, and above
        // the bottom arrow strip.
        standingsHeight = GameMIDlet.screenHeight - STANDINGS_TOP - 6 - 6 - 12 - 12;
        standingsArrowX = GameMIDlet.screenWidth / 2;
        standingsArrowY = STANDINGS_ROWS_Y + standingsHeight + 6;
        // Three standings columns: ball icon, pending points and shown total.
        standingsColumnWidth = GameMIDlet.screenWidth / 3;
        textBallX = GameMIDlet.screenWidth / 2;
        textBallY = GameMIDlet.screenHeight * 3 / 4;
    }

    /**
     * Prepares the final text screen: resets the flags that state 16 uses to decide between the
     * high-score box and leaving, records the ball to draw, and wraps the text into textLines at
     * half the screen width.
     */
    private void loadText(String text, int ball) {
        finalScreenDone = false;
        highScoreShown = false;
        drawColor = 8060872;
        textBall = ball;
        // Each character gets its own image with four layers drawn from offset (3,3) down to
        // (0,0), so the last colour ends on top.
        char[] chars = text.toCharArray();
        letterImages = new Image[chars.length];
        for (int j = 0; j < chars.length; j++) {
            String letter = String.valueOf(chars[j]);
            // The image is two pixels wider than the glyph to make room for the offset layers.
            letterImages[j] = Image.createImage(font.charWidth(chars[j]) + 2,
                    font.getHeight());
            Graphics g = letterImages[j].getGraphics();
            g.setColor(52350);
            g.fillRect(0, 0, letterImages[j].getWidth(), letterImages[j].getHeight());
            g.setColor(16532505);
            g.drawString(letter, 3, 3, Graphics.LEFT | Graphics.TOP);
            g.setColor(16543769);
            g.drawString(letter, 2, 2, Graphics.LEFT | Graphics.TOP);
            g.setColor(16563973);
            g.drawString(letter, 1, 1, Graphics.LEFT | Graphics.TOP);
            g.setColor(14875653);
            g.drawString(letter, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // Rebuilds the square-root and sine tables.
        initTables();
        textLines = TextBox.wrap(text.trim(), GameMIDlet.screenWidth / 2, font);
    }

    /**
     * Draws the wrapped lines centred, starting 20 pixels down with 5 pixels between lines, then
     * the chosen ball unless the result was a tie.
     */
    private void paintText(Graphics g) {
        paintBackground(g);
        g.setColor(14875653);
        int y = 20;
        for (int line = 0; line < textLines.length; line++) {
            // Centres the line horizontally and shifts it 2 pixels left.
            int x = (GameMIDlet.screenWidth - font.stringWidth(textLines[line])) / 2 - 2;
            g.drawString(textLines[line], x, y, Graphics.LEFT | Graphics.TOP);
            y += LINE_HEIGHT + 5;
        }
        if (!tied) {
            paintBall(g, textBallX, textBallY, textBall, 2);
        }
    }

    /**
     * initTables builds sqrtTable and sineTable before anything can draw with them; the engine
     * then gets a key mapper, a full-screen pixel image and the screen size, and layoutScreen
     * fixes all screen positions.
     */
    public Minigolf3D() {
        initTables();
        core.GameConfig.setImageFactory(new j2me.ImageFactory());
        // Set platform-specific implementations
        core.GameConfig.setTextureLoader(new j2me.ImageProvider());
        core.GameConfig.setResourceReader(new j2me.MidpResourceLoader());
        core.GameConfig.setYOffset(6f);

        game = new core.GameEngine(new j2me.CanvasKeyMapper(canvas),
                new j2me.PixelImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight), 0,
                GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        timer = new timing.TimeStep(60);

        // Must run after the screen size is known, since every layout field depends on
        // GameMIDlet.screenWidth and screenHeight.
        layoutScreen();
    }

    /**
     * Reloads both save records, then sets Settings slot 6 to 1 when no basic save exists and to 0
     * when one does.
     */
    protected final void onResume() {
        loadSaves();
        if (saveData == null) {
            Settings.set(6, 1);
        } else {
            Settings.set(6, 0);
        }
    }

    protected final void onPause() {
        TextBox.scroll(0);
    }

    /**
     * Only requests save-and-menu through pendingAction; handleMenu performs it later, while sound
     * stops at once.
     */
    protected final void onExit() {
        pendingAction = 2;
        sound.stopAll();
    }

    /**
     * Either field ends up null when its store is missing or cannot be read.
     */
    protected final void loadSaves() {
        saveData = readRecord(saveStoreName);
        saveData3d = readRecord(saveStoreName3d);
    }

    /**
     * Record layout: byte 0 course, 1 hole, 2 par, 3 strokes, 4-6, 7-9 and 10-12 the low 24 bits
     * of ball x, y and height, 13 player, 14 mode, 15 player count, 20 onward the ball order, and
     * from byte 30 the score table.
     */
    protected final void saveGame() {
        if (!saveRequested) {
            return;
        }
        // Cleared before the early returns, so a cheat game or a bonus hole still uses up the
        // request without writing.
        saveRequested = false;
        // Images are released even when nothing is written.
        releaseImages();
        if (cheatEnabled) {
            return;
        }
        if (hole == 9 && cheatHoleEnded) {
            return;
        }
        byte[] data = new byte[300];
        data[0] = (byte) courseIndex;
        data[1] = (byte) hole;
        data[2] = (byte) par;
        // A ball still moving already has its stroke counted, so that stroke is left out of the
        // save.
        if (ballInMotion == 0) {
            data[3] = (byte) strokes;
        } else {
            data[3] = (byte) (strokes - 1);
        }
        // Each value is split into three bytes, low byte first, keeping only its low 24 bits.
        data[4] = (byte) savedBallX;
        data[5] = (byte) (savedBallX >> 8);
        data[6] = (byte) (savedBallX >> 16);
        data[7] = (byte) savedBallY;
        data[8] = (byte) (savedBallY >> 8);
        data[9] = (byte) (savedBallY >> 16);
        data[10] = (byte) savedBallHeight;
        data[11] = (byte) (savedBallHeight >> 8);
        data[12] = (byte) (savedBallHeight >> 16);
        data[13] = (byte) currentPlayer;
        data[14] = (byte) gameMode;
        if (ballOrder != null) {
            data[15] = (byte) ballOrder.length;
            // Up to ten ball entries fit, in bytes 20-29, before the score table starts at byte
            // 30.
            for (int i = 0; i < ballOrder.length; i++) {
                data[20 + i] = ballOrder[i];
            }
        }
        if (scores != null) {
            for (int r = 0; r < 10; r++) {
                for (int c = 0; c < 10; c++) {
                    // Each score takes two bytes, low first, at 30 + 2(row*10 + column); row 0
                    // column 6, for instance, lands in bytes 42-43, and values above 65535 lose
                    // their high bits.
                    data[30 + ((r * 10 + c) * 2)] = (byte) scores[r][c];
                    data[31 + ((r * 10 + c) * 2)] = (byte) (scores[r][c] >> 8);
                }
            }
        }

        // The basic record and the engine state go to separate stores; restoreGame reads both
        // back.
        writeRecord(saveStoreName, data);
        writeRecord(saveStoreName3d, game.saveState());
    }

    /**
     * Returns record 1 of the named store, or null when the store does not exist or any step
     * throws; the store is opened without being created.
     */
    public static final byte[] readRecord(String s) {
        byte[] buf = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(s, false);
            buf = rs.getRecord(1);
        } catch (Exception ex) {
        }
        try {
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
        return buf;
    }

    /**
     * Replaces the store completely: deletes it, ignoring a missing store, then, unless buf is
     * null, recreates it with buf as its only record, which becomes record 1 as readRecord
     * expects. Passing null therefore just deletes the store.
     */
    public static final void writeRecord(String s, byte[] buf) {
        try {
            RecordStore.deleteRecordStore(s);
        } catch (Exception e) {
        }
        if (buf == null) {
            return;
        }
        try {
            RecordStore rs = RecordStore.openRecordStore(s, true);
            rs.addRecord(buf, 0, buf.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the three splash images that paintIntro draws.
     */
    protected final void loadImages() {
        splashFirst = Resources.loadImage(19);
        splashSecond = Resources.loadImage(20);
        splashTitle = Resources.loadImage(22);
    }

    protected final void unloadImages() {
        splashFirst = null;
        splashSecond = null;
        splashTitle = null;
    }

    /**
     * Three timed stages: stages 0 and 1 last 2000 ms each, and stage 2 lasts 5000 ms and starts
     * the title music when Settings slot 3 is 0. A key press ends the current stage early. Returns
     * true while the intro runs and false on the call that ends stage 2.
     */
    protected final boolean updateIntro(int frame, int currentTime) {
        boolean introRunning = true;
        // -1 means the intro has not started; the first call opens stage 0 with a 2000 ms
        // deadline.
        if (introState == -1) {
            introDeadline = currentTime + 2000;
            introState = 0;
        }

        // All three checks run in one call, but each transition moves the deadline forward and
        // clears skipIntro, so a single call advances at most one stage.
        if ((introState == 0) && ((introDeadline < currentTime) || skipIntro)) {
            introDeadline = currentTime + 2000;
            introState = 1;
            skipIntro = false;
        }

        if ((introState == 1) && ((introDeadline < currentTime) || skipIntro)) {
            introDeadline = currentTime + 5000;
            introState = 2;
            skipIntro = false;
            if (Settings.get(3) == 0) {
                sound.playMusic(123, -1);
            }
        }

        // Resetting to -1 also lets onKeyPressed treat later keys as game input instead of skip
        // requests.
        if ((introState == 2) && ((introDeadline < currentTime) || skipIntro)) {
            introState = -1;
            introRunning = false;
            skipIntro = false;
        }

        return introRunning;
    }

    /**
     * Stages 0 and 1 centre their image on white; stage 2 fills black and draws the title image at
     * the left edge.
     */
    protected final void paintIntro(Graphics g) {
        if (introState == 0) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(16777215);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (splashFirst != null) {
                g.drawImage(splashFirst, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        } else if (introState == 1) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(16777215);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (splashSecond != null) {
                g.drawImage(splashSecond, GameMIDlet.screenWidth >> 1, GameMIDlet.screenHeight >> 1,
                        Graphics.VCENTER | Graphics.HCENTER);
            }
        } else if (introState == 2) {
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(0);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (splashTitle != null) {
                // The shift applies to the whole difference (screen height minus image height),
                // which centres the title vertically.
                g.drawImage(splashTitle, 0, GameMIDlet.screenHeight - splashTitle.getHeight() >> 1,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * restores a saved game state if one is available otherwise recreates game
     * world and sets game variables
     */
    final void restoreGame() {
        // Reads course, hole and par from the save before loading, so loadCourse opens the saved
        // hole; loadCourse takes zero-based course and hole numbers, and the loading bar shows 30
        // and then 100 around it.
        releaseImages();
        // This local keeps the save data after the field is cleared below, so the final branch
        // still knows whether a save was restored.
        byte[] saveData = this.saveData;
        tileMap = null;
        if (saveData != null) {
            courseIndex = saveData[0];
            hole = saveData[1];
            par = saveData[2];
            currentPlayer = saveData[13];
            gameMode = saveData[14];
        }
        stateStartTime = 0;
        cheatHoleEnded = false;
        loadProgress = 30;
        repaintNow();
        // Loads the course for the current hole, converting both numbers to zero-based.
        game.loadCourse(courseIndex - 1, hole - 1);
        loadProgress = 100;
        repaintNow();
        // Without an engine save the hole starts fresh with the current player's ball type plus
        // one.
        if (saveData3d == null) {
            game.startHole(ballOrder[currentPlayer] + 1);
        } else {
            // Restores strokes, player, mode, ball order and the score table in the layout
            // saveGame writes.
            if (saveData != null) {
                strokes = saveData[3];
                currentPlayer = saveData[13];
                gameMode = saveData[14];
                ballOrder = new byte[saveData[15]];
                for (int i = 0; i < saveData[15]; i++) {
                    ballOrder[i] = saveData[20 + i];
                }
                scores = new int[10][10];
                for (int r = 0; r < 10; r++) {
                    for (int c = 0; c < 10; c++) {
                        // The & 0xFF masks undo sign extension, so each byte adds 0-255; for
                        // example bytes 0xF4, 0x01 give 500.
                        scores[r][c] = (saveData[30 + ((r * 10 + c) * 2)]
                                & 0xFF) | ((saveData[31 + ((r * 10 + c) * 2)]
                                & 0xFF) << 8);
                    }
                }
            }
            game.restoreState(saveData3d);
        }
        // Both saves are used up here, so a later call starts the hole fresh.
        saveData3d = null;
        this.saveData = null;

        loadProgress = 0;
        resetKeys();
        lastTick = 0;
        // Marks the ball as moving, which blocks a power charge until something clears this flag.
        ballInMotion = 1;
        canvas.showCommand(menuCommand, menuBackground);
        // A restored save goes straight to play (state 3); otherwise several players first see
        // whose turn it is (state 11), and a single player sees the hole text (state 9).
        if (saveData != null) {
            this.saveData = null;
            stateStartTime = 0;
            state = 3;
        } else if (ballOrder.length > 1) {
            showMessage(0, Resources.format(75, new String[]{(currentPlayer + 1) + ""}));
            state = 11;
        } else {
            // Hole texts are numbered nine per course: 66 + 9*courseIndex + hole - 10, so course 1
            // hole 1 uses text 66.
            showMessage(2, Resources.getText(66 + courseIndex * 9 + hole - 10));
            state = 9;
        }
        releaseImages();
        // A value above 100 makes the next paint show only the plain fill, without a bar.
        loadProgress = 128;
        playCourseMusic();
    }

    /**
     * Drives the open TextBox: up scrolls back, down or select scrolls forward, and either of
     * those on the last page closes the box and returns true. Keys are cleared after each handled
     * press, so a held key moves only one step.
     */
    final boolean handleKeys() {
        if (keyUp) {
            TextBox.scroll(-1);
            resetKeys();
        }
        if (keyDown) {
            if (TextBox.isAtEnd()) {
                TextBox.close();
                resetKeys();
                return true;
            }
            TextBox.scroll(1);
            resetKeys();
        }
        if (selectPressed) {
            if (TextBox.isAtEnd()) {
                TextBox.close();
                resetKeys();
                return true;
            }
            TextBox.scroll(1);
            resetKeys();
        }
        return false;
    }

    /**
     * Runs once per frame and switches on state; paint reads the same state to decide what to
     * draw.
     */
    public final void updateGame(int frame, int time) {
        frameTime = time;
        // lastTick jumps to the current time only after more than 400 ms, so it changes in coarse
        // steps.
        if (time - lastTick > 400) {
            lastTick = time;
        }
        switch (state) {
            // Playing: the engine keeps running until the hole is finished. In mode 1 a resting
            // ball after more than 10 strokes also ends the hole, and so does the cheat flag.
            case 3: {
                par = game.getPar();
                if (!forceHoleEnd) {
                    strokes = game.getStrokes();
                }
                powerPercent = game.getPower();
                ballInMotion = game.isBallResting() ? 0 : 1;
                // A moving ball ends the charge, so the next one can start once it rests.
                if (ballInMotion != 0) {
                    stateStartTime = 0;
                }
                if (!game.isHoleFinished() && (gameMode != 1 || strokes <= 10 || !game.isBallResting())
                        && !forceHoleEnd) {
                    game.update(timer.getTime(), time);
                    break;
                }
                // Records the hole before the message, so the scorecard, showResult and standings
                // all see it.
                computeScores();
                state = 6;
                if (Settings.get(3) == 0) {
                    sound.stopAll();
                    if (strokes <= par) {
                        sound.playEffect(127, 1);
                    } else {
                        sound.playEffect(128, 1);
                    }
                }
                int offset = 0;
                String message = null;
                // Ball types 1 and 2 use the message texts that lie 7 ids further on.
                if (28 + ballOrder[currentPlayer] == 29 || 28 + ballOrder[currentPlayer] == 30) {
                    offset = 7;
                }
                // Picks a text by strokes relative to par, clamped to -3..3. Par 3 in 2 strokes,
                // for example, gives rel -1 and text 49; one stroke always uses 47; two or more
                // under par uses 48, formatted with how many under.
                int rel = strokes - par;
                int relClamped = rel;
                if (rel < -3) {
                    relClamped = -3;
                } else if (rel > 3) {
                    relClamped = 3;
                }
                int textId;
                if (strokes == 1) {
                    textId = 47;
                } else if (relClamped != -3 && relClamped != -2) {
                    if (relClamped == -1) {
                        textId = 49;
                    } else if (relClamped == 0) {
                        textId = 50;
                    } else if (relClamped == 1) {
                        textId = 51;
                    } else if (relClamped == 2) {
                        textId = 52;
                    } else {
                        textId = 53;
                    }
                } else {
                    textId = 48;
                    message = Resources.format(48 + offset, new String[]{(-rel) + ""});
                }
                // More than ten strokes overrides the message with text 80, formatted with 11.
                if (!cheatHoleEnded && strokes > 10) {
                    message = Resources.format(80, new String[]{"11"});
                }
                if (message == null) {
                    message = Resources.getText(textId + offset);
                }
                showMessage(2, message);
                state = 5;
                return;
            }
            // Waits until the hole message has been closed, then moves to the scorecard with the
            // confirm command and menu music.
            case 5:
                if (handleKeys()) {
                    canvas.hideCommand(menuCommand);
                    state = 6;
                    releaseImages();
                    resetKeys();
                    canvas.showCommand(confirmCommand, null);
                    sound.stopAll();
                    playMenuMusic();
                    return;
                }
                break;
            // Scorecard paging: up goes back a page, and down or select goes forward. On the last
            // page it leaves: mode 1 shows the hole result over the title (state 14), and mode 2
            // returns to the menu through pendingAction 1 and state 18.
            case 6:
                if (keyUp) {
                    if (page > 0) {
                        page--;
                    }
                    resetKeys();
                }
                if (keyDown || selectPressed) {
                    if (page + 1 < pageCount) {
                        page++;
                        resetKeys();
                        return;
                    }
                    // The course images and tile map are dropped because the course is not drawn
                    // again until the next hole loads.
                    worldImages = null;
                    canvas.hideCommand(confirmCommand);
                    tileMap = null;
                    switch (gameMode) {
                        case 1:
                            showResult();
                            loadTitleLines();
                            state = 14;
                            releaseImages();
                            resetKeys();
                            return;
                        case 2:
                            Settings.set(6, 1);
                            state = 18;
                            pendingAction = 1;
                            releaseImages();
                            resetKeys();
                            break;
                        default:
                            break;
                    }
                }
                return;
            // Ball selection. After a pick the outline stays highlighted for 300 ms; then the next
            // player is set up, or once everyone has picked, state 10 starts the hole.
            case 7:
                if (ballPicked) {
                    if (time - stateStartTime > 300) {
                        ballPicked = false;
                        drawColor = 26175;
                        if (ballsPicked < ballOrder.length) {
                            // min and max become the lowest and highest untaken balls; with balls
                            // 0 and 3 taken, for example, min is 1 and max is 2.
                            minBall = 0;
                            maxBall = 0;
                            boolean foundFirst = false;
                            for (int ball = 0; ball < 4; ball++) {
                                if (ballTaken[ball] == 0) {
                                    maxBall = ball;
                                    if (!foundFirst) {
                                        minBall = ball;
                                        foundFirst = true;
                                    }
                                }
                            }
                            selectedBall = minBall;
                            // The prompt is formatted with the next player's one-based number.
                            descriptionPages = TextBox.paginate(
                                    Resources.format(61, new String[]{(ballsPicked + 1) + ""}),
                                    descriptionLines, GameMIDlet.screenWidth, font);
                            page = 0;
                            stateStartTime = time;
                        } else {
                            canvas.hideCommand(confirmCommand);
                            resetKeys();
                            state = 10;
                            releaseImages();
                        }
                    }
                    resetKeys();
                }
                if (!ballPicked) {
                    if (keyLeft) {
                        // Both bounds are free balls, so stepping past taken ones always stops at
                        // or before them and stays inside the array; ballName is cleared so paint
                        // looks up the new name.
                        if (selectedBall > minBall) {
                            // skip balls already taken by other players
                            while (ballTaken[--selectedBall] != 0) {
                            }
                            ballName = null;
                        }
                        resetKeys();
                    }
                    if (keyRight) {
                        if (selectedBall < maxBall) {
                            while (ballTaken[++selectedBall] != 0) {
                            }
                            ballName = null;
                        }
                        resetKeys();
                    }
                    // Records the ball for this player and marks it taken, so later players skip
                    // it.
                    if (selectPressed) {
                        ballOrder[ballsPicked] = (byte) selectedBall;
                        ballTaken[selectedBall] = 1;
                        ballsPicked++;
                        drawColor = 16777215;
                        ballPicked = true;
                        stateStartTime = time;
                        ballName = null;
                        resetKeys();
                        return;
                    }
                }
                break;
            // Hole text on screen; closing it starts play with no power charge pending.
            case 9:
                if (handleKeys()) {
                    lastTick = 0;
                    state = 3;
                    stateStartTime = 0;
                    releaseImages();
                    resetKeys();
                    return;
                }
                break;
            // Starts or restarts a hole with zero strokes; restoreGame also chooses the state that
            // follows.
            case 10:
                forceHoleEnd = false;
                strokes = 0;
                restoreGame();
                resetKeys();
                return;
            // Player-turn message; closing it shows the hole text, and lastTick restarts from now.
            case 11:
                if (handleKeys()) {
                    lastTick = time;
                    stateStartTime = 0;
                    showMessage(2, Resources.getText(66 + courseIndex * 9 + hole - 10));
                    state = 9;
                    releaseImages();
                    resetKeys();
                    return;
                }
                break;
            // New game: mode 1 preloads the ball sprites behind a loading bar and enters ball
            // selection, and mode 2 picks one ball at random and starts the hole. Both begin with
            // an empty score table.
            case 12:
                canvas.hideCommand(menuCommand);
                worldImages = null;
                spriteCache = null;
                saveData = null;
                switch (gameMode) {
                    case 1:
                        hole = 1;
                        // The number of human players comes from Settings slot 12.
                        ballOrder = new byte[Settings.get(12)];
                        currentPlayer = 0;
                        // Each getSprite call decodes a ball image now, so selection later draws
                        // without loading.
                        getSprite(56);
                        loadProgress = 20;
                        repaintNow();
                        getSprite(57);
                        loadProgress = 60;
                        repaintNow();
                        getSprite(58);
                        getSprite(59);
                        loadProgress = 80;
                        repaintNow();
                        getSprite(56);
                        loadProgress = 100;
                        repaintNow();
                        selectedBall = 0;
                        minBall = 0;
                        maxBall = 3;
                        ballsPicked = 0;
                        ballPicked = false;
                        ballTaken = new int[4];
                        // Two description lines are used when at least two font lines fit above
                        // selectTextBottom minus 16.
                        if ((selectTextBottom - 16) / LINE_HEIGHT > 1) {
                            descriptionLines = 2;
                        } else {
                            descriptionLines = 1;
                        }
                        descriptionPages = TextBox.paginate(
                                Resources.format(61, new String[]{(ballsPicked + 1) + ""}),
                                descriptionLines, GameMIDlet.screenWidth, font);
                        page = 0;
                        stateStartTime = frameTime;
                        state = 7;
                        canvas.showCommand(confirmCommand, null);
                        break;
                    case 2:
                        ballOrder = new byte[1];
                        // Advances the shared generator and takes bits 10-11 of the new seed as
                        // the ball type 0-3.
                        ballOrder[0] = (byte) ((randomSeed = -1644122275 * randomSeed - 1644122275) >> 10 & 3);
                        currentPlayer = 0;
                        state = 10;
                        break;
                    default:
                        break;
                }
                scores = new int[10][10];
                releaseImages();
                resetKeys();
                return;
            // Entered when the cheat code is typed; shows text 83 as a hole message.
            case 13:
                showMessage(2, Resources.getText(83));
                state = 9;
                releaseImages();
                return;
            // Result text; closing it passes the turn to the next human player, who plays the same
            // hole (state 10). After the last player it opens the standings for player 0.
            case 14:
                if (handleKeys()) {
                    if (currentPlayer + 1 < ballOrder.length) {
                        currentPlayer++;
                        state = 10;
                        releaseImages();
                        resetKeys();
                        return;
                    }
                    currentPlayer = 0;
                    initStandingsLayout();
                    loadTitleLines();
                    state = 15;
                    releaseImages();
                    resetKeys();
                    return;
                }
                break;
            // Standings: down or select first finishes the count-up, then pages, then moves on to
            // the next hole; after hole 9 it builds the final text.
            case 15: {
                if (keyUp) {
                    if (page > 0) {
                        page--;
                    }
                    resetKeys();
                }
                if (!keyDown && !selectPressed) {
                    break;
                }
                if (pointsCounting) {
                    // skip the counting animation
                    stateStartTime -= 10000;
                    resetKeys();
                    return;
                }
                if (page + 1 < pageCount) {
                    page++;
                    resetKeys();
                    return;
                }
                if (hole < 9) {
                    hole++;
                    state = 10;
                    releaseImages();
                    resetKeys();
                    return;
                }
                // Scans the four point totals; a value at least equal to the running maximum
                // pushes the old maximum into nextMax. Totals 300, 500, 500, 200 give max 500 and
                // nextMax 500, which counts as a tie.
                int max = 0;
                int nextMax = 0;
                for (int ball = 0; ball < 4; ball++) {
                    if (scores[0][6 + ball] >= max) {
                        nextMax = max;
                        max = scores[0][6 + ball];
                    }
                }
                String maxPointsText = max + "";
                String text;
                if (nextMax == max) {
                    tied = true;
                    text = Resources.format(87, new String[]{maxPointsText});
                } else {
                    tied = false;
                    // The winner is leaderBall as last computed while the standings were drawn.
                    String winnerName = Resources.getText(62 + getBallType(leaderBall));
                    text = Resources.format(81, new String[]{winnerName, maxPointsText});
                }
                releaseImages();
                loadText(text, getBallType(leaderBall));
                state = 16;
                canvas.showCommand(confirmCommand, null);
                resetKeys();
                return;
            }
            // Final screen. The first select submits the best human score unless cheats are on; a
            // returned rank below 6 opens a text box, otherwise the game ends at once. While that
            // box is open, select scrolls it, and closing it ends the game.
            case 16:
                if (!selectPressed && !keyUp && !keyDown) {
                    break;
                }
                if (selectPressed) {
                    if (highScoreShown && handleKeys()) {
                        finalScreenDone = true;
                    }
                    if (!finalScreenDone && !highScoreShown && selectPressed) {
                        String msg = "";
                        boolean qualified = false;
                        if (!cheatEnabled) {
                            int bestScore = 0;
                            // Only the first ballOrder.length point columns belong to human
                            // players.
                            for (int i = 0; i < ballOrder.length; i++) {
                                if (scores[0][6 + i] > bestScore) {
                                    bestScore = scores[0][6 + i];
                                }
                            }
                            int rank;
                            // The rank returned by highScores.submit decides whether the message
                            // is shown.
                            if ((rank = highScores.submit(0, new int[]{bestScore}, null)) < 6) {
                                qualified = true;
                                msg = Resources.format(86, new String[]{
                                    bestScore + "",
                                    rank + "", msg});
                            }
                            if (qualified) {
                                TextBox.open(15, 15, panelWidth, panelHeight, 255, 1, null);
                                TextBox.setText(msg);
                                highScoreShown = true;
                            } else {
                                finalScreenDone = true;
                            }
                        } else {
                            finalScreenDone = true;
                        }
                    }
                }
                resetKeys();
                // Ending deletes both save records, so no stale game can be resumed, and returns
                // to the menu.
                if (finalScreenDone) {
                    pendingAction = 1;
                    state = 18;
                    writeRecord(saveStoreName3d, null);
                    writeRecord(saveStoreName, null);
                    ballOrder = null;
                    Settings.set(6, 1);
                    releaseImages();
                    return;
                }
                break;
            // Renders the course images with a loading bar, then switches to nextState.
            case 17:
                loadProgress = 50;
                repaintNow();
                renderWorld();
                loadProgress = 110;
                repaintNow();
                state = nextState;
                return;
            default:
                break;
        }
    }

    /**
     * Records this hole for the current player and, after the last human player, plays the
     * remaining balls by chance. It also sets up scorecard paging so that page shows the current
     * hole.
     */
    final void computeScores() {
        int scoreOffset = currentPlayer;
        // With a 15-pixel row and 136 pixels of space, for example, 9 rows fit, which gives 2
        // pages.
        rowsPerPage = scoreAreaHeight / ROW_HEIGHT;
        if (rowsPerPage > 10) {
            rowsPerPage = 10;
        }
        // Ceiling of ten rows (nine holes and the total) over rows per page.
        pageCount = 10 / rowsPerPage;
        if (10 % rowsPerPage != 0) {
            pageCount++;
        }
        // Page holding the current hole: with 9 rows per page, hole 3 is on page 0, and hole 9
        // gives 9/9 = 1, which the check below moves back to page 0.
        page = hole / rowsPerPage;
        if (hole % rowsPerPage == 0 && page > 0) {
            page--;
        }
        int[] holeRow = scores[hole];
        int[] total = scores[0];
        // Pseudo-random start for the computer players, from the coarse clock.
        int rand = -1644122275 * (lastTick >> 10) - 1644122275;
        for (int i = 1; i < scores.length; i++) {
            scores[i][0] = i;
        }
        holeRow[1] = par;

        holeRow[2 + scoreOffset] = strokes;
        total[2 + scoreOffset] += strokes;
        // Par is added to the total only once per hole, by player 0.
        if (currentPlayer == 0) {
            total[1] += par;
        }
        int sumGolferScore = 0;
        int sumPar = 0;
        // Mode 2 rebuilds the stroke and par totals from the hole rows instead of adding.
        if (gameMode == 2) {
            for (int h = 1; h <= 9; h++) {
                sumGolferScore += scores[h][2 + scoreOffset];
                sumPar += scores[h][1];
            }
            total[2 + scoreOffset] = sumGolferScore;
            total[1] = sumPar;
        } else {
            // Points come from HOLE_POINTS at strokes minus par plus 4, clamped to 0-10: four or
            // more under par earns 500, par 120, six or more over 5, and over ten strokes earns 0.
            short holeScore = 0;
            if (strokes < 11) {
                int relToPar = strokes - par;
                if (relToPar < -4) {
                    relToPar = -4;
                } else if (relToPar + 4 >= HOLE_POINTS.length) {
                    relToPar = HOLE_POINTS.length - 5;
                }
                holeScore = HOLE_POINTS[relToPar + 4];
            }
            holeRow[6 + scoreOffset] = holeScore;
            total[6 + scoreOffset] += holeScore;
            // the remaining balls are played by the computer
            if (scoreOffset == ballOrder.length - 1) {
                for (int i = scoreOffset + 1; i < 4; i++) {
                    rand = -1644122275 * rand - 1644122275 + strokes;
                    // Gives par plus r minus par/2, with r in 0..par; par 3, for example, yields 2
                    // to 5 strokes. Each step also mixes in the human player's strokes.
                    int cpuStrokes = par + ((rand >>> 10) % (par + 1) - (par >> 1));
                    // The point index uses the same offset of 4 as the human score, clamped to the
                    // table.
                    int pointsIndex = 4 + cpuStrokes - par;
                    if (pointsIndex > 10) {
                        pointsIndex = 10;
                    }
                    if (pointsIndex < 0) {
                        pointsIndex = 0;
                    }
                    short cpuHoleScore = HOLE_POINTS[pointsIndex];
                    holeRow[2 + i] = cpuStrokes;
                    holeRow[6 + i] = cpuHoleScore;
                    total[2 + i] += cpuStrokes;
                    total[6 + i] += cpuHoleScore;
                }
            }
        }
        resetKeys();
    }

    /**
     * Enables sound when Settings slot 3 is 0 and restarts menu music only when sound has just
     * been turned on.
     */
    protected final void updateSound() {
        boolean lastOn = soundOn;
        soundOn = (Settings.get(3) == 0);
        sound.setEnabled(soundOn);
        if (!lastOn && soundOn) {
            playMenuMusic();
        }
    }

    /**
     * Creates the commands and menu background once. When Settings slot 7 is 1 it resumes: the
     * previous TextBox is reopened, and with save data the hole restarts through state 10.
     * Otherwise it starts a new game in state 12 from Settings slots 9-11. It then shows the
     * command that fits the state and deletes both save records.
     */
    public final void startLevel() {
        if (menuBackground == null) {
            menuBackground = Resources.loadImage(18);
        }
        if (menuCommand == null) {
            menuCommand = new Command(Resources.getText(7), Command.BACK, 1);
        }
        if (confirmCommand == null) {
            confirmCommand = new Command(Resources.getText(6), Command.OK, 1);
        }
        resetKeys();
        pendingAction = 0;
        lastTick = 0;

        if (Settings.get(7) == 1) {
            // Reopens the text box with its previous position, size, style and text.
            if (TextBox.visible) {
                TextBox.open(TextBox.boxX, TextBox.boxY, TextBox.boxWidth, TextBox.boxHeight,
                        TextBox.boxColor, TextBox.boxStyle, TextBox.boxIcon);
                TextBox.setText(TextBox.boxText);
            }
            releaseImages();
            if (saveData != null) {
                state = 10;
            }
        } else {
            // A new game discards any loaded save data.
            saveData = null;
            saveData3d = null;
            gameMode = Settings.get(9);
            courseIndex = Settings.get(10);
            hole = Settings.get(11);
            state = 12;
            releaseImages();
            Settings.set(6, 0);
            writeRecord(saveStoreName3d, null);
        }
        // States 6, 7, 14, 15 and 16 hide the menu command, and 6, 7 and 16 show confirm instead;
        // states 10 and 17 show neither.
        if (state != 7 && state != 6 && state != 16
                && state != 15 && state != 14) {
            if (state != 10 && state != 17) {
                canvas.showCommand(menuCommand, menuBackground);
            }
        } else {
            canvas.hideCommand(menuCommand);
            if (state == 7 || state == 6 || state == 16) {
                canvas.showCommand(confirmCommand, null);
            }
        }
        if (highScoreShown) {
            canvas.hideCommand(confirmCommand);
        }
        // Deletes the records even when resuming; the data already loaded into saveData and
        // saveData3d is what restoreGame uses.
        Settings.set(6, 0);
        writeRecord(saveStoreName3d, null);
        writeRecord(saveStoreName, null);
        playCourseMusic();
    }

    /**
     * Acts on pendingAction once: 1 shows menu 1; 2 saves, except during ball selection, and shows
     * menu 2. Both stop sound, start menu music and hide the menu command.
     */
    public final void handleMenu() {
        switch (pendingAction) {
            case 1:
                sound.stopAll();
                playMenuMusic();
                releaseImages();
                canvas.hideCommand(menuCommand);
                menu.show(Menu.MAIN);
                updateSound();
                break;
            case 2:
                sound.stopAll();
                playMenuMusic();
                releaseImages();
                canvas.hideCommand(menuCommand);
                // saveRequested is set right before the call because saveGame writes nothing
                // without it.
                if (state != 7) {
                    saveRequested = true;
                    saveGame();
                }
                menu.show(Menu.IN_GAME);
                updateSound();
                break;
            default:
                break;
        }
        pendingAction = 0;
    }

    final void paintBoard(Graphics g) {
        game.paint(GameMIDlet.screenWidth, GameMIDlet.screenHeight, g);
    }

    /**
     * While loading it draws only the loading screen and returns; each such frame clears
     * loadProgress, so every repaintNow shows the bar once.
     */
    public final void paint(Graphics g, boolean forceRedraw) {
        int time = frameTime;
        lastTime = time;

        if (loadProgress > 0) {
            int barHeight = 10;
            // The bar is 10 pixels high, or one eighth of the screen height if that is smaller.
            if (10 > GameMIDlet.screenHeight >> 3) {
                barHeight = GameMIDlet.screenHeight >> 3;
            }
            int barY = GameMIDlet.screenHeight - barHeight >> 1;
            g.setColor(52350);
            g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            if (loadProgress <= 100) {
                // The bar spans from 1/8 to 7/8 of the width; on a 176-pixel screen it is 132
                // wide, and progress 30 fills 39 pixels.
                int barX = GameMIDlet.screenWidth >> 3;
                int barWidth = GameMIDlet.screenWidth * 6 >> 3;
                g.setColor(15925094);
                g.drawRect(barX, barY, barWidth, barHeight);
                g.fillRect(barX, barY, barWidth * loadProgress / 100, barHeight);
            }
            // lastTick restarts from the frame time after loading.
            loadProgress = 0;
            lastTick = frameTime;
            return;
        }

        switch (state) {
            case 3:
                paintBoard(g);
                paintHud(g);
                return;
            case 5:
                paintBoard(g);
                paintPanel(g, 1, panelBall);
                TextBox.scroll(0);
                TextBox.paint(g);
                return;
            case 6:
                paintScorecard(g);
                return;
            // Ball selection: the ball with its outline, arrows toward any further free balls, the
            // cycling description and the ball name.
            case 7:
                paintBackground(g);
                paintBall(g, selectCenterX, selectCenterY, selectedBall, 2);
                if (!ballPicked) {
                    // Shift runs from 0 to 9 pixels over each 1024 ms, so the arrows drift outward
                    // and jump back.
                    int shift = (time & 0x3ff) * 10 >> 10;
                    if (selectedBall > minBall) {
                        // The left arrow shows the first 11-pixel cell of sprite 60, 47 pixels
                        // plus the shift left of centre.
                        g.setClip(selectCenterX - 25 - 11 - 11 - shift, selectCenterY - 10, 11, 20);
                        g.drawImage(getSprite(60), selectCenterX - 25 - 11 - 11 - shift,
                                selectCenterY - 10, Graphics.TOP | Graphics.LEFT);
                    }
                    if (selectedBall < maxBall) {
                        g.setClip(selectCenterX + 25 + 11 + shift, selectCenterY - 10, 11, 20);
                        // The image is drawn 11 pixels left of its clip, so the right arrow shows
                        // the sprite's second 11-pixel cell.
                        g.drawImage(getSprite(60), selectCenterX + 25 + 11 - 11 + shift,
                                selectCenterY - 10, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                    g.setColor(2513222);
                    // The description page advances every 3000 ms and wraps; with 2 pages, 7500 ms
                    // elapsed gives 7500 % 6000 = 1500, so page 0.
                    int elapsed = time - stateStartTime;
                    int cycle = elapsed % (3000 * descriptionPages.length);
                    page = cycle / 3000;
                    int firstLineY = selectTextBottom - (LINE_HEIGHT << 1);
                    int secondLineY = selectTextBottom - LINE_HEIGHT;
                    String line2;
                    // In two-line layout the first line sits one line above the second; in
                    // one-line layout only the lower line is used.
                    if (descriptionLines > 1) {
                        String line1 = descriptionPages[page][0];
                        if (descriptionPages[page].length > 1 && descriptionPages[page][1] != null) {
                            line2 = descriptionPages[page][1];
                        } else {
                            line2 = "";
                        }
                        g.drawString(line1, selectCenterX, firstLineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        line2 = descriptionPages[page][0];
                    }
                    g.drawString(line2, selectCenterX, secondLineY, Graphics.TOP | Graphics.HCENTER);
                    // The name is looked up once per selection and cached until a move or pick
                    // clears it.
                    if (ballName == null) {
                        ballName = Resources.format(62 + selectedBall, null);
                    }
                    g.drawString(ballName, selectCenterX, selectNameY, Graphics.TOP | Graphics.HCENTER);
                    return;
                }
                break;
            case 9:
                paintBoard(g);
                paintPanel(g, 2, panelBall);
                TextBox.scroll(0);
                TextBox.paint(g);
                return;
            case 11:
                paintBoard(g);
                // Player-turn message: a framed box with the current player's ball.
                paintPanel(g, 0, ballOrder[currentPlayer]);
                TextBox.scroll(0);
                TextBox.paint(g);
                return;
            case 14:
                paintBoardTitle(g, time);
                TextBox.scroll(0);
                TextBox.paint(g);
                return;
            case 15:
                paintStandings(g, time);
                break;
            case 16:
                g.setFont(font);
                paintText(g);
                if (highScoreShown) {
                    TextBox.scroll(0);
                    TextBox.paint(g);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 fills a framed box; any other type draws a speech bubble below the ball with a
     * pointer rising toward it. The ball is always drawn, centred 30 pixels below the panel top.
     */
    private void paintPanel(Graphics g, int type, int ballType) {
        int y;
        if (type == 0) {
            y = 20;
            int width = boxWidth;
            int height = boxHeight;
            g.setColor(52350);
            g.fillRect(20, 20, width, height);
            g.setColor(0, 69, 42);
            g.drawRect(20, 20, width - 1, height - 1);
        } else {
            y = 15;
        }
        paintBall(g, panelCenterX, y + 5 + 25, ballType, 2);
        if (type != 0) {
            g.setColor(16711422);
            g.fillRoundRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight, 10, 10);

            int pointerX = bubbleX + bubbleWidth / 2 + 12;
            // speech bubble pointer
            for (int i = 0; i < 16; i++) {
                // Row i runs from pointerX to pointerX + 8 - i/2, one pixel higher each row, so the
                // pointer narrows from 9 pixels wide to 2 toward the ball.
                g.drawLine(pointerX, bubbleY - i, pointerX + 8 - i / 2, bubbleY - i);
            }
        }
    }

    /**
     * Draws sprite 56 + type clipped to a 50x50 square centred on (x, y), then numCircles outlines
     * in drawColor, each one pixel further out.
     */
    private void paintBall(Graphics g, int x, int y,
            int type, int numCircles) {

        g.setClip(x - 25, y - 25, 50, 50);
        g.drawImage(getSprite(56 + type), x - 25, y - 25, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < numCircles; i++) {
            g.setColor(drawColor);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            // Outline i starts 1 + i pixels outside the square and spans 51 + 2i pixels.
            g.drawRect(x - 25 - 1 - i, y - 25 - 1 - i,
                    2 * 25 + 1 + (i << 1),
                    2 * 25 + 1 + (i << 1));
        }
    }

    /**
     * Scorecard: the rows of the current page (holes first, then the total), with the current
     * player's column and the current hole's row highlighted, page arrows and column headings.
     */
    private void paintScorecard(Graphics g) {
        paintBackground(g);
        int currentRow = hole - 1;
        int rows = rowsPerPage;
        // The last page may hold fewer rows; 4 rows per page on page 2, for example, leaves 10 - 8
        // = 2.
        if (rowsPerPage * (page + 1) > 10) {
            rows = 10 - rowsPerPage * page;
        }
        int tableHeight = ROW_HEIGHT * rows - 1;
        g.setColor(5950624);
        // Highlights the column of the current player's strokes (column 2 + currentPlayer).
        g.fillRect(columnWidth * 2 + columnWidth * currentPlayer, 54, columnWidth, tableHeight + 1);

        for (int displayRow = 0; displayRow < rowsPerPage; displayRow++) {
            boolean underline = false;
            int y = 54 + displayRow * ROW_HEIGHT;
            // Display row index hole-1 is the current hole.
            if (displayRow + rowsPerPage * page == currentRow) {
                g.setColor(5950624);
                g.fillRect(0, y, GameMIDlet.screenWidth, ROW_HEIGHT);
            }
            // Display row 9 is the totals row, so it is underlined and printed in the second
            // colour.
            if (displayRow + rowsPerPage * page == 9) {
                underline = true;
                g.setColor(16777215);
                g.drawLine(0, y - 1, GameMIDlet.screenWidth, y - 1);
            }

            for (int column = 0; column < 6; column++) {
                if (displayRow + rowsPerPage * page < 10) {
                    int scoreRow = displayRow + rowsPerPage * page + 1;
                    // Display rows 0-8 map to score rows 1-9, and row 9 wraps to score row 0,
                    // which holds the totals.
                    if (scoreRow > 9) {
                        scoreRow = 0;
                    }
                    int value = scores[scoreRow][column];
                    String text;
                    // Zero prints as "-", and the totals row's number cell prints "=".
                    if (value == 0) {
                        text = "-";
                    } else {
                        text = "" + value;
                    }
                    if (scoreRow == 0 && column == 0) {
                        text = "=";
                    }
                    int x = columnWidth / 2 + column * columnWidth;

                    g.setColor(0);
                    if (underline || column == 0 || column == 1) {
                        g.setColor(16777215);
                    }
                    g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }

        g.setColor(16777215);
        g.drawLine(columnWidth, 54, columnWidth, 54 + tableHeight);
        g.drawLine(columnWidth * 2, 54, columnWidth * 2, 54 + tableHeight);
        g.drawLine(0, 53, GameMIDlet.screenWidth, 53);

        // Sprite 61 holds stacked 12-pixel arrow cells; the top arrow shows its first cell.
        Image sprite = getSprite(61);
        if (page > 0) {
            g.setClip(scoreArrowX - 6, 36, 12, 12);
            g.drawImage(sprite, scoreArrowX - 6, 36, Graphics.TOP | Graphics.LEFT);
        }
        if (page + 1 < pageCount) {
            g.setClip(scoreArrowX - 6, scoreArrowY, 12, 12);
            // Same clip for both cases; shifting the image up 12 or 24 pixels shows the second or
            // third cell, depending on whether another page follows.
            g.drawImage(sprite, scoreArrowX - 6, scoreArrowY - 12, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(scoreArrowX - 6, scoreArrowY, 12, 12);
            g.drawImage(sprite, scoreArrowX - 6, scoreArrowY - 24, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

        sprite = getSprite(47);
        g.drawImage(sprite, columnWidth / 2 - (sprite.getWidth() >> 1),
                18 - (sprite.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        sprite = getSprite(49);
        g.drawImage(sprite, columnWidth / 2 + columnWidth - (sprite.getWidth() >> 1),
                18 - (sprite.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        sprite = getSprite(30);
        int iconSize = sprite.getWidth();
        // Mode 2 has only one ball column.
        int ballColumns = gameMode == 2 ? 1 : 4;
        for (int i = 0; i < ballColumns; i++) {
            Image ball = getSprite(28 + getBallType(i));
            int x1 = columnWidth / 2 + columnWidth * 2 + columnWidth * i - (iconSize >> 1);
            int y = 18 - (iconSize >> 1);

            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
            g.setColor(0);
            // Black, white and black squares frame the icon, and the ball sprite is then clipped
            // to the inner square.
            g.fillRect(x1 - 2, y - 2, iconSize + 4, iconSize + 4);
            g.setColor(16777215);
            g.fillRect(x1 - 1, y - 1, iconSize + 2, iconSize + 2);
            g.setColor(0);
            g.fillRect(x1, y, iconSize, iconSize);
            g.setClip(x1, y, iconSize, iconSize);
            g.drawImage(ball, x1 + (iconSize >> 1), y, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Splits text 85 into one-line pages for the title and restarts the page timer.
     */
    private void loadTitleLines() {
        stateStartTime = frameTime;
        titleLines = TextBox.paginate(Resources.getText(85), 1, GameMIDlet.screenWidth, font);
    }

    /**
     * Opens the result box under the title and fills it according to strokes versus par. Points
     * are HOLE_POINTS at rel + 4, with rel clamped to -4..6, the same value computeScores gave;
     * par 3 in 5 strokes, for example, shows 2 over and 80 points.
     */
    private void showResult() {
        TextBox.open(0, RESULT_Y, resultWidth, resultHeight, 0, 1, null);
        int rel = strokes - par;
        int relClamped = rel;
        if (rel < -4) {
            relClamped = -4;
        } else if (rel > 6) {
            relClamped = 6;
        }
        // The over-ten-strokes text takes precedence unless the cheat bonus is set.
        if (!cheatHoleEnded && strokes > 10) {
            TextBox.setText(Resources.getText(79));
        } else if (rel < 0) {
            TextBox.setText(Resources.format(76, new String[]{(-rel) + "", HOLE_POINTS[4 + relClamped] + ""}));
        } else if (rel == 0) {
            TextBox.setText(Resources.format(78, new String[]{HOLE_POINTS[4 + relClamped] + ""}));
        } else if (rel > 0) {
            TextBox.setText(Resources.format(77, new String[]{rel + "", HOLE_POINTS[4 + relClamped] + ""}));
        }
    }

    /**
     * Fits the four ball rows into standingsHeight and resets paging and the count-up timer.
     */
    private void initStandingsLayout() {
        ballIconSize = getSprite(30).getWidth();
        // Spacing is half the slack left in a quarter of the height, at least 2; with height 136
        // and a 16-pixel icon it is (34 - 16)/2 = 9.
        ballSpacing = (standingsHeight / 4 - ballIconSize) / 2;
        if (ballSpacing < 2) {
            ballSpacing = 2;
        }
        // Row pitch is the icon plus twice the spacing, so the example gives 136/34 = 4 rows and a
        // single page.
        ballsPerPage = standingsHeight / (ballIconSize + ballSpacing * 2);
        pageCount = 4 / ballsPerPage;
        if (4 % ballsPerPage != 0) {
            pageCount++;
        }
        page = 0;
        stateStartTime = frameTime;
    }

    /**
     * Besides drawing, it recomputes leaderBall, leaderScore and pointsCounting on every frame;
     * updateGame's state 15 reads them.
     */
    private void paintStandings(Graphics g, int time) {
        leaderBall = 0;
        leaderScore = 0;
        paintBoardTitle(g, time);

        Image arrows = getSprite(61);
        if (page > 0) {
            g.setClip(standingsArrowX - 6, STANDINGS_TOP, 12, 12);
            g.drawImage(arrows, standingsArrowX - 6, STANDINGS_TOP, Graphics.TOP | Graphics.LEFT);
        }
        if (page + 1 < pageCount) {
            g.setClip(standingsArrowX - 6, standingsArrowY, 12, 12);
            g.drawImage(arrows, standingsArrowX - 6, standingsArrowY - 12, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(standingsArrowX - 6, standingsArrowY, 12, 12);
            g.drawImage(arrows, standingsArrowX - 6, standingsArrowY - 24, Graphics.TOP | Graphics.LEFT);
        }

        // One point is counted per 16 ms, so 100 hole points take 1600 ms to move into the total.
        int ticks = frameTime - stateStartTime >>> 4;

        pointsCounting = false;
        for (int i = 0; i < ballsPerPage; i++) {
            if (i + page * ballsPerPage < 4) {
                int target = i + page * ballsPerPage;
                Image ball = getSprite(28 + getBallType(target));
                int x1 = standingsColumnWidth / 2 - (ballIconSize >> 1);
                int y = STANDINGS_ROWS_Y + i * (ballIconSize + ballSpacing * 2);

                g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
                g.setColor(0);
                g.fillRect(x1 - 2, y - 2, ballIconSize + 4, ballIconSize + 4);
                g.setColor(16777215);
                g.fillRect(x1 - 1, y - 1, ballIconSize + 2, ballIconSize + 2);
                g.setColor(0);
                g.fillRect(x1, y, ballIconSize, ballIconSize);
                g.setClip(x1, y, ballIconSize, ballIconSize);
                g.drawImage(ball, x1 + (ballIconSize >> 1), y, Graphics.TOP | Graphics.HCENTER);
                g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

                g.setColor(16777215);
                int x2 = x1 + standingsColumnWidth;
                int holePoints = scores[hole][6 + target];
                int previousTotal = scores[0][6 + target] - holePoints;
                int pending;
                int shownTotal;
                // points of this hole are counted into the total over time
                if (ticks < holePoints) {
                    // Points still to count are shown as pending, and the total grows by the ticks
                    // elapsed.
                    pending = holePoints - ticks;
                    shownTotal = previousTotal + ticks;
                    pointsCounting = true;
                } else {
                    shownTotal = previousTotal + holePoints;
                    pending = 0;
                }
                // The leader is judged by final totals, so it is known while the count is still
                // running; with equal totals the earlier ball stays leader.
                if (shownTotal + pending > leaderScore) {
                    leaderBall = target;
                    leaderScore = shownTotal + pending;
                }

                g.drawString("+ " + pending, x2, y, Graphics.TOP | Graphics.HCENTER);
                int x3 = x2 + standingsColumnWidth;
                g.drawString("" + shownTotal, x3, y, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * The title line changes every 3000 ms. In the standings the leader's ball is drawn only when
     * showLeaderBall is set and counting has finished; on other screens the current player's ball
     * is drawn when showPlayerBall is set.
     */
    private void paintBoardTitle(Graphics g, int time) {
        paintBackground(g);

        g.setColor(2513222);
        g.drawString(titleLines[(time - stateStartTime) / 3000 % titleLines.length][0], titleX, TITLE_Y,
                Graphics.TOP | Graphics.HCENTER);

        if (state == 15) {
            if (showLeaderBall && !pointsCounting) {
                paintBall(g, titleBallX, TITLE_BALL_Y, getBallType(leaderBall), 2);
            }
        } else if (showPlayerBall) {
            paintBall(g, titleBallX, TITLE_BALL_Y, ballOrder[currentPlayer], 2);
        }
    }

    /**
     * Maps a scoreboard column to a ball type: human columns use ballOrder, and the rest take the
     * untaken types in rising order. With ballOrder {2}, columns 1, 2 and 3 give 0, 1 and 3; if
     * nothing matches, 0 is returned.
     */
    final int getBallType(int column) {
        int type = 0;
        if (column >= ballOrder.length) {
            // balls not chosen by a player, in order
            int count = 0, freeIndex = column - ballOrder.length;
            for (int j = 0; j < 4; j++) {
                boolean isFree = true;
                for (int n = 0; n < ballOrder.length; n++) {
                    if (ballOrder[n] == j) {
                        isFree = false;
                        break;
                    }
                }
                if (isFree) {
                    if (count == freeIndex) {
                        return j;
                    }
                    count++;
                }
            }
        } else {
            type = ballOrder[column];
        }
        return type;
    }

    /**
     * Type 0 uses the large message area; other types use the speech bubble, pick a panel ball
     * from one random bit and sometimes prefix the ball's name through text 82.
     */
    private void showMessage(int type, String title) {
        String prefix = "";
        int x;
        int y;
        int width;
        int height;
        if (type == 0) {
            x = 20;
            y = messageY;
            width = messageWidth;
            height = messageHeight;
        } else {
            x = bubbleTextX;
            y = bubbleTextY;
            width = bubbleTextWidth;
            height = bubbleTextHeight;
            randomSeed = -1644122275 * randomSeed - 1644122275;
            int randomBit = randomSeed >> 10 & 1;
            // Ball types 0 and 3 get panel ball 1 or 2, and types 1 and 2 get 0 or 3.
            switch (28 + ballOrder[currentPlayer]) {
                case 28:
                case 31:
                    panelBall = 1 + randomBit;
                    break;
                case 29:
                case 30:
                    panelBall = 3 * randomBit;
                    break;
                default:
                    break;
            }

            // Masking with 5 keeps bits 0 and 2, so the name prefix appears only when both are
            // clear, roughly one call in four.
            if ((randomSeed >> 10 & 5) == 0) {
                String name = Resources.getText(62 + ballOrder[currentPlayer]);
                prefix = Resources.format(82, new String[]{name});
            }
        }

        // The message box always opens with the same style arguments, whichever area is used.
        TextBox.open(x, y, width, height, 0, 1, null);
        TextBox.setText(prefix + title);
    }

    /**
     * Draws 0-99 from sprite 48, a strip of ten equal digit cells, by clipping to one cell and
     * shifting the strip left by digit times width. The tens digit appears only when nonzero and
     * pushes the units one cell plus a pixel right; for 42, the tens draws with the strip at x-4w.
     */
    final void paintNumber(int n, int x, int y, Graphics g) {
        if (n > 99) {
            n = 99;
        }
        if (n < 0) {
            n = 0;
        }
        Image numbers = getSprite(48);
        int w = numbers.getWidth() / 10;
        int h = numbers.getHeight();

        // Vertically centres the digits on y.
        int digitTop = y - (h >> 1);
        int tens = n / 10;
        int units = n - tens * 10;
        if (tens != 0) {
            g.setClip(x, digitTop, w, h);
            g.drawImage(numbers, x - tens * w, digitTop, 0);
            x = x + w + 1;
        }
        g.setClip(x, digitTop, w, h);
        g.drawImage(numbers, x - w * units, digitTop, 0);
        g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
    }

    /**
     * Splits the top bar into quarter-width sections for the hole, par and stroke labels with
     * their numbers; the stroke group moves left by one digit once strokes reach two digits.
     */
    final void paintHud(Graphics g) {
        Image numbers = getSprite(48);
        int halfHeight = numbers.getHeight() >> 1;
        int digitWidth = numbers.getWidth() / 10;
        int sectionWidth = GameMIDlet.screenWidth >> 2;

        Image label = getSprite(47);
        g.drawImage(label, sectionWidth >> 1, 5 + halfHeight - (label.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
        // Precedence makes this (sectionWidth + 5) / 2, just right of the label, which is
        // right-aligned at sectionWidth / 2.
        paintNumber(hole, sectionWidth + 5 >> 1, 5 + halfHeight, g);

        label = getSprite(49);
        g.drawImage(label, sectionWidth << 1, 5 + halfHeight - (label.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
        paintNumber(par, (sectionWidth << 1) + 2, 5 + halfHeight, g);

        label = getSprite(46);
        int strokesShift = 0;
        if (strokes > 9) {
            strokesShift = digitWidth;
        }
        g.drawImage(label, sectionWidth * 3 + (sectionWidth >> 1) - strokesShift, 5 + halfHeight - (label.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);
        paintNumber(strokes, sectionWidth * 3 + (sectionWidth + 5 >> 1) - strokesShift, 5 + halfHeight, g);

        // PWR BAR
        if (stateStartTime != 0 && powerCharging) {
            // The power bar is half the screen wide, centred, 10 pixels above the bottom, and
            // drawn only while a charge is running.
            int powerBarW = GameMIDlet.screenWidth >> 1;
            int powerBarH = 2 + (GameMIDlet.screenHeight >> 6);
            int powerBarX = GameMIDlet.screenWidth - powerBarW >> 1;
            int powerBarY = GameMIDlet.screenHeight - 10;

            g.setColor(5223308);
            g.fillRect(powerBarX - 1, powerBarY - 1, powerBarW + 1, powerBarH + 1);

            g.setColor(16711680);
            // The red fill is proportional to powerPercent.
            g.fillRect(powerBarX, powerBarY, powerBarW * powerPercent / 100, powerBarH);

            g.setColor(0);
            g.drawRect(powerBarX - 2, powerBarY - 2, powerBarW + 3, powerBarH + 3);
            g.setColor(16711422);
            g.drawRect(powerBarX - 1, powerBarY - 1, powerBarW + 1, powerBarH + 1);
            // Three tick marks at the quarter points, a quarter of the bar height tall.
            for (int i = 0; i < 3; i++) {
                powerBarX += powerBarW >> 2;
                g.drawLine(powerBarX, powerBarY, powerBarX, powerBarY + (powerBarH >> 2));
            }
        }
    }

    /**
     * Every press shifts its low four bits into cheatCode; when the last eight match the fixed
     * value, cheats turn on and state 13 shows a message. During play with cheats on, KEY_POUND
     * ends the hole at 4 strokes and KEY_STAR restarts it.
     */
    public final void onKeyPressed(int code, int action) {
        cheatCode = cheatCode << 4 | code & 0xF;
        if (cheatCode == 2019763782) {
            cheatEnabled = true;
            state = 13;
        }

        if (cheatEnabled && state == 3) {
            switch (code) {
                case Canvas.KEY_POUND:
                    cheatHoleEnded = true;
                    forceHoleEnd = true;
                    strokes = 4;
                    break;
                case Canvas.KEY_STAR:
                    restoreGame();
                    resetKeys();
                    strokes = 0;
                    break;
                default:
                    break;
            }
        }

        // The engine receives raw presses only while playing.
        if (state == 3) {
            game.keyPressed(code, action);
        }

        // Outside the intro, keys become flags; during the intro any key only asks to skip the
        // current stage.
        if (introState == -1) {
            int key = mapKey(code, action);
            switch (key) {
                case Canvas.KEY_NUM2:
                    keyUp = true;
                    break;
                case Canvas.KEY_NUM4:
                    keyLeft = true;
                    break;
                case Canvas.KEY_NUM6:
                    keyRight = true;
                    break;
                case Canvas.KEY_NUM8:
                    keyDown = true;
                    break;
                default:
                    break;
            }
            if (key == Canvas.KEY_NUM5) {
                // Fire starts a power charge only while the ball rests and no charge has started,
                // recording its start time.
                if (state == 3 && ballInMotion == 0 && stateStartTime == 0) {
                    stateStartTime = frameTime;
                    powerCharging = true;
                }
                selectPressed = true;
            }
            return;
        }
        skipIntro = true;
    }

    /**
     * Releases always go to the engine, whatever the state; releasing fire ends a power charge,
     * while select stays set until resetKeys.
     */
    public final void onKeyReleased(int code, int action) {
        game.keyReleased(code, action);

        int key = mapKey(code, action);
        switch (key) {
            case Canvas.KEY_NUM2:
                keyUp = false;
                break;
            case Canvas.KEY_NUM4:
                keyLeft = false;
                break;
            case Canvas.KEY_NUM6:
                keyRight = false;
                break;
            case Canvas.KEY_NUM8:
                keyDown = false;
                break;
            default:
                break;
        }
        if (key == Canvas.KEY_NUM5) {
            powerCharging = false;
        }
    }

    /**
     * The menu command requests save-and-menu. Confirm acts as select in states 7 and 16, and in
     * state 6 it leaves the scorecard at once, whatever page is showing.
     */
    public final void onCommand(Command cmd) {
        if (cmd == menuCommand) {
            pendingAction = 2; // save/menu
        }

        if (state == 7 && cmd == confirmCommand) {
            selectPressed = true;
        }

        if (state == 16 && cmd == confirmCommand) {
            selectPressed = true;
        }
        if (state == 6 && cmd == confirmCommand) {
            canvas.hideCommand(confirmCommand);
            worldImages = null;
            tileMap = null;
            switch (gameMode) {
                case 1:
                    showResult();
                    loadTitleLines();
                    state = 14;
                    releaseImages();
                    resetKeys();
                    return;
                case 2:
                    Settings.set(6, 1);
                    state = 18;
                    pendingAction = 1;
                    releaseImages();
                    resetKeys();
                    break;
                default:
                    break;
            }
        }
    }

    public final int[][] getLevelMap() {
        return DEFAULT_LEVEL_MAP;
    }

    /**
     * Clears the engine's key state as well as the flags here, so neither side sees a press that
     * was already handled.
     */
    private void resetKeys() {
        game.clearKeys();
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        powerCharging = false;
        selectPressed = false;
    }

    // maps game actions to the matching number keys
    private int mapKey(int keyCode, int action) {
        // Game actions take priority; any other key passes through as its own code, so the number
        // keys also work directly.
        int mapped;
        switch (action) {
            case Canvas.UP:
                mapped = Canvas.KEY_NUM2;
                break;
            case Canvas.LEFT:
                mapped = Canvas.KEY_NUM4;
                break;
            case Canvas.RIGHT:
                mapped = Canvas.KEY_NUM6;
                break;
            case Canvas.DOWN:
                mapped = Canvas.KEY_NUM8;
                break;
            case Canvas.FIRE:
                mapped = Canvas.KEY_NUM5;
                break;
            default:
                mapped = keyCode;
                break;
        }
        return mapped;
    }

    protected final void onKeyRepeat(int keyCode, int action) {
        TextBox.scroll(0);
    }

    protected final void paintBackdrop(Graphics g) {
        paintBackground(g);
    }

    /**
     * Fills the background colour and adds sprite 69 at the bottom right, except on the selection,
     * scorecard, result, standings and final screens.
     */
    private void paintBackground(Graphics g) {
        g.setColor(52350);
        g.fillRect(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);

        if (state != 7 && state != 6 && state != 14 && state != 15
                && state != 16) {
            g.drawImage(getSprite(69), GameMIDlet.screenWidth, GameMIDlet.screenHeight,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Renders the course into one offscreen image: terrain first, then the static objects (pass 1)
     * and the walls, with the origin at 0,0. The sprite cache is dropped after each phase.
     */
    final void renderWorld() {
        int imageWidth = bufferWidth;
        int imageHeight = bufferHeight;

        // The image is created only once; later calls draw over the same image.
        if (worldImages == null) {
            worldImages = new Image[1][1];

            for (int y = 0; y < 1; y++) {
                for (int x = 0; x < 1; x++) {
                    worldImages[y][x] = Image.createImage(
                            bufferWidth,
                            bufferHeight);
                }
            }
        }

        for (int y = 0; y < 1; y++) {
            for (int x = 0; x < 1; x++) {
                Graphics g = worldImages[y][x].getGraphics();
                renderOffset[0] = imageWidth * x;
                renderOffset[1] = imageHeight * y;
                drawTerrain(g);
            }
        }
        spriteCache = null;
        for (int y = 0; y < 1; y++) {
            for (int x = 0; x < 1; x++) {
                Graphics g = worldImages[y][x].getGraphics();
                renderOffset[0] = imageWidth * x;
                renderOffset[1] = imageHeight * y;
                drawObjects(1, g);
                drawWalls(g);
            }
        }
        spriteCache = null;
    }

    /**
     * Only the low 16 bits of the id index the table. The cache array is created on first use or
     * after a release, and a missing image is decoded from its resource, after which
     * Resources.release is called.
     */
    static final Image getSprite(int i) {
        int index = i & 0xFFFF;
        if (spriteCache == null) {
            spriteCache = new Image[SPRITE_RESOURCES.length];
        }
        Image[] cache = spriteCache;
        if (cache[index] == null) {
            byte[] data = Resources.loadData(SPRITE_RESOURCES[index]);
            cache[index] = Image.createImage(data, 0, data.length);
            Resources.release();
        }
        return cache[index];
    }

    // value noise summed over five octaves
    static final int noise(int x, int y, int offset) {
        // Coordinates are fixed point with 12 fraction bits: the upper bits pick a lattice cell
        // and the lower 12 interpolate between four hashed corner values of 0-4095. Each octave
        // doubles the frequency and halves the amplitude, starting near half a corner value, so
        // the sum stays below about 4000. The result clears the sum's low four bits and adds a
        // hash value of 0-31.
        int totalNoise = 0;
        int amplitude = 4095;
        int octaves = 5;
        int hashX0 = 0;
        int hashY0 = 0;
        int hashY1 = 1;
        while (octaves-- > 0) {
            int lerpX = x & 0xfff;
            int lerpY = y & 0xfff;
            int cellX = x >> 12;
            int cellY = y >> 12;
            int nextX = cellX + 1;
            int nextY = cellY + 1;
            // Corner hashes use one multiply-add step for x and another for y.
            hashX0 = -1644122275 * cellX - 1644122275;
            int hashX1 = -1644122275 * nextX - 1644122275;
            hashY0 = 69069 * cellY + 69069;
            hashY1 = 69069 * nextY + 69069;
            int seedHash = -1644122275 * offset;
            // Each corner mixes the x hash, the y hash and the seed, applies one more step and
            // keeps 12 bits starting at bit 10.
            int noiseA = -1644122275 * (hashX0 ^ hashY0 ^ seedHash) - 1644122275 >> 10 & 0xfff;
            int noiseB = -1644122275 * (hashX1 ^ hashY0 ^ seedHash) - 1644122275 >> 10 & 0xfff;
            int noiseC = -1644122275 * (hashX0 ^ hashY1 ^ seedHash) - 1644122275 >> 10 & 0xfff;
            int noiseD = -1644122275 * (hashX1 ^ hashY1 ^ seedHash) - 1644122275 >> 10 & 0xfff;
            // Interpolates along x on the top and bottom edges, then along y between them.
            int top = noiseA + (lerpX * (noiseB - noiseA) >> 12);
            totalNoise += (top + (lerpY * (noiseC + (lerpX * (noiseD - noiseC) >> 12) - top) >> 12)) * amplitude >> 13;
            x <<= 1;
            y <<= 1;
            amplitude >>= 1;
        }
        // The fine grain added at the end comes from the last octave's hashes and the offset.
        return (totalNoise & 0xffff0) + (-1644122275 * (hashX0 + hashY0 + hashY1 + offset) - 1644122275 >> 10 & 0x1f);
    }

    static final void initTables() {
        // Builds each root one bit at a time from 256 down, keeping a bit only if the square stays
        // within q; the largest entry is 255 for q = 65280.
        sqrtTable = new short[256];
        for (int i = 0; i < 256; i++) {
            int q = i << 8;
            int root = 0;
            for (int bit = 256; bit != 0; bit >>= 1) {
                root ^= bit;
                if (root * root > q) {
                    root ^= bit;
                }
            }
            sqrtTable[i] = (short) root;
        }

        // Rotates a unit vector in fixed point with sin += k·cos, cos -= k·sin, where k =
        // 201/32768 is about 2π/1024, and mirrors each value into the other quadrants. Index 0 is
        // +1023, 256 is 0, 512 is -1023 and 768 is 0, so the entries follow a cosine of 1024 steps
        // per turn.
        sineTable = new short[1024];
        int sin = 0;
        int cos = 32768;
        for (int step = 1; step <= 256; step++) {
            sin += 201 * cos >> 15;
            cos -= 201 * sin >> 15;
            // Scales the 32768-based value down to 1024 and caps it at 1023.
            short value = (short) (sin >> 5);
            if (value > 1023) {
                value = 1023;
            }
            sineTable[256 - step] = value;
            sineTable[767 + step] = value;
            sineTable[255 + step] = (short) -value;
            if (value > 1023) {
                value = 1023;
            }
            sineTable[256 - step] = value;
            sineTable[767 + step] = value;
            sineTable[255 + step] = (short) -value;
            sineTable[768 - step] = (short) -value;
        }
        // Sets the four axis points exactly.
        sineTable[0] = 1023;
        sineTable[256] = 0;
        sineTable[512] = -1023;
        sineTable[768] = 0;
    }

    //tile look
    static final void drawTerrain(Graphics g) {
        // Walks the isometric grid row by row. Each column steps both x and y, moving 16 pixels
        // right; each row alternately advances the start cell in x or in y. Cells with a tile
        // index other than 0 or 255 get a shadow, side walls and a top sprite, and index 0 cells
        // get a noise-coloured ground patch.
        if (tileMap == null) {
            return;
        }
        int originX = -renderOffset[0];
        int originY = -renderOffset[1];
        int column = -originX / 16;
        int viewX = Minigolf3D.viewX;
        int viewY = Minigolf3D.viewY;
        int columns = bufferWidth / 16 + 2;
        // Rows are 4 pixels apart on screen, and extra rows and columns cover cells that overlap
        // the edges.
        int rows = bufferHeight / 4 + 7;
        int rowStartX = viewX - 2 + column;
        int rowStartY = viewY - 1 + column;
        short[][] gmap = tileMap;
        int mapw = mapWidth;
        int maph = mapHeight;
        int seed = noiseSeed;
        // isometric rows, alternately stepping right and up
        for (int row = 0; row < rows; row++) {
            int tileY = rowStartY;
            int tileX = rowStartX;
            if ((row & 1) == 1) {
                rowStartY--;
            } else {
                rowStartX++;
            }
            for (int col = 0; col < columns; col++) {
                tileY++;
                tileX++;
                short tile = 0;
                int tileIndex = 0;
                // Isometric projection: one step in x moves 8 right and 4 down, and one step in y
                // moves 8 right and 4 up, relative to the view cell.
                int screenX = (tileX + tileY - viewX - viewY) * 8 + originX;
                int screenY = (tileX - tileY - viewX + viewY) * 4 + originY;
                // Skips the outer cells, so the neighbour reads below stay inside the map, and
                // unpacks the tile index from bits 8-15.
                if (tileX > 1 && tileX < mapw - 1 && tileY > 1 && tileY < maph - 1
                        && (tileIndex = (tile = gmap[tileY][tileX]) >> 8 & 0xff) != 0
                        && tileIndex != 255) {
                    // The height byte is used directly as a pixel lift.
                    int lift = tile & 0xff;
                    int leftLift = gmap[tileY - 1][tileX] & 0xff;
                    int rightLift = gmap[tileY][tileX + 1] & 0xff;
                    screenY -= lift;
                    int relX = tileX - viewX;
                    int relY = tileY - viewY;
                    int wallX = (relX + relY - 1) * 8 + originX;
                    // The left and right faces reach down to the neighbouring cells' heights and
                    // are filled with wall sprites in 8-pixel steps.
                    int leftBottom = (relX - relY + 1) * 4 - leftLift + originY;
                    int rightBottom = (relX + 1 - relY) * 4 - rightLift + originY;
                    tileX = relX + viewX;
                    tileY = relY + viewY;
                    int leftY = screenY + 4;
                    Image shadow = getSprite(6);
                    g.drawImage(shadow, screenX, screenY + lift + 4 + 4 - shadow.getHeight(), 0);
                    // Index 10 has no left face, and 11 and 8 have no right face; 8 uses its own
                    // left-face sprite.
                    if (tileIndex != 10) {
                        Image wall;
                        if (tileIndex == 8) {
                            wall = getSprite(23);
                        } else {
                            wall = getSprite(21);
                        }
                        for (; leftY < leftBottom; leftY += 8) {
                            g.drawImage(wall, wallX, leftY, 0);
                        }
                    }
                    int rightY = screenY + 4;
                    if (tileIndex != 11 && tileIndex != 8) {
                        Image wall = getSprite(22);
                        for (; rightY < rightBottom; rightY += 8) {
                            g.drawImage(wall, wallX + 8, rightY, 0);
                        }
                    }
                    Image top = getSprite(tileIndex);
                    g.drawImage(top, wallX, screenY + 4 + 4 - top.getHeight(), 0);
                }
                if (tileIndex == 0) {
                    // empty tile: water or sand coloured by noise
                    int level = (noise(tileX << 5, tileY << 5, seed) >> 2) - 512;
                    // The level is the noise at 32 units per cell, quartered and shifted down by
                    // 512. At or below zero the colour follows a depth of 0-127 in two bands;
                    // above zero it follows level/2 in two bands.
                    if (level <= 0) {
                        int depth = -level;
                        if (depth < 0) {
                            depth = 0;
                        }
                        if (depth > 127) {
                            depth = 127;
                        }
                        // Example: level -100 gives depth 100 and shade 27, which falls below 96,
                        // is lowered to 0 and yields (15, 100, 230).
                        int shade = 127 - depth;
                        int red;
                        int green;
                        int blue;
                        if (shade < 96) {
                            shade -= 32;
                            if (shade < 0) {
                                shade = 0;
                            }
                            red = 15 + (shade << 1);
                            green = 100 + (shade * 3 >> 1);
                            blue = 230 + (shade >> 2);
                        } else {
                            shade -= 96;
                            red = 143 + (shade * 3 >> 1);
                            green = 196 + (shade >> 1);
                            blue = 246 - (shade << 1);
                        }
                        g.setColor(red, green, blue);
                    } else {
                        // The colour rises with level and is clamped to 0-255; blue has no lower
                        // clamp.
                        int sand = level >> 1;
                        int bright = sand >> 6;
                        int red;
                        int green;
                        int blue;
                        if (sand < 32) {
                            red = 219 + sand + bright;
                            green = 212 - (sand >> 2) + bright;
                            blue = 182 - (sand << 1) + bright;
                        } else {
                            sand -= 32;
                            red = 241 + (sand >> 2) + bright;
                            green = 204 + sand + bright;
                            blue = 118 + bright;
                        }
                        if (red > 255) {
                            red = 255;
                        }
                        if (red < 0) {
                            red = 0;
                        }
                        if (green > 255) {
                            green = 255;
                        }
                        if (green < 0) {
                            green = 0;
                        }
                        if (blue > 255) {
                            blue = 255;
                        }
                        g.setColor(red, green, blue);
                    }
                    // The patch is a rounded 16x8 rectangle raised by the cell's height byte.
                    g.fillRoundRect(screenX - 8, screenY - tile - 2, 16, 8, 2, 2);
                }
            }
        }
    }

    /**
     * Draws cell 'frame' of a horizontal strip of 'frames' cells, with its bottom centre at (x,
     * y). The clip is trimmed at the left and top edges, and nothing is drawn when the cell lies
     * wholly left of or above the screen. With a 64-pixel strip of 4 frames, frame 2 at x 100
     * clips from 92 and draws the strip at 60.
     */
    final void drawSprite(int id, int x, int y, int frame, int frames, Graphics g) {
        Image image = getSprite(id);
        int frameWidth = image.getWidth() / frames;
        int height = image.getHeight();
        int top = y - height;
        int left = x - (frameWidth >> 1);
        int fullWidth = frameWidth;
        if (left + frameWidth > 0 && top + height > 0) {
            int clipX = left;
            int clipY = top;
            if (left < 0) {
                frameWidth += left;
                clipX = 0;
            }
            if (top < 0) {
                height += top;
                clipY = 0;
            }
            g.setClip(clipX, clipY, frameWidth, height);
            g.drawImage(image, left - frame * fullWidth, top, 0);
            g.setClip(0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight);
        }
    }

    /**
     * Draws the course objects; pass 0 draws the animated ones, any other
     * pass the static ones.
     */
    final void drawObjects(int pass, Graphics g) {
        // animTime starts at frameTime·7/4 and moves by a large constant for each object, so
        // objects of the same type animate out of phase.
        int animTime = frameTime * 7 >> 2;
        int originX = -renderOffset[0];
        int originY = -renderOffset[1];
        short[] sine = sineTable;
        int count = objects.length;
        for (int n = 0; n < count; n++) {
            byte[] objData = objects[n];
            byte objX = objData[1];
            byte objY = objData[2];
            byte objType = objData[0];
            int lift = 0;
            int tileType = 0;
            // Objects outside the map, or on empty tiles, sit at height 0.
            if (objX >= 0 && objX < mapWidth && objY >= 0 && objY < mapHeight) {
                short tile = tileMap[objY][objX];
                tileType = tile >> 8 & 0xff;
                lift = tile & 0xff;
            }
            if (tileType == 0) {
                lift = 0;
            }
            int relX = objX - viewX;
            int relY = objY - viewY;
            // Objects are placed at their cell's left corner, one row lower than the terrain
            // projection.
            int px = (relX + relY - 1) * 8 + originX;
            int py = (relX - relY + 2) * 4 - lift + originY;
            animTime -= 1644122275;
            if (pass == 0) {
                switch (objType) {
                    // Switches between sprites 51 and 50 on bit 10 of animTime and draws them above
                    // the height of sprite 26.
                    case 26: {
                        getSprite(51);
                        getSprite(50);
                        Image image;
                        if ((animTime & 0x400) == 0) {
                            image = getSprite(51);
                            px -= 11;
                        } else {
                            image = getSprite(50);
                            px -= 11;
                        }
                        int height = image.getHeight();
                        int width = image.getWidth();
                        int top = py - (height + getSprite(26).getHeight());
                        // Drawn only when part of the image lies on screen.
                        if (px + width > 0 && top + height > 0 && px < GameMIDlet.screenWidth
                                && top < GameMIDlet.screenHeight) {
                            g.drawImage(image, px, top, 0);
                        }
                        break;
                    }
                    case 37: {
                        // windmill sails
                        if (sineTable == null) {
                            // The sail maths needs sineTable.
                            initTables();
                        }
                        // Four sails a quarter turn (256 steps) apart, turning one step per 16
                        // units of animTime. Each sail is built in a local frame scaled by table
                        // values (1023 ≈ 1) and projected with x' = 8X/1024 and y' = 4(2Y - X)/1024;
                        // each line is drawn three times, one pixel apart, for thickness.
                        py += 8;
                        int left = px - ((getSprite(37).getWidth() >> 1) + 8 >> 1);
                        Image image = getSprite(37);
                        int angle = animTime >> 4;
                        int height = image.getHeight();
                        int width = image.getWidth();
                        g.setColor(8930304);
                        int hubY = py - (height * 3 >> 2);
                        int hubX = left + (width * 3 >> 2);
                        for (int blade = 0; blade < 4; blade++) {
                            // The angle is offset by -16 and masked to 0-1023.
                            int a = angle - 16 + (blade << 8) & 0x3ff;
                            short cos = sine[256 - a & 0x3ff];
                            short sin = sine[a];
                            int baseX = sin * 2;
                            int baseY = cos * 2;
                            int tipX = sin * 7;
                            int tipY = cos * 7;
                            int dx = tipX * 8 >> 10;
                            int dy = (-tipX + tipY + tipY) * 4 >> 10;
                            g.drawLine(hubX, hubY, hubX + dx, hubY + dy);
                            g.drawLine(hubX + 1, hubY, hubX + dx + 1, hubY + dy);
                            g.drawLine(hubX, hubY + 1, hubX + dx, hubY + dy + 1);
                            // Cross strokes from 2 to 7 units along the sail connect its edge to
                            // its centre line.
                            for (int k = 2; k <= 7; k++) {
                                tipX = sin * k;
                                tipY = cos * k;
                                int edgeX = tipX + cos * 2;
                                int edgeY = tipY - sin * 2;
                                int lineX = tipX * 8 >> 10;
                                int lineY = (-tipX + tipY + tipY) * 4 >> 10;
                                int edgeScreenX = edgeX * 8 >> 10;
                                int edgeScreenY = (-edgeX + edgeY + edgeY) * 4 >> 10;
                                g.drawLine(hubX + edgeScreenX, hubY + edgeScreenY, hubX + lineX, hubY + lineY);
                                g.drawLine(hubX + edgeScreenX + 1, hubY + edgeScreenY, hubX + lineX + 1, hubY + lineY);
                                g.drawLine(hubX + edgeScreenX, hubY + edgeScreenY + 1, hubX + lineX, hubY + lineY + 1);
                            }
                            // Strokes from the inner to the outer end close the sail outline.
                            for (int k = 0; k <= 2; k++) {
                                int innerX = baseX + cos * k;
                                int innerY = baseY - sin * k;
                                int outerX = tipX + cos * k;
                                int outerY = tipY - sin * k;
                                int innerScreenX = innerX * 8 >> 10;
                                int innerScreenY = (-innerX + innerY + innerY) * 4 >> 10;
                                int outerScreenX = outerX * 8 >> 10;
                                int outerScreenY = (-outerX + outerY + outerY) * 4 >> 10;
                                g.drawLine(hubX + outerScreenX, hubY + outerScreenY, hubX + innerScreenX, hubY + innerScreenY);
                                g.drawLine(hubX + outerScreenX + 1, hubY + outerScreenY, hubX + innerScreenX + 1, hubY + innerScreenY);
                                g.drawLine(hubX + outerScreenX, hubY + outerScreenY + 1, hubX + innerScreenX, hubY + innerScreenY + 1);
                            }
                        }
                        break;
                    }
                    case 71: {
                        // A 64-step cycle from bits 8-13 of animTime, of which only the first 18
                        // steps draw. Sprite 70 plays frames 0-3 in steps 0-7 and again in 10-17,
                        // while sprite 71 rises and falls during steps 2-9.
                        int step = animTime >> 8 & 0x3f;
                        getSprite(70);
                        getSprite(71);
                        if (step < 18) {
                            if (step < 8) {
                                drawSprite(70, px, py, step >> 1, 4, g);
                            }
                            if (step >= 10) {
                                drawSprite(70, px, py, step - 10 >> 1, 4, g);
                            }
                            if (step >= 2 && step < 10) {
                                int z = step - 2;
                                if (z > 3) {
                                    // z runs 0,1,2,3,4,3,2,1, so sprite 71 sits (z + 1)·4 pixels
                                    // up, from 4 to 20.
                                    z = 8 - z;
                                }
                                drawSprite(71, px, py - (z + 1) * 4, step - 2 >> 2, 2, g);
                            }
                        }
                        break;
                    }
                    // Moves left across the buffer as time passes, wrapping every 1.5 buffer
                    // widths, and cycles frames 0-4.
                    case 72:
                        drawSprite(72, bufferWidth - (((animTime & 0xffffff) * 16 >> 10) - originX & 0xffffff) % (bufferWidth * 3 >> 1),
                                py, (animTime >>> 9) % 5, 5, g);
                        break;
                    // Travels along the map's x axis: a fixed-point position of relX·1024 plus
                    // animTime/2, wrapped at 16 bits (64 cells), projected like the terrain.
                    case 73: {
                        int travel = animTime >> 1;
                        drawSprite(73, ((((relX << 10) + travel & 0xffff) - 10000 + (relY << 10) - 1024) * 8 >> 10) + originX,
                                ((((relX << 10) + travel & 0xffff) - 10000 - (relY << 10) + 2048) * 4 >> 10) - lift + originY,
                                (animTime >>> 9) % 2, 2, g);
                        break;
                    }
                    // Same path as case 72 at half the speed, with two frames.
                    case 74:
                        drawSprite(74, bufferWidth - (((animTime & 0xffffff) * 16 >> 11) - originX & 0xffffff) % (bufferWidth * 3 >> 1),
                                py, (animTime >>> 9) % 2, 2, g);
                        break;
                    default:
                        break;
                }
            } else {
                // Types 25, 26, 32-35 and 37 draw the sprite with their own id from the cell's
                // bottom left; 27, 38 and 39 draw a centred sprite and skip that; any other type
                // draws nothing in this pass.
                switch (objType) {
                    case 25:
                    case 26:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        break;
                    case 27: {
                        Image image = getSprite(65);
                        g.drawImage(image, px + 8 - (image.getWidth() >> 1),
                                py - 4 - (image.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    case 37:
                        py += 8;
                        px -= (getSprite(37).getWidth() >> 1) + 8 >> 1;
                        break;
                    case 38: {
                        Image image = getSprite(66);
                        g.drawImage(image, px + 8 - (image.getWidth() >> 1),
                                py - 4 - (image.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    case 39: {
                        Image flag;
                        if (flagRaised) {
                            flag = getSprite(68);
                        } else {
                            flag = getSprite(68);
                        }
                        g.drawImage(flag, px + 8 - (flag.getWidth() >> 1),
                                py - 4 - (flag.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    default:
                        continue;
                }
                Image image = getSprite(objType);
                g.drawImage(image, px, py - image.getHeight(), 0);
            }
        }
    }

    /**
     * Each wall is a line between two cell corners, lifted to the highest of the four cells that
     * share each corner. Four layers, each one pixel higher and brighter, give it height, and
     * three parallel lines give it width.
     */
    final void drawWalls(Graphics g) {
        int originX = -renderOffset[0];
        int originY = -renderOffset[1];
        // four stacked lines give the walls their height
        for (int layer = 0; layer < 4; layer++) {
            // The shade goes 0, 28, 56, 84 by layer, with red twice green, so the top line is
            // brightest.
            int shade = 112 * layer / 4;
            g.setColor(shade * 2, shade, 0);
            int count = walls.length;
            for (int n = 0; n < count; n++) {
                byte[] wall = walls[n];
                byte x1 = wall[1];
                byte y1 = wall[2];
                byte x2 = wall[3];
                byte y2 = wall[4];
                // Both ends must lie inside the map and off the first two rows and columns,
                // because each corner also reads the cells at -1.
                if (x1 > 1 && x1 < mapWidth && x2 > 1 && x2 < mapWidth && y1 > 1 && y1 < mapHeight && y2 > 1
                        && y2 < mapHeight) {
                    short tile = tileMap[y1][x1];
                    int type = tile >> 8 & 0xff;
                    int startHeight = tile & 0xff;
                    // Some tile types add 4 to the corner they raise; each of the four cells
                    // around a corner has its own set of such types.
                    if (type == 5 || type == 4 || type == 16 || type == 15) {
                        startHeight += 4;
                    }
                    short upTile = tileMap[y1 - 1][x1];
                    int upType = upTile >> 8 & 0xff;
                    int upHeight = upTile & 0xff;
                    if (upType == 5 || upType == 3 || upType == 16 || upType == 14) {
                        upHeight += 4;
                    }
                    short leftTile = tileMap[y1][x1 - 1];
                    int leftType = leftTile >> 8 & 0xff;
                    int leftHeight = leftTile & 0xff;
                    if (leftType == 4 || leftType == 2 || leftType == 15 || leftType == 13) {
                        leftHeight += 4;
                    }
                    short cornerTile = tileMap[y1 - 1][x1 - 1];
                    int cornerType = cornerTile >> 8 & 0xff;
                    int cornerHeight = cornerTile & 0xff;
                    if (cornerType == 2 || cornerType == 3 || cornerType == 13 || cornerType == 14) {
                        cornerHeight += 4;
                    }
                    // The corner takes the greatest of the four heights, so the wall rests on the
                    // highest cell touching it.
                    if (startHeight < upHeight) {
                        startHeight = upHeight;
                    }
                    if (startHeight < leftHeight) {
                        startHeight = leftHeight;
                    }
                    if (startHeight < cornerHeight) {
                        startHeight = cornerHeight;
                    }
                    int startLift = startHeight;
                    int startRelX = wall[1] - viewX;
                    int startRelY = wall[2] - viewY;
                    int startX = (startRelX + startRelY - 1) * 8 + originX;
                    int startY = (startRelX - startRelY + 1) * 4 - startLift + originY;

                    short endTile = tileMap[y2][x2];
                    int endType = endTile >> 8 & 0xff;
                    int endHeight = endTile & 0xff;
                    if (endType == 5 || endType == 4 || endType == 16 || endType == 15) {
                        endHeight += 4;
                    }
                    short endUpTile = tileMap[y2 - 1][x2];
                    int endUpType = endUpTile >> 8 & 0xff;
                    int endUpHeight = endUpTile & 0xff;
                    if (endUpType == 5 || endUpType == 3 || endUpType == 16 || endUpType == 14) {
                        endUpHeight += 4;
                    }
                    short endLeftTile = tileMap[y2][x2 - 1];
                    int endLeftType = endLeftTile >> 8 & 0xff;
                    int endLeftHeight = endLeftTile & 0xff;
                    if (endLeftType == 4 || endLeftType == 2 || endLeftType == 15 || endLeftType == 13) {
                        endLeftHeight += 4;
                    }
                    short endCornerTile = tileMap[y2 - 1][x2 - 1];
                    int endCornerType = endCornerTile >> 8 & 0xff;
                    int endCornerHeight = endCornerTile & 0xff;
                    if (endCornerType == 2 || endCornerType == 3 || endCornerType == 13 || endCornerType == 14) {
                        endCornerHeight += 4;
                    }
                    if (endHeight < endUpHeight) {
                        endHeight = endUpHeight;
                    }
                    if (endHeight < endLeftHeight) {
                        endHeight = endLeftHeight;
                    }
                    if (endHeight < endCornerHeight) {
                        endHeight = endCornerHeight;
                    }
                    int endLift = endHeight;
                    int endRelX = wall[3] - viewX;
                    int endRelY = wall[4] - viewY;
                    int endX = (endRelX + endRelY - 1) * 8 + originX;
                    int endY = (endRelX - endRelY + 1) * 4 - endLift + originY;
                    // A zero-length wall is stretched into a short diagonal so it still shows.
                    if (endX == startX && endY == startY) {
                        endX++;
                        endY++;
                        startX--;
                        startY--;
                    }
                    // The three lines one pixel apart give the wall its width.
                    g.drawLine(startX - 1, startY - layer, endX - 1, endY - layer);
                    g.drawLine(startX, startY - layer, endX, endY - layer);
                    g.drawLine(startX + 1, startY - layer, endX + 1, endY - layer);
                }
            }
        }
    }
}
