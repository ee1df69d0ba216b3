/*
 * Creates PixelImage objects that are loaded by path through the configured resource reader.
 */
package j2me;

import java.io.IOException;

public final class ImageFactory
{
	public final PixelImage create(String name) throws IOException
	{
		return new PixelImage(name);
	}
}
