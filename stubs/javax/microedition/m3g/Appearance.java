/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Appearance
{
	private PolygonMode polygonMode;
	private Material material;
	private Texture2D[] textures = new Texture2D[2];

	public void setPolygonMode(PolygonMode polygonMode)
	{
		this.polygonMode = polygonMode;
	}

	public PolygonMode getPolygonMode()
	{
		return polygonMode;
	}

	public void setMaterial(Material material)
	{
		this.material = material;
	}

	public void setTexture(int index, Texture2D texture)
	{
		textures[index] = texture;
	}
}
