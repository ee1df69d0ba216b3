package midatro;

public interface Renderer
{
	public void bindTarget(Object targetCanvas, int frameWidth, int frameHeight);

	public void clear();

	public void setLightingEnabled(boolean enabled);

	public void releaseTarget();

	public void setBackgroundColor(int backgroundColor);

	public void setCamera(Camera2 camera);

	public void flush();
}
