/*
 * Adapts an M3G Camera node to the engine's Camera interface. The position lives in the node's
 * translation. setOrientation replaces the node's general transform with a look-at matrix built
 * from that translation and the target, so the translation should be set first. M3GRenderer reads
 * the node through the package-visible field.
 */
package m3g;

import javax.microedition.m3g.Camera;

import math.LookAtBuilder;
import math.Vector3;

public final class M3GCamera implements midatro.Camera
{
	Camera camera = new Camera();
	private Vector3 target = new Vector3();
	private Vector3 cameraTranslation = new Vector3();

	public final Vector3 getTarget()
	{
		return target;
	}

	/**
	 * Returns one shared vector that is refreshed from the node on each call, so a caller that
	 * keeps it sees it change.
	 */
	public final Vector3 getTranslation()
	{
		float[] f = new float[3];
		camera.getTranslation(f);
		cameraTranslation.setComponents(f[0], f[1], f[2]);
		return cameraTranslation;
	}

	/**
	 * The field of view is in degrees.
	 */
	public final void setPerspective(float fovyDegrees, float aspectRatio, float znear, float zfar)
	{
		camera.setPerspective(fovyDegrees, aspectRatio, znear, zfar);
	}

	public final void setTranslation(Vector3 trans)
	{
		camera.setTranslation(trans.getXComp(), trans.getYComp(), trans.getZComp());
	}

	/**
	 * Looks from the current translation toward target; upDir is not used.
	 */
	public final void setOrientation(Vector3 target, Vector3 upDir)
	{
		this.target.set(target);
		float[] f = new float[3];
		camera.getTranslation(f);
		cameraTranslation.setComponents(f[0], f[1], f[2]);
		camera.setTransform(LookAtBuilder.lookAtTransform(cameraTranslation, target));
	}
}
