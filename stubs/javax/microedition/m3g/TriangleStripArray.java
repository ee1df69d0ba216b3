/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer
{
	private int[] indices;
	private int[] stripLengths;

	public TriangleStripArray(int[] indices, int[] stripLengths)
	{
		this.indices = indices;
		this.stripLengths = stripLengths;
	}
}
