/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Mesh
{
	private VertexBuffer vertices;
	private IndexBuffer submesh;
	private Appearance appearance;
	private float alphaFactor = 1;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance)
	{
		this.vertices = vertices;
		this.submesh = submesh;
		this.appearance = appearance;
	}

	public int getSubmeshCount()
	{
		return 1;
	}

	public Appearance getAppearance(int index)
	{
		return appearance;
	}

	public void setAlphaFactor(float alphaFactor)
	{
		this.alphaFactor = alphaFactor;
	}
}
