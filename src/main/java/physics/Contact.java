package physics;

/**
 * Possible contact between two objects.
 */

public interface Contact {
    /**
     * Acts on the detected contact; implementations may do nothing.
     */
    abstract void apply();

    abstract Contact copy();

    abstract float getDepth();

    /**
     * Must be called before getDepth reads a fresh value.
     */
    abstract boolean detect();

    abstract boolean isDeeperThan(Contact contact);
}
