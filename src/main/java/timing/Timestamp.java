package timing;

/**
 * Holds one int time value that never changes after construction.
 */
public final class Timestamp {
    private int time = 0;

    public Timestamp(int time) {
        this.time = time;
    }

    public final int getTime() {
        return time;
    }
}
