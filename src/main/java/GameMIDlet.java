import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet framework a game extends (the game also implements GameCallbacks). One loop thread
 * runs the intro, then the menus and the levels; it alone calls the game, dispatching the keys
 * and commands that the canvas queued at the start of each frame, and draws each frame into the
 * canvas buffer before showing it.
 */
public abstract class GameMIDlet extends MIDlet implements Runnable {
    /**
     * Time one frame is given, in milliseconds.
     */
    static final int FRAME_TIME = 50;
    static int screenWidth;
    static int screenHeight;
    GameScreen canvas;
    SoundPlayer sound;
    Menu menu;
    HighScores highScores;
    final GameCallbacks callbacks;
    /**
     * True until updateIntro has returned false.
     */
    boolean intro = true;
    private volatile boolean running;
    private Thread loop;

    protected GameMIDlet() {
        callbacks = (GameCallbacks) this;
        canvas = new GameScreen();
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        sound = new SoundPlayer();
        menu = new Menu(this);
        highScores = new HighScores();
    }

    /**
     * Draws a frame of whatever shows (intro, menu or level) and puts it on the screen at once.
     */
    final void repaintNow() {
        Graphics g = canvas.buffer.getGraphics();
        if (intro) {
            paintIntro(g);
        } else if (menu.visible) {
            menu.paint(g);
        } else {
            callbacks.paint(g, false);
            canvas.paintCommands(g);
        }
        canvas.repaint();
        canvas.serviceRepaints();
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
        onResume();
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
        onPause();
    }

    /**
     * Ends the loop and, unless called from it, waits for it to finish.
     */
    protected void destroyApp(boolean unconditional) {
        running = false;
        sound.stopAll();
        if (loop != null && loop != Thread.currentThread()) {
            try {
                loop.join(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Ends the MIDlet (the menu's Exit).
     */
    final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void run() {
        long start = System.currentTimeMillis();
        int frame = 0;
        loadImages();
        while (running) {
            long frameStart = System.currentTimeMillis();
            int time = (int) (frameStart - start);
            dispatchEvents();
            if (intro) {
                if (!updateIntro(frame, time)) {
                    intro = false;
                    unloadImages();
                    menu.show(Menu.MAIN);
                }
            } else if (!menu.visible) {
                callbacks.updateGame(frame, time);
                callbacks.handleMenu();
            }
            if (!running) {
                break;
            }
            repaintNow();
            frame++;
            long wait = FRAME_TIME - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Hands the queued events on: to the menu while it shows (presses only), else to the game. A
     * soft key during a level fires the last shown command, and the canvas hidden during a level
     * calls onExit. It stops after a press, so the frame sees the press before its release.
     */
    private void dispatchEvents() {
        int type = -1;
        while (type != GameScreen.PRESSED && canvas.events.size() > 0) {
            Object event = canvas.events.elementAt(0);
            canvas.events.removeElementAt(0);
            boolean playing = !intro && !menu.visible;
            if (event instanceof Command) {
                if (playing) {
                    callbacks.onCommand((Command) event);
                }
                continue;
            }
            type = ((int[]) event)[0];
            int code = ((int[]) event)[1];
            if (type == GameScreen.HIDDEN) {
                if (playing) {
                    onExit();
                }
            } else if (menu.visible) {
                if (type == GameScreen.PRESSED) {
                    menu.keyPressed(canvas.getGameAction(code));
                }
            } else if (type == GameScreen.PRESSED) {
                if (playing && canvas.commands.size() > 0
                        && (code == GameScreen.SOFT_LEFT || code == GameScreen.SOFT_RIGHT)) {
                    callbacks.onCommand((Command) canvas.commands.lastElement());
                } else {
                    callbacks.onKeyPressed(code, canvas.getGameAction(code));
                }
            } else if (type == GameScreen.RELEASED) {
                callbacks.onKeyReleased(code, canvas.getGameAction(code));
            } else {
                onKeyRepeat(code, canvas.getGameAction(code));
            }
        }
    }

    protected abstract void onResume();

    protected abstract void onPause();

    protected abstract void onExit();

    protected abstract void loadImages();

    protected abstract void unloadImages();

    protected abstract boolean updateIntro(int frame, int time);

    protected abstract void paintIntro(Graphics g);

    protected abstract void updateSound();

    protected abstract void onKeyRepeat(int keyCode, int action);

    protected abstract void paintBackdrop(Graphics g);
}
