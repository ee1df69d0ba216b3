import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. Frames are drawn into an offscreen buffer by the loop thread, and paint
 * only copies it out. Keys, commands and hiding are queued in events for the loop thread. A soft
 * key fires the last shown command, since a full-screen canvas gets soft keys as plain keys.
 */
class GameScreen extends Canvas implements CommandListener {
    static final int PRESSED = 0;
    static final int RELEASED = 1;
    static final int REPEATED = 2;
    static final int HIDDEN = 3;
    /**
     * Left and right soft key codes of the common phones and MicroEmulator's default device.
     */
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    final Image buffer;
    /**
     * Queued int[] {type, key code} entries and Command objects, oldest first.
     */
    final Vector events = new Vector();
    /**
     * Commands on show and, at the same index, the image each draws (or null).
     */
    final Vector commands = new Vector();
    private final Vector images = new Vector();

    GameScreen() {
        setFullScreenMode(true);
        buffer = Image.createImage(getWidth(), getHeight());
        setCommandListener(this);
    }

    final void showCommand(Command command, Image image) {
        hideCommand(command);
        addCommand(command);
        commands.addElement(command);
        images.addElement(image);
    }

    final void hideCommand(Command command) {
        int i = commands.indexOf(command);
        if (i >= 0) {
            removeCommand(command);
            commands.removeElementAt(i);
            images.removeElementAt(i);
        }
    }

    /**
     * Draws the images of the commands on show at the bottom left.
     */
    final void paintCommands(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        for (int i = 0; i < images.size(); i++) {
            Image image = (Image) images.elementAt(i);
            if (image != null) {
                g.drawImage(image, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        events.addElement(new int[]{PRESSED, keyCode});
    }

    protected void keyReleased(int keyCode) {
        events.addElement(new int[]{RELEASED, keyCode});
    }

    protected void keyRepeated(int keyCode) {
        events.addElement(new int[]{REPEATED, keyCode});
    }

    protected void hideNotify() {
        events.addElement(new int[]{HIDDEN, 0});
    }

    public void commandAction(Command c, Displayable d) {
        events.addElement(c);
    }
}
