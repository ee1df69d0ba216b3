package controller;

/**
 * Each cell holds one of four states; a new grid and reset() both start every cell at MASKED.
 */
public class StateGrid {
    final static byte EMPTY = 0x0;
    final static byte CLAIMED = 0x1;
    final static byte MARKED = 0x2;
    final static byte MASKED = 0x3;
    private byte[] states;

    public StateGrid(int capacity) {
        states = new byte[capacity];

        for (int i = 0; i < capacity; ++i) {
            states[i] = MASKED;
        }
    }

    public final void reset() {
        for (int i = 0; i < states.length; ++i) {
            states[i] = MASKED;
        }
    }

    public final boolean isMarked(int index) {
        if (isValidIndex(index)) {
            if (states[index] == MARKED) {
                return true;
            }

            return false;
        }

        return false;
    }

    public final boolean isEmpty(int index) {
        if (isValidIndex(index)) {
            if (states[index] == EMPTY) {
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Returns true only when the cell was CLAIMED, and then turns it MASKED, so a second call on
     * the same cell returns false. Despite the name, a MARKED cell returns false and is left as
     * is.
     */
    public final boolean takeMarked(int index) {
        if (isValidIndex(index)) {
            boolean wasClaimed = states[index] == CLAIMED;

            if (states[index] == CLAIMED) {
                states[index] = MASKED;
            }

            return wasClaimed;
        }

        return false;
    }

    /**
     * Index goes through mapIndex first, so subclasses can remap it; out-of-range indices are
     * ignored. CLAIMED or MASKED becomes EMPTY, while EMPTY or MARKED becomes MARKED.
     */
    public final void releaseCell(int index) {
        index = mapIndex(index);

        if (isValidIndex(index)) {
            if (states[index] == CLAIMED || states[index] == MASKED) {
                states[index] = EMPTY;

                return;
            }

            if (states[index] == EMPTY || states[index] == MARKED) {
                states[index] = MARKED;

                return;
            }
        }
    }

    /**
     * CLAIMED or MASKED becomes MASKED, while EMPTY or MARKED becomes CLAIMED. Out-of-range
     * indices are ignored.
     */
    public final void claimCell(int index) {
        index = mapIndex(index);

        if (isValidIndex(index)) {
            if (states[index] == EMPTY || states[index] == MARKED) {
                states[index] = CLAIMED;

                return;
            }

            if (states[index] == CLAIMED || states[index] == MASKED) {
                states[index] = MASKED;

                return;
            }
        }
    }

    public final void clearAll() {
        for (int i = 0; i < states.length; ++i) {
            states[i] = MASKED;
        }
    }

    /**
     * Identity mapping here; claimCell and releaseCell call it, the query methods do not.
     */
    protected int mapIndex(int index) {
        return index;
    }

    private boolean isValidIndex(int index) {
        return index >= 0 && index < states.length;
    }
}
