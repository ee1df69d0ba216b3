/*
 * Ties one physics body to a golf ball model and a shadow model. The constructor loads both models
 * and registers the body with the given world. After that, update must be called each frame to
 * copy the body's position into the models and to pick the body's damping from the level. The ball
 * model is drawn at the body position times displayScale, while the shadow uses GameConfig's
 * scale, so the two scales are applied separately. hide and show only stop or resume drawing, and
 * the body keeps being simulated.
 */
package core;

import midatro.Model;
import math.Vector3;
import physics.Body;
import physics.World;
import primitives.BoundingSphere;

import java.io.IOException;

final class Ball {
    private Model golfBallModel;
    private Model shadowModel;
    private Body body;
    private LevelBase level;
    /**
     * Reused by update on every call rather than allocated each frame.
     */
    private Vector3 shadowPosition = new Vector3();
    private boolean visible;
    private float displayScale;

    /**
     * Loading needs GameConfig's model loader, paths and file extension to be set first. Index 0
     * of each loaded array is taken, so an empty result throws.
     */
    public Ball(GameEngine game, World world, LevelBase level, Vector3 position, float displayScale) throws IOException {
        visible = true;
        golfBallModel = GameConfig.getModelLoader().load(GameConfig.getDataPath() + GameConfig.getModelPath() + "props/golfball" + GameConfig.getFileExtension())[0];
        golfBallModel.scale(1.28f);
        golfBallModel.setShading(0);
        this.level = level;
        shadowModel = GameConfig.getModelLoader().load(GameConfig.getDataPath() + GameConfig.getModelPath() + "props/shadow" + GameConfig.getFileExtension())[0];
        shadowModel.rotate(new Vector3(1f, 0f, 0f), -90f);
        shadowModel.scale(1.6f);
        shadowModel.setAlpha(0.5f);
        // Collision sphere of radius 3.3 centred on the starting position.
        BoundingSphere sphere = new BoundingSphere(position, 3.3f);
        body = new Body(position, 1f, sphere);
        world.addBody(body);
        this.displayScale = displayScale;
    }

    public final Vector3 getDisplayPosition() {
        return Vector3.times(body.getPosition(), displayScale);
    }

    public final void hide() {
        visible = false;
    }

    public final boolean isAsleep() {
        return body.isAsleep();
    }

    public final void renderBall() {
        if (visible) {
            golfBallModel.render();
        }
    }

    public final void renderShadow() {
        if (visible) {
            shadowModel.render();
        }
    }

    public final void sleep() {
        body.sleep();
    }

    public final void translate(Vector3 position) {
        body.translate(position);
    }

    public final void show() {
        visible = true;
    }

    public final void addForce(Vector3 impulse) {
        body.addForce(impulse);
    }

    public final void update() {
        Vector3 displayPos = getDisplayPosition();
        golfBallModel.translate(displayPos);
        float x = body.getPosition().getXComp();
        float z = body.getPosition().getZComp();
        // The shadow sits on the level surface under the body, shifted by -10 on x and z. For a
        // body at x 130, z 260 over ground where heightAt returns 0, it goes to (120, 0, 250)
        // before scaling.
        shadowPosition.setComponents(x - 10f, level.heightAt(x, z), z - 10f);
        shadowPosition.scale(GameConfig.getScale());
        shadowModel.translate(shadowPosition);

        // Damping is set again each frame: 0.89 while the level reports an obstacle at the body
        // position, 0.95 otherwise.
        if (level.hitsObstacle(body.getPosition())) {
            body.setDamping(0.89f);
        } else {
            body.setDamping(0.95f);
        }
    }
}
