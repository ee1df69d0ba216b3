/*
 * Builds M3G RGB textures from images fetched through the configured resource reader.
 */
package j2me;

import core.GameConfig;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;

public final class ImageProvider
{
	private Image loadImage(String name)
	{
		// Any failure here, a wrong result type included, becomes null instead of an exception.
		try
		{
			return (Image)GameConfig.getResourceReader().loadResource(name);
		}
		catch(Exception e)
		{
			return null;
		}

	}

	public final Image2D createTexture(String name)
	{
		return new Image2D(Image2D.RGB, loadImage(name));
	}
}
