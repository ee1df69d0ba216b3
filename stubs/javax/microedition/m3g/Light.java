/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Light
{
	public static final int AMBIENT = 128;
	public static final int DIRECTIONAL = 129;

	private int mode = DIRECTIONAL;
	private float intensity = 1;
	private boolean enabled = true;

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setIntensity(float intensity)
	{
		this.intensity = intensity;
	}

	public void setRenderingEnable(boolean enable)
	{
		enabled = enable;
	}

	public void setAttenuation(float constant, float linear, float quadratic)
	{
	}
}
