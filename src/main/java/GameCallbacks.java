import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The public callbacks through which GameMIDlet drives a game: each frame of a running level
 * calls updateGame, handleMenu and paint in that order; keys and commands arrive here while a
 * level runs; the menu calls startLevel, formatScore and getLevelMap.
 */
public interface GameCallbacks {
    void updateGame(int frame, int time);

    void paint(Graphics g, boolean forceRedraw);

    void onKeyPressed(int code, int action);

    void onKeyReleased(int code, int action);

    void onCommand(Command cmd);

    void startLevel();

    void handleMenu();

    String formatScore(int row, int column, int value);

    int[][] getLevelMap();
}
