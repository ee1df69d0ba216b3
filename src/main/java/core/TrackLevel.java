/*
 * Loads a track from a binary level file and serves it as drawable tiles, collision meshes,
 * terrain heights and obstacle tests. The map is a 10 by 10 grid of 100-unit cells on five layers.
 * Layers 0 and 1 are track, layers 2 and 3 are read but never given models, and layer 4 is a list
 * of freely placed props. loadLevel fills the id, rotation and model tables and then finds start
 * and goal. The render methods, heightAt and hitsObstacle read those tables, so setLayerHeight
 * should set each layer's base height before they are used.
 */
package core;

import midatro.Model;
import importer.ModelImporter;
import math.MathUtil;
import math.Vec3Math;
import math.Vector3;
import primitives.CollisionMesh;

import java.io.DataInputStream;
import java.io.IOException;

public final class TrackLevel extends LevelBase {
    /**
     * Indexed by the prop id from the level file; the name becomes part of that prop's model path.
     */
    private static String[] PROP_NAMES;
    private Model[][] tileObjects;
    /**
     * One row-major grid per layer, where the cell index is column + row * 10 and -1 marks an
     * empty cell.
     */
    private byte[][] tileIds;
    /**
     * Only the low two bits are used, as a count of quarter turns.
     */
    private byte[][] tileRotations;
    private Prop[] props;
    private float[] layerHeights;
    /**
     * Shared by all render calls, each of which overwrites it before passing it to placeTile.
     */
    private Vector3 scratchPosition;
    private static Vector3 upVector;
    private Vector3 startPosition;
    private Vector3 goalPosition;

    /**
     * One layer 4 prop, with x and z in unscaled level units and angle in the units placeTile
     * takes.
     */
    private static final class Prop {
        float x;
        float z;
        int propId;
        float angle;

        Prop(float x, float z, int id, float angle) {
            this.x = x;
            this.z = z;
            propId = id;
            this.angle = angle;
        }
    }

    /**
     * Every cell starts empty with no rotation; each layer's tileObjects stays null until
     * loadLevel reads that layer.
     */
    public TrackLevel() {
        layerHeights = new float[5];
        tileIds = new byte[5][];
        tileRotations = new byte[5][];
        tileObjects = new Model[5][];

        for (int i = 0; i < 5; ++i) {
            tileIds[i] = new byte[100];
            tileRotations[i] = new byte[100];

            for (int j = 0; j < 100; ++j) {
                tileIds[i][j] = -1;
                tileRotations[i][j] = 0;
            }
        }

        scratchPosition = new Vector3();
    }

