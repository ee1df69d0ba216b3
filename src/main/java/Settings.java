/**
 * Numbered game settings kept in memory for the run. Slots in use: 3 sound (0 = on), 6 no saved
 * game (1) or one (0), 7 resume (1) or new game (0), 9 game mode, 10 course, 11 hole, 12 players
 * (starts at 1).
 */
final class Settings {
    private static final int[] slots = new int[13];

    static {
        slots[12] = 1;
    }

    static int get(int slot) {
        return slots[slot];
    }

    static void set(int slot, int value) {
        slots[slot] = value;
    }
}
