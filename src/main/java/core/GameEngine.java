package core;

import controller.InputMapper;
import j2me.PixelImage;
import m3g.M3GCamera;
import m3g.M3GModelLoader;
import m3g.M3GRenderer;
import math.MathUtil;
import math.Vector3;
import physics.Body;
import physics.World;
import primitives.CollisionMesh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Plays one hole at a time: loads a TrackLevel and builds a World of its tile meshes around a
 * Ball, turns held keys into aim, power and shots, steps the physics and draws the scene through
 * M3G onto the target image. Physics works in level units; the models and camera in rendered
 * units (level units times GameConfig's scale).
 */
public final class GameEngine {
    /**
     * Level files are data/levels/course<course>_hole<hole>.lvl, both numbers 0-based.
     */
    private static final String LEVEL_PATH = "levels/course";
    private static final int[] PARS = {2, 3, 3, 3, 4, 3, 4, 4, 5};
    /**
     * Layer 1 lies where a slope tile on layer 0 ends (heightAt: a rise of 40).
     */
    private static final float UPPER_LAYER = 40.0f;
    /**
     * Gravity on the ground is kept small: Body tests for sleep before the contacts take the fall
     * back out, so gravity's part of a step's displacement (about GRAVITY * dt^2) must stay under
     * its threshold for a ball to rest. In the air it is strong, so that a ball leaving the top of
     * a slope comes down onto it instead of flying over the walls.
     */
    private static final float GRAVITY = 30.0f;
    private static final float AIR_GRAVITY = 2000.0f;
    /**
     * The radius of core.Ball's sphere; the ball is in the air when its centre lies more than a
     * unit above the height at which it would rest on the floor.
     */
    private static final float BALL_RADIUS = 3.3f;
    /**
     * The shot's force per point of power; it lasts one 60 ms step, so power 100 starts the ball
     * at about 720 units a second.
     */
    private static final float SHOT_FORCE = 120.0f;
    private static final int CHARGE_STEP = 4;
    private static final float TURN_STEP = 3.0f;
    private static final float CUP_RADIUS = 8.0f;
    private static final float CAMERA_DISTANCE = 60.0f;
    private static final float CAMERA_HEIGHT = 30.0f;

    private InputMapper keys;
    private PixelImage target;
    private M3GRenderer renderer;
    private M3GCamera camera;
    private TrackLevel level;
    private World world;
    private Ball ball;
    private int par;
    private int strokes;
    private int power;
    private boolean holeFinished;
    /**
     * Unit direction of the shot on the ground plane.
     */
    private float aimX;
    private float aimZ;

    /**
     * Installs the model loader, file extension and scale that models need; the resource reader
     * must already be set.
     */
    public GameEngine(InputMapper keys, PixelImage target, int unused, int width, int height) {
        GameConfig.setModelLoader(new M3GModelLoader());
        GameConfig.setFileExtension(".msdumpb");
        // Tile models are drawn unscaled at tile positions times the scale, so only 1 lines them
        // up.
        GameConfig.setScale(1.0f);
        this.keys = keys;
        this.target = target;
        renderer = new M3GRenderer();
        camera = new M3GCamera();
        camera.setPerspective(60.0f, (float) width / height, 1.0f, 2000.0f);
    }

    public final void loadCourse(int course, int hole) {
        level = new TrackLevel();
        level.setLayerHeight(1, UPPER_LAYER);
        level.loadLevel(GameConfig.getDataPath() + LEVEL_PATH + course + "_hole" + hole + ".lvl");
        world = new World();
        CollisionMesh[][] tiles = level.getTiles();
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j] != null) {
                    world.addBody(new Body(new Vector3(), 0.0f, new Object[]{tiles[i][j], tiles[i][j].getRectangle()}));
                }
            }
        }
        par = PARS[hole];
        try {
            ball = new Ball(this, world, level, new Vector3(), GameConfig.getScale());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Puts the ball, at rest, yOffset above the start tile and aims it at the goal. The ball type
     * changes nothing.
     */
    public final void startHole(int ball) {
        float scale = GameConfig.getScale();
        Vector3 start = level.getStartPosition();
        Vector3 goal = level.getGoalPosition();
        float x = start.getXComp() / scale;
        float z = start.getZComp() / scale;
        this.ball.translate(new Vector3(x, level.heightAt(x, z) + GameConfig.getYOffset(), z));
        aimX = goal.getXComp() - start.getXComp();
        aimZ = goal.getZComp() - start.getZComp();
        float length = MathUtil.sqrt(aimX * aimX + aimZ * aimZ);
        aimX /= length;
        aimZ /= length;
        strokes = 0;
        resetBall();
    }

    /**
     * The grid starts every key IDLE; a press makes it PRESSED (held, REPEATED when pressed again
     * while held) and a release RELEASED, which update takes once. A key released while
     * IDLE, as after clearKeys, stays idle.
     */
    public final void keyPressed(int code, int action) {
        keys.press(code);
    }

    public final void keyReleased(int code, int action) {
        keys.release(code);
    }

    public final void clearKeys() {
        keys.clearAll();
    }

    /**
     * While the ball rests, LEFT and RIGHT turn the aim and FIRE charges; releasing FIRE shoots.
     * Then one physics step of step milliseconds; the ball within the cup's radius of the goal
     * ends the hole.
     */
    public final void update(int step, int time) {
        boolean fireReleased = keys.takeReleased(InputMapper.KEY_FIRE);
        if (ball.isAsleep()) {
            if (isHeld(InputMapper.KEY_LEFT)) {
                turn(-TURN_STEP);
            }
            if (isHeld(InputMapper.KEY_RIGHT)) {
                turn(TURN_STEP);
            }
            if (isHeld(InputMapper.KEY_FIRE)) {
                power = Math.min(100, power + CHARGE_STEP);
            } else {
                // A charge ends with the key: released it shoots, cleared it is dropped.
                if (fireReleased && power > 0) {
                    ball.addForce(new Vector3(aimX * power * SHOT_FORCE, 0.0f, aimZ * power * SHOT_FORCE));
                    strokes++;
                }
                power = 0;
            }
        }
        float scale = GameConfig.getScale();
        Vector3 position = ball.getDisplayPosition();
        float x = position.getXComp() / scale;
        float z = position.getZComp() / scale;
        if (position.getYComp() / scale - level.heightAt(x, z) > BALL_RADIUS + 1.0f) {
            ball.addForce(new Vector3(0.0f, -AIR_GRAVITY, 0.0f));
        } else {
            ball.addForce(new Vector3(0.0f, -GRAVITY, 0.0f));
        }
        world.step(step);
        follow();
        position = ball.getDisplayPosition();
        Vector3 goal = level.getGoalPosition();
        float dx = position.getXComp() - goal.getXComp();
        float dz = position.getZComp() - goal.getZComp();
        float radius = CUP_RADIUS * scale;
        if (dx * dx + dz * dz < radius * radius) {
            ball.hide();
            holeFinished = true;
        }
    }

    public final void paint(int width, int height, Object g) {
        renderer.bindTarget(target.getGraphics(), width, height);
        renderer.clear();
        renderer.setCamera(camera);
        for (int i = 0; i < 5; i++) {
            level.renderLayer(i);
        }
        level.renderMovers();
        ball.renderShadow();
        ball.renderBall();
        renderer.releaseTarget();
        target.draw(g, 0, 0);
    }

    public final int getPar() {
        return par;
    }

    public final int getStrokes() {
        return strokes;
    }

    public final boolean isHoleFinished() {
        return holeFinished;
    }

    public final boolean isBallResting() {
        return ball.isAsleep();
    }

    public final int getPower() {
        return power;
    }

    /**
     * Strokes, the ball position in level units and the aim.
     */
    public final byte[] saveState() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Vector3 position = Vector3.times(ball.getDisplayPosition(), 1.0f / GameConfig.getScale());
        try {
            out.writeInt(strokes);
            out.writeFloat(position.getXComp());
            out.writeFloat(position.getYComp());
            out.writeFloat(position.getZComp());
            out.writeFloat(aimX);
            out.writeFloat(aimZ);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return bytes.toByteArray();
    }

    /**
     * Takes saveState's bytes after loadCourse; the ball is put back at rest.
     */
    public final void restoreState(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            strokes = in.readInt();
            ball.translate(new Vector3(in.readFloat(), in.readFloat(), in.readFloat()));
            aimX = in.readFloat();
            aimZ = in.readFloat();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        resetBall();
    }

    private void resetBall() {
        ball.sleep();
        ball.show();
        power = 0;
        holeFinished = false;
        follow();
    }

    private boolean isHeld(int key) {
        return keys.isPressed(key) || keys.isRepeated(key);
    }

    /**
     * Turns the aim by degrees; positive turns it to the right as the camera sees it.
     */
    private void turn(float degrees) {
        float cos = MathUtil.cos(degrees);
        float sin = MathUtil.sin(degrees);
        float x = aimX * cos - aimZ * sin;
        aimZ = aimZ * cos + aimX * sin;
        aimX = x;
    }

    /**
     * Moves the ball's models to its body and the camera behind it along the aim.
     */
    private void follow() {
        ball.update();
        float scale = GameConfig.getScale();
        Vector3 position = ball.getDisplayPosition();
        camera.setTranslation(new Vector3(position.getXComp() - aimX * CAMERA_DISTANCE * scale,
                position.getYComp() + CAMERA_HEIGHT * scale, position.getZComp() - aimZ * CAMERA_DISTANCE * scale));
        camera.setOrientation(position, new Vector3(0.0f, 1.0f, 0.0f));
    }
}
