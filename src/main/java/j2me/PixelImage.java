/*
 * Thin wrapper over a MIDP Image, used as a sprite or as an offscreen surface. Graphics is passed
 * as Object, so callers need no MIDP types. draw and drawRegion blit onto a given context, and
 * getGraphics draws into the image itself.
 */
package j2me;

import core.GameConfig;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixelImage
{
	private Image image;

	/**
	 * Makes a mutable image, the kind getGraphics can draw into.
	 */
	public PixelImage(int width, int height)
	{
		image = Image.createImage(width, height);
	}

	public PixelImage(String path) throws IOException
	{
		// With MidpResourceLoader the image is null when the read fails.
		image = (Image)GameConfig.getResourceReader().loadResource(path);
	}

	public final void draw(Object g, int x, int y)
	{
		((Graphics)g).drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * right and bottom are exclusive edges turned into a size, so left 10 and right 30 copy 20
	 * pixels.
	 */
	public final void drawRegion(Object g, int x, int y, int left, int top, int right, int bottom)
	{
		((Graphics)g).drawRegion(image, left, top, right - left, bottom - top, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final Object getGraphics()
	{
		return image.getGraphics();
	}

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight()
	{
		return image.getHeight();
	}
}