    // Category 1 tiles are slopes whose height varies across the tile.
    private int tileCategory(int tileId) {
        switch (tileId) {
            case 41:
            case 44:
            case 45:
            case 46:
            case 74:
            case 75:
            case 76:
            case 77:
            case 81:
            case 82:
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Cells are centred on multiples of 100, so adding 50 before dividing puts a point in the cell
     * with the nearest centre. For example, x 130, z 260 gives column 1, row 3, cell 31. Points
     * outside the grid or over empty cells read as height 0.
     */
    public final float heightAt(float x, float z) {
        int column = (int) ((x + 50.0F) / 100.0F);
        int row = (int) ((z + 50.0F) / 100.0F);
        int pos = column + row * 10;

        if (column > 9 || row > 9 || column < 0 || row < 0) {
            return 0.0F;
        }

        int layer;

        // Layer 0 takes priority when both track layers have a tile in the cell.
        if (tileIds[0][pos] != -1) {
            layer = 0;
        } else if (tileIds[1][pos] != -1) {
            layer = 1;
        } else {
            return 0.0F;
        }

        float tx;
        float tz;

        switch (tileCategory(tileIds[layer][pos])) {
            case 0:
                return layerHeights[layer];

            case 1:
                // Reduces the shifted coordinate to its offset inside the cell: z 260 becomes 310,
                // then 210, 110 and finally 10. An offset of exactly 100 is left at 100.
                for (tx = x + 50.0F; tx > 100.0F; tx -= 100.0F) ;

                for (tz = z + 50.0F; tz > 100.0F; tz -= 100.0F) ;

                int rotation;

                // The quarter-turn count picks the axis and direction of the slope, which rises 40
                // units across the cell. With rotation 0 and tz 10, the height is the layer height
                // plus 40 * 90 / 100 = 36.
                if ((rotation = 90 * (tileRotations[layer][pos] & 0x3)) == 0) {
                    return layerHeights[layer] + 40.0F * (100.0F - MathUtil.abs(tz)) / 100.0F;
                } else if (rotation == 180) {
                    return layerHeights[layer] + 40.0F * MathUtil.abs(tz) / 100.0F;
                } else if (rotation == 90) {
                    return layerHeights[layer] + 40.0F * (100.0F - MathUtil.abs(tx)) / 100.0F;
                } else if (rotation == 270) {
                    return layerHeights[layer] + 40.0F * MathUtil.abs(tx) / 100.0F;
                }

                break;
        }

        return 0.0F;
    }

    /**
     * Loads fresh meshes for layers 0 and 1 each time it is called. A tile that fails to load is
     * left null.
     */
    public final CollisionMesh[][] getTiles() {
        int i;
        int j;
        // Cells with no tile model, or whose mesh fails to load, stay null in the result.
        CollisionMesh[][] result = new CollisionMesh[2][100];

        for (i = 0; i < 2; ++i) {
            if (tileObjects[i] != null) {
                for (j = 0; j < 10; ++j) {
                    for (int k = 0; k < 10; ++k) {
                        int pos = k + j * 10;

                        if (tileObjects[i][pos] != null) {
                            // Always reads the .msdumpb mesh from m3g/track_tiles under the data
                            // path, whatever extension and model path GameConfig holds.
                            String tilePath = GameConfig.getDataPath() + "m3g/track_tiles/tile" + tileIds[i][pos] + ".msdumpb";
                            try {
                                result[i][pos] = ModelImporter.load(tilePath)[0];
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                            if (result[i][pos] == null) {
                                continue;
                            }

                            float xmax = result[i][pos].getBounds().max.getXComp();
                            float zmax = result[i][pos].getBounds().max.getZComp();
                            float xmin = result[i][pos].getBounds().min.getXComp();
                            float zmin = result[i][pos].getBounds().min.getZComp();
                            // Offset that moves the centre of the mesh's x-z bounds to the origin.
                            Vector3 offset = new Vector3(-(xmin + xmax) / 2.0F, 0.0F, -(zmin + zmax) / 2.0F);
                            Vector3 pivot = new Vector3(k * 100, layerHeights[i], j * 100);
                            int angle = 90 * (tileRotations[i][pos] & 0x3);
                            // Centring must come before rotate so the mesh turns about its own
                            // centre. setPosition then places it at the cell centre and layer
                            // height, where renderLayer draws the same tile.
                            result[i][pos].translate(offset);
                            result[i][pos].rotate(angle);
                            result[i][pos].setPosition(pivot);
                        }
                    }
                }
            } else {
                System.out.println("Null layer!");
            }
        }

        return result;
    }

    /**
     * Reads layers 0 through 4 in order from one stream; the file layout must match that order.
     * Start and goal are found even when reading fails partway; a file that cannot be opened
     * changes nothing.
     */
    public final void loadLevel(String filename) {
        if (filename == null) {
            return;
        }

        DataInputStream input = null;
        try {
            if ((input = GameConfig.getResourceReader().openStream(filename)) == null) {
                System.out.println("Input stream is null!");
                return;
            }

            Model[] tileObjectCache = null;

            // Layers 0 and 1 share one 83-slot model cache, because case 1 keeps the array made
            // for layer 0. Layers 2 and 3 need none, since readLayer never loads their models.
            for (int layer = 0; layer < 5; ++layer) {
                switch (layer) {
                    case 0:
                        tileObjectCache = new Model[83];
                        break;

                    case 1:
                    default:
                        break;

                    case 2:
                        tileObjectCache = null;
                        break;

                    case 3:
                        tileObjectCache = null;
                        break;

                    case 4:
                        // Props use a separate cache with one slot per name in PROP_NAMES.
                        tileObjectCache = new Model[PROP_NAMES.length];
                }

                readLayer(input, tileObjectCache, layer);
            }
        } catch (IOException ioe) {
            System.out.println("Error loading level file: " + filename);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                }
            }
        }
        locateStartAndGoal();
    }

    private void readLayer(DataInputStream input, Model[] tileObjectCache, int layer)
            throws IOException {
        // Each tile layer is stored as 100 id bytes followed by 100 rotation bytes, both in cell
        // order.
        if (layer != 4) {
            tileObjects[layer] = new Model[100];

            for (int i = 0; i < 100; ++i) {
                // A stored 255 becomes byte -1, the empty-cell marker.
                tileIds[layer][i] = (byte) input.readUnsignedByte();

                // Layers 2 and 3 keep their ids but get no models, so renderLayer draws nothing
                // for them.
                if ((layer == 2) || (layer == 3) || (tileIds[layer][i] == -1)) {
                    tileObjects[layer][i] = null;
                } else if (tileObjectCache[tileIds[layer][i]] == null) {
                    tileObjects[layer][i] = loadTile(layer, tileIds[layer][i]);
                    // Each tile id is loaded once per cache, and that same Model is then shared by
                    // every cell using the id.
                    tileObjectCache[tileIds[layer][i]] = tileObjects[layer][i];
                } else {
                    tileObjects[layer][i] = tileObjectCache[tileIds[layer][i]];
                }
            }

            for (int i = 0; i < 100; ++i) {
                tileRotations[layer][i] = (byte) input.readUnsignedByte();
            }
        } else {
            // Layer 4 holds a list of placed props instead of a tile grid.
            props = null;
            tileObjects[layer] = null;
            int propCount;

            // A count of 0 leaves props null, so renderLayer(4) and renderMovers draw nothing.
            // Each prop record is an x int, a z int, an id byte and an angle int.
            if ((propCount = input.readInt()) != 0) {
                tileObjects[layer] = new Model[PROP_NAMES.length];
                props = new Prop[propCount];

                for (int i = 0; i < propCount; ++i) {
                    // Coordinates and angle are stored as fixed-point integers.
                    float x = input.readInt() / 65535.0F;

                    // Dividing by 65535 turns a stored 6553500 into 100.0.
                    float z = input.readInt() / 65535.0F;

                    byte propId = (byte) input.readUnsignedByte();

                    float angle = input.readInt() / 65535.0F;

                    props[i] = new Prop(x, z, propId, angle);

                    if (tileObjectCache[propId] == null) {
                        String propPath = new StringBuffer().append(GameConfig.getDataPath()).append(GameConfig.getModelPath()).append("props/").append(PROP_NAMES[propId]).append(GameConfig.getFileExtension()).toString();
                        // The first prop with a given id loads and tints its model; later props
                        // with the same id reuse it.
                        tileObjectCache[propId] = tileObjects[layer][propId] = GameConfig.getModelLoader().load(propPath)[0];
                        tileObjects[layer][propId].setColorTint(true, 0.5F);
                    } else {
                        tileObjects[layer][propId] = tileObjectCache[propId];
                    }
                }
            }
        }
    }

    /**
     * Scans layers 0 and 1 in row-major order, so the last matching tile wins.
     */
    public final void locateStartAndGoal() {
        // Both start at the origin, so a grid with no start or goal tile yields the zero vector.
        startPosition = new Vector3();
        goalPosition = new Vector3();
        for (int layer = 0; layer < 2; ++layer) {
            for (int row = 0; row < 10; ++row) {
                for (int col = 0; col < 10; ++col) {
                    byte id = tileIds[layer][col + row * 10];
                    if (isStartTile(id)) {
                        startPosition = new Vector3(col * 100f, 0.0F, row * 100f);
                        // A start tile at column 3, row 2 gives (300, 0, 200) times the scale.
                        startPosition.scale(GameConfig.getScale());
                    } else if (isGoalTile(id)) {
                        goalPosition = new Vector3(col * 100f, 0.0F, row * 100f);
                        goalPosition.scale(GameConfig.getScale());
                    }
                }
            }
        }
    }

    public final void setLayerHeight(int layer, float height) {
        // No bounds check; valid layers are 0 to 4.
        layerHeights[layer] = height;
    }

    /**
     * Rotates the shared model, draws it, then undoes the rotation. This keeps the next cell or
     * prop that uses the same cached Model from inheriting this angle.
     */
    public final void placeTile(int layer, int position, Vector3 translation, float angle) {
        tileObjects[layer][position].translate(translation);
        tileObjects[layer][position].rotate(upVector, angle);
        tileObjects[layer][position].render();
        tileObjects[layer][position].rotate(upVector, -angle);
    }

    /**
     * Layer 4 draws only static props; ids 7 and 8 are drawn by renderMovers instead.
     */
    public final void renderLayer(int layer) {
        if (layer == 4) {
            if (props == null) {
                return;
            }
            for (int i = 0; i < props.length; ++i) {
                if (!isMovingId(props[i].propId)) {
                    // Props take layer 4's height, not the height of the tile beneath them.
                    scratchPosition.setComponents(props[i].x, layerHeights[layer], props[i].z);
                    scratchPosition.scale(GameConfig.getScale());
                    placeTile(layer, props[i].propId, scratchPosition, props[i].angle);
                }
            }
            return;
        }
        for (int j = 0; j < 10; ++j) {
            for (int i = 0; i < 10; ++i) {
                int pos = i + j * 10;

                if (tileObjects[layer][pos] != null) {
                    // Tile rotations are whole quarter turns, so the angle is 0, 90, 180 or 270.
                    int rotationIndex = tileRotations[layer][pos] & 0x3;
                    scratchPosition.setComponents(i * 100, layerHeights[layer], j * 100);
                    scratchPosition.scale(GameConfig.getScale());
                    placeTile(layer, pos, scratchPosition, 90 * rotationIndex);
                }
            }
        }
    }

    /**
     * Draws only ids 7 and 8, the props renderLayer(4) skips, so calling both draws every prop
     * exactly once.
     */
    public final void renderMovers() {
        if (props == null) {
            return;
        }

        for (int i = 0; i < props.length; ++i) {
            if (isMovingId(props[i].propId)) {
                scratchPosition.setComponents(props[i].x, layerHeights[4], props[i].z);

                scratchPosition.scale(GameConfig.getScale());

                placeTile(4, props[i].propId, scratchPosition, props[i].angle);
            }
        }
    }

    private static boolean isMovingId(int id) {
        return (id == 7) || (id == 8);
    }

    /**
     * Only tile ids 55, 56 and 61 on layers 0 and 1 count as obstacles. The limits are squared
     * distances from the cell centre at the layer height: 900 is a radius of 30 and 1600 a radius
     * of 40. The first hit returns true.
     */
    public final boolean hitsObstacle(Vector3 position) {
        int limit;
        float px = position.getXComp();
        float py = position.getYComp();
        float pz = position.getZComp();

        for (int i = 0; i < 2; ++i) {
            for (int j = 0; j < 10; ++j) {
                for (int k = 0; k < 10; ++k) {
                    int pos = k + j * 10;
                    byte id = tileIds[i][pos];

                    switch (id) {
                        case 55:
                        case 61:
                            limit = 900;
                            break;

                        case 56:
                            limit = 1600;
                            break;

                        default:
                            continue;
                    }
                    Vec3Math.setDifference(px, py, pz, k * 100, layerHeights[i], j * 100);

                    if (Vec3Math.lengthSquared() <= limit) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Layers 2 and 3 map to their own folders; layer 4 and an id of -1 yield null.
     */
    private Model loadTile(int layer, int tileId)
            throws IOException {
        if (tileId == -1) {
            return null;
        }

        String folder;
        switch (layer) {
            case 0:
            case 1:
                folder = "track_tiles";
                break;

            case 2:
                folder = "island_tiles";
                break;

            case 3:
                folder = "shallow_tiles";
                break;

            default:
                return null;
        }

        if (GameConfig.getFileExtension() == ".msdumpb") {
            String modelFile = GameConfig.getDataPath() + "m3g/" + folder + "/tile" + tileId + GameConfig.getFileExtension();
            return GameConfig.getModelLoader().load(modelFile)[0];
        } else if (GameConfig.getFileExtension() == ".mbac") {
            // This layout numbers files from 1 with at least two digits: id 4 gives 05 and id 20
            // gives 21, each followed by the extension.
            int tileNumber = tileId + 1;
            String modelFile = GameConfig.getDataPath() + "mascotv3/" + folder + "/";

            if (tileNumber < 10) {
                modelFile = modelFile + "0" + tileNumber;
            } else {
                modelFile = modelFile + tileNumber;
            }

            modelFile = modelFile + GameConfig.getFileExtension();
            return GameConfig.getModelLoader().load(modelFile)[0];
        }
        // Any other extension loads nothing and returns null.
        return null;
    }

    public final Vector3 getStartPosition() {
        return startPosition;
    }

    public final Vector3 getGoalPosition() {
        return goalPosition;
    }

    static {
        // Order matters, because a prop id read from the file is an index into this array. Ids 7
        // and 8 are the two entries that renderMovers handles.
        PROP_NAMES = new String[]{"ball", "bush", "chair", "palmtree", "sandcastle", "sunshade_01", "sunshade_02", "towel_01", "towel_02", "windmill"};

        upVector = new Vector3(0.0F, 1.0F, 0.0F);
    }
}
