/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class PolygonMode
{
	public static final int CULL_BACK = 160;
	public static final int SHADE_FLAT = 164;
	public static final int SHADE_SMOOTH = 165;
	public static final int WINDING_CCW = 168;

	private int culling = CULL_BACK;
	private int shading = SHADE_SMOOTH;
	private int winding = WINDING_CCW;

	public void setCulling(int mode)
	{
		culling = mode;
	}

	public void setShading(int mode)
	{
		shading = mode;
	}

	public void setWinding(int mode)
	{
		winding = mode;
	}

	public void setPerspectiveCorrectionEnable(boolean enable)
	{
	}

	public void setLocalCameraLightingEnable(boolean enable)
	{
	}

	public void setTwoSidedLightingEnable(boolean enable)
	{
	}
}
