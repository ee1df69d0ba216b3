/*
 * Drives M3G's global Graphics3D behind the engine's Renderer interface. The constructor registers
 * one directional light and one ambient light. M3G needs a bound target before clear or rendering,
 * and releaseTarget ends the frame. setLightingEnabled switches between directional shading and
 * flat full ambient light.
 */
package m3g;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Transform;

import midatro.Camera;
import midatro.Renderer;

public final class M3GRenderer implements Renderer
{
	private Background background;
	/**
	 * Graphics3D is a singleton, so each renderer constructed adds two more lights to the same
	 * instance.
	 */
	private Graphics3D renderer = Graphics3D.getInstance();
	private Light ambientLight;
	private Light directionalLight;

	public M3GRenderer()
	{
		background = new Background();
		background.setColor(0x000000FF);
		directionalLight = new Light();
		directionalLight.setRenderingEnable(true);
		directionalLight.setMode(Light.DIRECTIONAL);
		directionalLight.setAttenuation(1, 0.0f, 0.0f);
		directionalLight.setIntensity(0.4f);
		ambientLight = new Light();
		ambientLight.setIntensity(0.15f);
		ambientLight.setMode(Light.AMBIENT);
		// Both lights share one transform, but only the directional light uses its orientation:
		// 355 degrees about y, then -30 about x.
		Transform lightTransform = new Transform();
		lightTransform.postRotate(355, 0, 1, 0);
		lightTransform.postRotate(-30, 1, 0, 0);
		renderer.addLight(directionalLight, lightTransform);
		renderer.addLight(ambientLight, lightTransform);
	}

	public final void bindTarget(Object target, int frameWidth, int frameHeight)
	{
		renderer.bindTarget(target);
	}

	public final void clear()
	{
		renderer.clear(background);
	}

	public final void setLightingEnabled(boolean enabled)
	{
		// Enabling sets ambient to 0.3, not the constructor's 0.15.
		if(enabled)
		{
			directionalLight.setRenderingEnable(true);
			ambientLight.setIntensity(0.3f);
		}
		else
		{
			// With the directional light off, full-intensity ambient lights every face evenly.
			directionalLight.setRenderingEnable(false);
			ambientLight.setIntensity(1.0f);
		}
	}

	public final void releaseTarget()
	{
		renderer.releaseTarget();
	}

	/**
	 * Does nothing in this renderer.
	 */
	public final void flush()
	{
	}

	public final void setBackgroundColor(int backgroundColor)
	{
		background.setColor(backgroundColor);
	}

	/**
	 * Accepts only M3GCamera; any other Camera implementation throws ClassCastException.
	 */
	public final void setCamera(Camera camera)
	{
		// The node's composite transform is read at this call, so later camera changes take effect
		// only at the next setCamera.
		M3GCamera c = (M3GCamera)camera;
		Transform cameraTransform = new Transform();
		c.camera.getCompositeTransform(cameraTransform);
		renderer.setCamera(c.camera, cameraTransform);
	}
}
