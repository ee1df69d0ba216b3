/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class VertexArray
{
	private short[] values;
	private int components;

	public VertexArray(int numVertices, int numComponents, int componentSize)
	{
		values = new short[numVertices * numComponents];
		components = numComponents;
	}

	public void set(int firstVertex, int numVertices, short[] values)
	{
		System.arraycopy(values, 0, this.values, firstVertex * components, numVertices * components);
	}
}
