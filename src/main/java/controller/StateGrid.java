package controller;

/**
 * Each cell holds one of four states; a new grid and reset() both start every cell at IDLE.
 */
public class StateGrid {
    final static byte PRESSED = 0x0;
    final static byte RELEASED = 0x1;
    final static byte REPEATED = 0x2;
    final static byte IDLE = 0x3;
    private byte[] states;

    public StateGrid(int capacity) {
        states = new byte[capacity];

        for (int i = 0; i < capacity; ++i) {
            states[i] = IDLE;
        }
    }

    public final void reset() {
        for (int i = 0; i < states.length; ++i) {
            states[i] = IDLE;
        }
    }

    public final boolean isRepeated(int index) {
        if (isValidIndex(index)) {
            if (states[index] == REPEATED) {
                return true;
            }

            return false;
        }

        return false;
    }

    public final boolean isPressed(int index) {
        if (isValidIndex(index)) {
            if (states[index] == PRESSED) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Returns true only when the cell was RELEASED, and then turns it IDLE, so a second call on
     * the same cell returns false. A REPEATED cell returns false and is left as is.
     */
    public final boolean takeReleased(int index) {
        if (isValidIndex(index)) {
            boolean wasReleased = states[index] == RELEASED;

            if (states[index] == RELEASED) {
                states[index] = IDLE;
            }

            return wasReleased;
        }

        return false;
    }

    /**
     * Index goes through mapIndex first, so subclasses can remap it; out-of-range indices are
     * ignored. RELEASED or IDLE becomes PRESSED, while PRESSED or REPEATED becomes REPEATED.
     */
    public final void press(int index) {
        index = mapIndex(index);

        if (isValidIndex(index)) {
            if (states[index] == RELEASED || states[index] == IDLE) {
                states[index] = PRESSED;

                return;
            }

            if (states[index] == PRESSED || states[index] == REPEATED) {
                states[index] = REPEATED;

                return;
            }
        }
    }

    /**
     * RELEASED or IDLE becomes IDLE, while PRESSED or REPEATED becomes RELEASED. Out-of-range
     * indices are ignored.
     */
    public final void release(int index) {
        index = mapIndex(index);

        if (isValidIndex(index)) {
            if (states[index] == PRESSED || states[index] == REPEATED) {
                states[index] = RELEASED;

                return;
            }

            if (states[index] == RELEASED || states[index] == IDLE) {
                states[index] = IDLE;

                return;
            }
        }
    }

    public final void clearAll() {
        for (int i = 0; i < states.length; ++i) {
            states[i] = IDLE;
        }
    }

    /**
     * Identity mapping here; release and press call it, the query methods do not.
     */
    protected int mapIndex(int index) {
        return index;
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < states.length;
    }
}
