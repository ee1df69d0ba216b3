package midatro;

import math.Vector3;

public interface Camera2
{
	public Vector3 getPosition();

	public Vector3 getTranslation();

	public void setPerspective(float fovyDegrees, float aspectRatio, float znear, float zfar);

	public void setTranslation(Vector3 pos);

	public void setOrientation(Vector3 lookDir, Vector3 upDir);
}
