/*
 * Drawable model contract for engine code: material, shading and alpha settings plus transform
 * changes, implemented by M3GModel.
 */
package midatro;

import math.Vector3;

public interface Model
{
	public void setVertexColorTracking(boolean on);

	public void setColorTint(boolean on, float fade);

	public void setShading(int shading);

	public void render();

	public void rotate(Vector3 axis, float angle);

	public void scale(float factor);

	public void setRotation(Vector3 axis, float angle);

	public void setScale(float sx, float sy, float sz);

	public void translate(Vector3 trans);

	public void setAlpha(float alpha);
}
