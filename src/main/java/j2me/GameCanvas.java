/*
 * Hosts the game on a MIDP canvas. The constructor installs the resource loader, builds the engine
 * and starts hole 0 of course 0. Each tick from the MIDlet loop forces a repaint that finishes
 * before tick returns. paint then advances the engine by the fixed time step, draws the frame and
 * overlays the stroke count and a frame rate.
 */
package j2me;

import core.GameConfig;
import core.GameEngine;
import timing.TimeStep;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
	private GameEngine engine;
	private TimeStep timeStep;

	private String fps = "0";
	private long lastFpsTime;
	private int hole = 0;
	private int frameCount = 0;

	public GameCanvas()
	{
		// Installed before the engine exists, because loading the course below reads resources
		// through it.
		GameConfig.setResourceReader(new MidpResourceLoader());

		// Only course 0 is ever loaded here; just the hole changes.
		engine = new GameEngine(new CanvasKeyMapper(this), new PixelImage(getWidth(), getHeight()), 0, getWidth(), getHeight());
		engine.loadCourse(0,hole);
		engine.startHole(0);
		timeStep = new TimeStep(60);
		lastFpsTime = System.currentTimeMillis();
	}

	public final void keyPressed(int keyCode)
	{
		engine.keyPressed(keyCode, getGameAction(keyCode));
	}

	/**
	 * GAME_B moves to the next hole and is never passed on to the engine.
	 */
	public final void keyReleased(int keyCode)
	{
		if(getGameAction(keyCode) == Canvas.GAME_B)
		{
			nextHole();
		}
		else
		{
			engine.keyReleased(keyCode, getGameAction(keyCode));
		}
	}

	public final void paint(Graphics g)
	{
		engine.update(timeStep.getTime(), 0);
		engine.paint(getWidth(), getHeight(), g);
		// A finished hole moves on to the next hole straight after it is rendered.
		if(engine.isHoleFinished())
		{
			nextHole();
		}
		g.setColor(0xFFFFFF);
		g.drawString("Strokes: " + engine.getStrokes(), 8, 20, Graphics.TOP | Graphics.LEFT);
		// The rate is recomputed every tenth frame rather than on every paint.
		if(frameCount % 10 == 0)
		{
			updateFps();
		}
		g.drawString("FPS: " + fps, 8, 40, Graphics.TOP | Graphics.LEFT);
	}

	public final void tick()
	{
		// repaint followed by serviceRepaints makes paint run before this method returns.
		frameCount++;
		repaint();
		serviceRepaints();
	}

	/**
	 * Cycles holes 0 to 8, then wraps back to 0.
	 */
	private void nextHole()
	{
		hole++;
		if(hole == 9)
		{
			hole = 0;
		}
		engine.loadCourse(0, hole);
		engine.startHole(0);
	}

	private void updateFps()
	{
		float framesPerSecond = -1;
		long diff = System.currentTimeMillis() - lastFpsTime;
		if(diff != 0)
		{
			// frameCount holds the ticks since the last update, so 10 ticks in 250 ms give 40; a
			// zero interval leaves -1.
			framesPerSecond = (frameCount * 1000) / (float) diff;
		}
		fps = "" + (int)framesPerSecond;
		lastFpsTime = System.currentTimeMillis();
		frameCount = 0;
	}
}
