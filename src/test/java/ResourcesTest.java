/*
 * Checks text and image resources after EmulatorSetup.init has set up the emulator device that
 * lcdui Image needs: every text id in use exists, format fills its placeholders, and sprites
 * decode to their sizes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    @BeforeClass
    public static void setUp() throws Exception {
        EmulatorSetup.init();
    }

    @Test
    public void everyTextIdTheGameUsesExists() {
        int[] ids = {6, 7, 42, 85, 86, 87};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull("" + ids[i], Resources.getText(ids[i]));
        }
        for (int id = 47; id <= 83; id++) {
            assertNotNull("" + id, Resources.getText(id));
        }
        // Format still works after release, so texts are loaded again on demand.
        Resources.release();
        assertEquals("Par. You earn 120 points.", Resources.format(78, new String[]{"120"}));
    }

    @Test
    public void formatFillsPlaceholdersInOrder() {
        assertEquals("2 under par! You earn 300 points.", Resources.format(76, new String[]{"2", "300"}));
        assertEquals("Pearl says: ", Resources.format(82, new String[]{"Pearl"}));
        // With null arguments the text comes back unchanged, its %1 left in place.
        assertEquals(Resources.getText(61), Resources.format(61, null));
        assertTrue(Resources.getText(61).indexOf("%1") >= 0);
    }

    @Test
    public void spritesAndImagesDecodeInTheirSizes() {
        for (int i = 0; i < Minigolf3D.SPRITE_RESOURCES.length; i++) {
            assertNotNull("" + i, Minigolf3D.getSprite(i));
        }
        Image digits = Minigolf3D.getSprite(48);
        // The digit sprite's width splits evenly into ten cells.
        assertEquals(0, digits.getWidth() % 10);
        assertEquals(50, Minigolf3D.getSprite(59).getHeight());
        assertEquals(22, Minigolf3D.getSprite(60).getWidth());
        assertEquals(36, Minigolf3D.getSprite(61).getHeight());
        int[] ids = {18, 19, 20, 22};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull("" + ids[i], Resources.loadImage(ids[i]));
        }
    }
}
