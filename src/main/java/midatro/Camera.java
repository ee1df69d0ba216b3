/*
 * Camera contract for engine code, which positions and aims a view without depending on a graphics
 * API; M3GCamera implements it.
 */
package midatro;

import math.Vector3;

public interface Camera
{
	public Vector3 getTarget();

	public Vector3 getTranslation();

	public void setPerspective(float fovyDegrees, float aspectRatio, float znear, float zfar);

	public void setTranslation(Vector3 pos);

	public void setOrientation(Vector3 target, Vector3 upDir);
}
