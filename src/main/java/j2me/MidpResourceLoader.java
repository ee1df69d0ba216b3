package j2me;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import resourcereader.ResourceLoader;

public final class MidpResourceLoader implements ResourceLoader
{

	/**
	 * Returns null when the image cannot be created.
	 */
	public final Object loadResource(String path)
	{
		Image image = null;
		System.out.println("_" + path);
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

		// The stream is wrapped without checking whether the resource exists.
		return new DataInputStream(getClass().getResourceAsStream(path));
	}
}
