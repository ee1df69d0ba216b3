/*
 * Defines what a playable level provides: loading, per-layer drawing, terrain height, obstacle
 * tests, collision meshes, and start and goal positions. By default heightAt is flat at 0 and
 * renderMovers draws nothing.
 */
package core;

import math.Vector3;
import primitives.CollisionMesh;

public abstract class LevelBase {
    public abstract void loadLevel(String s);

    public float heightAt(float x, float z) {
        return 0f;
    }

    public abstract void renderLayer(int layer);

    public abstract void setLayerHeight(int layer, float y);

    public void renderMovers() {
    }

    public abstract CollisionMesh[][] getTiles();

    public abstract boolean hitsObstacle(Vector3 v);

    protected static final boolean isGoalTile(int id) {
        return id >= 78 && id <= 79;
    }

    protected static final boolean isStartTile(int id) {
        return id >= 48 && id <= 52;
    }

    public abstract Vector3 getStartPosition();

    public abstract Vector3 getGoalPosition();
}
