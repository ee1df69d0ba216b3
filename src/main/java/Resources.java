import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Minigolf3D's texts and images by number, from the classpath folder /res/. The texts come from
 * /res/texts.txt: UTF-8, one "id=text" line per text, the text running to the end of the line,
 * with placeholders %1 to %9 that format fills. Image resource id is /res/<id>.png, the id in
 * decimal as the code writes it (so /res/-2147483633.png). The text table is read on first use
 * and kept until release.
 */
final class Resources {
    private static final String FOLDER = "/res/";
    private static Hashtable texts;

    static String getText(int id) {
        if (texts == null) {
            texts = new Hashtable();
            String all;
            try {
                all = new String(read(FOLDER + "texts.txt"), "UTF-8");
            } catch (IOException e) {
                all = "";
            }
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                start = end + 1;
                // Only the line break is dropped: a text may end in a space (82 is a prefix).
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                int eq = line.indexOf('=');
                if (eq > 0) {
                    texts.put(new Integer(Integer.parseInt(line.substring(0, eq).trim())),
                            line.substring(eq + 1));
                }
            }
        }
        return (String) texts.get(new Integer(id));
    }

    /**
     * Text id with %1 replaced by args[0], %2 by args[1] and so on; with null args the text is
     * returned as it is.
     */
    static String format(int id, String[] args) {
        String text = getText(id);
        if (args == null) {
            return text;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int n = i + 1 < text.length() ? text.charAt(i + 1) - '1' : -1;
            if (c == '%' && n >= 0 && n < args.length) {
                out.append(args[n]);
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The PNG bytes of image resource id, or null if they cannot be read.
     */
    static byte[] loadData(int id) {
        try {
            return read(FOLDER + id + ".png");
        } catch (IOException e) {
            return null;
        }
    }

    static Image loadImage(int id) {
        byte[] data = loadData(id);
        return Image.createImage(data, 0, data.length);
    }

    static void release() {
        texts = null;
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = Resources.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
