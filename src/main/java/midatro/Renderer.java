/*
 * Contract for a frame's target, clearing, lighting and camera, implemented over M3G by
 * M3GRenderer.
 */
package midatro;

public interface Renderer
{
	public void bindTarget(Object target, int frameWidth, int frameHeight);

	public void clear();

	public void setLightingEnabled(boolean enabled);

	public void releaseTarget();

	public void setBackgroundColor(int backgroundColor);

	public void setCamera(Camera camera);

	public void flush();
}
