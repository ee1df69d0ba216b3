/*
 * Tests TextBox's static wrapping, pagination, scrolling and painting, measuring with the game's
 * own font so widths come out as they do in play.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextBoxTest {
    static Font font;

    @BeforeClass
    public static void setUp() throws Exception {
        EmulatorSetup.init();
        font = Minigolf3D.font;
    }

    @Test
    public void lineThatJustFitsStaysWhole() {
        // A width of exactly "ab ab" keeps that line whole.
        int w = font.stringWidth("ab ab");
        assertArrayEquals(new String[]{"ab ab", "ab"}, TextBox.wrap("ab ab ab", w, font));
        // One pixel less breaks every space, and the double space yields no empty line.
        assertArrayEquals(new String[]{"ab", "ab", "ab"}, TextBox.wrap("ab  ab ab", w - 1, font));
    }

    @Test
    public void wordLongerThanWidthIsCut() {
        int w = font.stringWidth("abcd");
        // A word wider than the box is cut into pieces that each fit; joining the lines gives the
        // text without its spaces, so the break space is dropped.
        String[] lines = TextBox.wrap("x abcdefghijkl", w, font);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= w);
            all.append(lines[i]);
        }
        assertEquals("x", lines[0]);
        assertEquals("xabcdefghijkl", all.toString());
    }

    @Test
    public void paginateGivesPagesOfAtMostLines() {
        // One word fits a line and two lines a page, so five words make pages of 2, 2 and 1.
        String[][] p = TextBox.paginate("aa bb cc dd ee", 2, font.stringWidth("aa"), font);
        assertEquals(3, p.length);
        assertArrayEquals(new String[]{"cc", "dd"}, p[1]);
        assertArrayEquals(new String[]{"ee"}, p[2]);
        // Empty text still gives one page.
        assertEquals(1, TextBox.paginate("", 2, 50, font).length);
    }

    @Test
    public void scrollStopsAtBothEnds() {
        // two lines a page, three lines: two pages
        TextBox.open(0, 0, font.stringWidth("aa"), font.getHeight() * 2 + 1, 0, 1, null);
        TextBox.setText("aa bb cc");
        assertFalse(TextBox.isAtEnd());
        // Scrolling back on the first page stays there, then one step forward reaches the last
        // page.
        TextBox.scroll(-1);
        TextBox.scroll(1);
        assertTrue(TextBox.isAtEnd());
        TextBox.scroll(1);
        // A further step or a zero step keeps it on the last page.
        TextBox.scroll(0);
        assertTrue(TextBox.isAtEnd());
        TextBox.scroll(-1);
        assertFalse(TextBox.isAtEnd());
        TextBox.close();
        assertFalse(TextBox.visible);
    }

    @Test
    public void paintDrawsCurrentPageInBoxColour() {
        Image im = Image.createImage(100, 40);
        TextBox.open(0, 0, 100, 40, 0xFF0000, 1, null);
        TextBox.setText("WWW");
        TextBox.paint(im.getGraphics());
        int[] px = new int[100 * 40];
        im.getRGB(px, 0, 100, 0, 0, 100, 40);
        int red = 0;
        for (int i = 0; i < px.length; i++) {
            // Alpha is masked off so only the RGB is compared with the box colour.
            red += (px[i] & 0xFFFFFF) == 0xFF0000 ? 1 : 0;
        }
        assertTrue(red > 0);
    }
}
