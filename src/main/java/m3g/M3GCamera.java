package m3g;

import javax.microedition.m3g.Camera;

import midatro.Camera2;
import math.LookAtBuilder;
import math.Vector3;

public final class M3GCamera implements Camera2
{
	Camera camera = new Camera();
	private Vector3 position = new Vector3();
	private Vector3 cameraTranslation = new Vector3();

	public final Vector3 getPosition()
	{
		return position;
	}

	/**
	 * Returns a shared vector that is overwritten on each call.
	 */
	public final Vector3 getTranslation()
	{
		float[] f = new float[3];
		camera.getTranslation(f);
		cameraTranslation.setComponents(f[0], f[1], f[2]);
		return cameraTranslation;
	}

	public final void setPerspective(float fovyDegrees, float aspectRatio, float znear, float zfar)
	{
		camera.setPerspective(fovyDegrees, aspectRatio, znear, zfar);
	}

	public final void setTranslation(Vector3 trans)
	{
		camera.setTranslation(trans.getXComp(), trans.getYComp(), trans.getZComp());
	}

	/**
	 * Looks from the current translation toward lookDir; upDir is not used.
	 */
	public final void setOrientation(Vector3 lookDir, Vector3 upDir)
	{
		position.set(lookDir);
		float[] f = new float[3];
		camera.getTranslation(f);
		cameraTranslation.setComponents(f[0], f[1], f[2]);
		camera.setTransform(LookAtBuilder.lookAtTransform(cameraTranslation, lookDir));
	}
}
