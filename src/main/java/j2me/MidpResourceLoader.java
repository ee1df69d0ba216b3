/*
 * Gives MIDP access to resources: images are decoded with Image.createImage, and raw data is
 * opened from the class path as a DataInputStream. Each requested path is logged with a leading
 * underscore.
 */
package j2me;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import resourcereader.ResourceLoader;

public final class MidpResourceLoader implements ResourceLoader
{

	public final Object loadResource(String path)
	{
		Image image = null;
		System.out.println("_" + path);
		// A failed read is logged and null is returned instead of throwing.
		try
		{
			image = Image.createImage(path);
		}
		catch(IOException e)
		{
			System.out.println("Failed to read image '" + path + "'");
		}
		return image;
	}

	public final DataInputStream openStream(String path)
	{
		System.out.println("_" + path);

		// A missing resource gives null, which callers check for.
		InputStream in = getClass().getResourceAsStream(path);
		return in == null ? null : new DataInputStream(in);
	}
}
