/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Image2D
{
	public static final int RGB = 99;

	private Object image;

	/**
	 * Throws NullPointerException for a null image, as the API does.
	 */
	public Image2D(int format, Object image)
	{
		if(image == null)
		{
			throw new NullPointerException("image");
		}
		this.image = image;
	}
}
