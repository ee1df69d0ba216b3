/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class VertexBuffer
{
	private VertexArray positions;
	private VertexArray normals;
	private VertexArray texCoords;

	public void setPositions(VertexArray positions, float scale, float[] bias)
	{
		this.positions = positions;
	}

	public void setNormals(VertexArray normals)
	{
		this.normals = normals;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
	{
		this.texCoords = texCoords;
	}
}
