package controller;

/**
 * Key state grid with one cell a key; release and press take a device key code, which
 * mapKey turns into the cell. KEY_NONE lies outside the grid, so StateGrid ignores it.
 */
public abstract class InputMapper extends StateGrid {
    public final static int KEY_NONE = -1;
    public final static int KEY_UP = 0;
    public final static int KEY_DOWN = 1;
    public final static int KEY_LEFT = 2;
    public final static int KEY_RIGHT = 3;
    public final static int KEY_FIRE = 4;
    public final static int KEY_GAME_A = 5;
    public final static int KEY_GAME_B = 6;
    public final static int KEY_GAME_C = 7;
    public final static int KEY_GAME_D = 8;

    public InputMapper() {
        super(9);
    }

    protected abstract int mapKey(int keyCode);

    protected final int mapIndex(int index) {
        return mapKey(index);
    }
}
