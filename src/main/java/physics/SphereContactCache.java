package physics;

/**
 * Holds the depth computed by SphereContact's detect method.
 */

final class SphereContactCache {
    /**
     * Written by SphereContact.detect and read by getDepth; it keeps its last value between detect
     * calls.
     */
    public float depth;

    private SphereContactCache(SphereContact sphereContact) {
    }

    /**
     * The tag parameter is ignored and exists only to pick this constructor.
     */
    SphereContactCache(SphereContact sphereContact, SphereContactCacheTag cacheTag) {
        this(sphereContact);
    }
}
