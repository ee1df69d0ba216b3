/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D
{
	private static Graphics3D instance;
	private Graphics target;

	public static Graphics3D getInstance()
	{
		if(instance == null)
		{
			instance = new Graphics3D();
		}
		return instance;
	}

	public void bindTarget(Object target)
	{
		this.target = (Graphics)target;
	}

	public void releaseTarget()
	{
		target = null;
	}

	/**
	 * Fills the bound target with the background colour.
	 */
	public void clear(Background background)
	{
		if(target != null)
		{
			target.setColor(background == null ? 0 : background.getColor() & 0xFFFFFF);
			target.fillRect(target.getClipX(), target.getClipY(), target.getClipWidth(), target.getClipHeight());
		}
	}

	public int addLight(Light light, Transform transform)
	{
		return 0;
	}

	public void setCamera(Camera camera, Transform transform)
	{
	}

	/**
	 * Draws nothing.
	 */
	public void render(Mesh mesh, Transform transform)
	{
	}
}
