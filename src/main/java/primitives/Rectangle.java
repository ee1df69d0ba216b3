package primitives;

/**
 * Footprint on the XZ plane; CollisionMesh moves its fields in place.
 */
public final class Rectangle {
    public float minX;
    public float minZ;
    public float maxX;
    public float maxZ;

    public Rectangle(float minX, float minZ, float maxX, float maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }
}
