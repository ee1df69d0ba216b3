/*
 * Immutable holder for one integer time value set at construction.
 */
package timing;

public final class TimeStep {
    private int time = 0;

    public TimeStep(int time) {
        this.time = time;
    }

    public final int getTime() {
        return time;
    }
}
