/*
 * Stand-in for the M3G API (JSR-184), which no registry serves. It is not a renderer: it keeps
 * what it is given so that the game runs, and draws no 3D.
 */
package javax.microedition.m3g;

public class Camera
{
	private float[] translation = new float[3];
	private Transform transform = new Transform();
	private float[] perspective = new float[4];

	public void setPerspective(float fovy, float aspectRatio, float near, float far)
	{
		perspective = new float[]{fovy, aspectRatio, near, far};
	}

	public void setTranslation(float tx, float ty, float tz)
	{
		translation = new float[]{tx, ty, tz};
	}

	public void getTranslation(float[] xyz)
	{
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setTransform(Transform t)
	{
		transform = new Transform(t);
	}

	/**
	 * The translation followed by the transform, as M3G composes a node.
	 */
	public void getCompositeTransform(Transform t)
	{
		t.set(new float[]
		{
			1, 0, 0, translation[0],
			0, 1, 0, translation[1],
			0, 0, 1, translation[2],
			0, 0, 0, 1
		});
		t.postMultiply(transform);
	}
}
