import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one message box of the game. open keeps its arguments in the static fields that
 * Minigolf3D.startLevel reads back to reopen it; setText wraps the text to the box width in
 * Minigolf3D.font and splits it into pages of as many lines as fit the box height; paint draws
 * the current page, each line centred in the box, over whatever panel the caller drew. The style
 * and icon are only kept.
 */
final class TextBox {
    static boolean visible;
    static int boxX;
    static int boxY;
    static int boxWidth;
    static int boxHeight;
    static int boxColor;
    static int boxStyle;
    static Image boxIcon;
    static String boxText;
    private static String[][] pages = new String[0][];
    private static int page;

    static void open(int x, int y, int width, int height, int color, int style, Image icon) {
        visible = true;
        boxX = x;
        boxY = y;
        boxWidth = width;
        boxHeight = height;
        boxColor = color;
        boxStyle = style;
        boxIcon = icon;
    }

    static void setText(String text) {
        boxText = text;
        int lines = boxHeight / Minigolf3D.font.getHeight();
        pages = paginate(text, lines < 1 ? 1 : lines, boxWidth, Minigolf3D.font);
        page = 0;
    }

    /**
     * Moves delta pages on (negative: back), staying within the first and the last page.
     */
    static void scroll(int delta) {
        page += delta;
        if (page > pages.length - 1) {
            page = pages.length - 1;
        }
        if (page < 0) {
            page = 0;
        }
    }

    static boolean isAtEnd() {
        return page >= pages.length - 1;
    }

    static void close() {
        visible = false;
    }

    static void paint(Graphics g) {
        if (!visible || pages.length == 0) {
            return;
        }
        Font font = Minigolf3D.font;
        g.setFont(font);
        g.setColor(boxColor);
        String[] lines = pages[page];
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], boxX + boxWidth / 2, boxY + i * font.getHeight(),
                    Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * The lines of wrap(text, width, font) in pages of at most `lines` lines; only the last page
     * may be shorter. There is always at least one page.
     */
    static String[][] paginate(String text, int lines, int width, Font font) {
        String[] all = wrap(text, width, font);
        String[][] result = new String[(all.length + lines - 1) / lines][];
        for (int p = 0; p < result.length; p++) {
            int n = Math.min(lines, all.length - p * lines);
            result[p] = new String[n];
            System.arraycopy(all, p * lines, result[p], 0, n);
        }
        return result;
    }

    /**
     * Breaks the text at spaces into lines that fit width pixels in the font. A word wider than
     * the width is cut into pieces that fit (at least one character each). Empty text gives one
     * empty line.
     */
    static String[] wrap(String text, int width, Font font) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            if (word.length() == 0) {
                continue;
            }
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(joined) <= width) {
                line = joined;
                continue;
            }
            if (line.length() > 0) {
                lines.addElement(line);
            }
            while (word.length() > 1 && font.stringWidth(word) > width) {
                int cut = word.length() - 1;
                while (cut > 1 && font.stringWidth(word.substring(0, cut)) > width) {
                    cut--;
                }
                lines.addElement(word.substring(0, cut));
                word = word.substring(cut);
            }
            line = word;
        }
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
