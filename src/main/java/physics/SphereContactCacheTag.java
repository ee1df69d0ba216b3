package physics;

/**
 * Marker type for the package-private SphereContactCache constructor.
 *
 */

final class SphereContactCacheTag {
}
