/*
 * Holds process-wide static settings that the loaders and level code read. These cover where data
 * lives, which model loader and file extension to use, the image and resource services, and a
 * world scale. Nothing is validated, and values are read at the moment of use. Setters must
 * therefore run before any model or level is loaded, and changing one afterwards affects only
 * later loads.
 */
package core;

import midatro.ModelLoader;
import j2me.ImageFactory;
import j2me.ImageProvider;
import resourcereader.ResourceLoader;

public final class GameConfig {
    /**
     * Has no setter, so every path built from it starts with this prefix.
     */
    private static String dataPath = "/data/";
    private static String modelPath = "m3g/";
    /**
     * Null until set. It is appended directly after the file name, so it must carry its own
     * separator.
     */
    private static String fileExtension;
    private static ImageProvider textureLoader;
    private static ImageFactory imageFactory;
    private static ResourceLoader resourceReader;
    private static ModelLoader modelLoader;
    /**
     * Zero until setScale is called, so until then every position multiplied by it collapses to
     * the origin.
     */
    private static float scale;
    private static float yOffset = 0;
    /**
     * Stored and returned unchanged; nothing here reads it.
     */
    private static Object userData = null;
    
    public final static String getDataPath() {
        return dataPath;
    }

    public final static ImageProvider getTextureLoader() {
        return textureLoader;
    }

    public final static void setTextureLoader(ImageProvider textureLoader) {
        GameConfig.textureLoader = textureLoader;
    }

    public final static void setResourceReader(ResourceLoader resourceLoader) {
        GameConfig.resourceReader = resourceLoader;
    }

    public final static ResourceLoader getResourceReader() {
        return resourceReader;
    }

    public final static ModelLoader getModelLoader() {
        return modelLoader;
    }

    public final static void setModelLoader(ModelLoader modelLoader) {
        GameConfig.modelLoader = modelLoader;
    }

    public final static String getFileExtension() {
        return fileExtension;
    }

    public final static void setFileExtension(String fileExtension) {
        GameConfig.fileExtension = fileExtension;
    }

    public final static float getScale() {
        return scale;
    }

    public final static void setScale(float scale) {
        GameConfig.scale = scale;
    }

    public final static ImageFactory getImageFactory() {
        return imageFactory;
    }

    public final static void setImageFactory(ImageFactory imageFactory) {
        GameConfig.imageFactory = imageFactory;
    }

    public final static float getYOffset() {
        return yOffset;
    }

    public final static void setYOffset(float yOffset) {
        GameConfig.yOffset = yOffset;
    }

    public final static String getModelPath() {
        return modelPath;
    }

    public final static void setModelPath(String modelPath) {
        GameConfig.modelPath = modelPath;
    }

    public final static Object getUserData() {
        return userData;
    }

    public final static void setUserData(Object userData) {
        GameConfig.userData = userData;
    }
}
