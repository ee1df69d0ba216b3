/*
 * MIDlet lifecycle that owns the canvas and a worker thread running the game loop. startApp shows
 * the canvas only once but starts a new thread on every call. pauseApp and destroyApp clear the
 * volatile running flag and join that thread. The loop keeps calling tick until it sees the flag
 * cleared.
 */
package j2me;

import core.GameConfig;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
	private GameCanvas canvas;
	private Display display;
	private volatile boolean running = false;
	private static Thread thread;
	private boolean firstStart = true;

	public GameMIDlet()
	{
		GameConfig.setImageFactory(new ImageFactory());
		GameConfig.setTextureLoader(new ImageProvider());

		GameConfig.setYOffset(6.0f);
		canvas = new GameCanvas();
		display = Display.getDisplay(this);
	}

	public final void startApp()
	{
		if(firstStart)
		{
			display.setCurrent(canvas);
			firstStart = false;
		}
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Stops the loop and waits for it, so the next start runs a single loop again.
	 */
	public final void pauseApp()
	{
		try
		{
			running = false;
			if(thread != null)
			{
				thread.join();
			}
		}
		catch(Exception e){}
	}

	public final void destroyApp(boolean unconditional)
	{
		try
		{
			running = false;
			if(thread != null)
			{
				thread.join();
			}
		}
		catch(Exception e){}
		notifyDestroyed();
	}

	public final void run()
	{
		while(running)
		{
			// An exception in one frame is swallowed so the loop keeps running.
			try
			{
				canvas.tick();
				// Yielding lets other threads, such as the one delivering key events, run between
				// frames.
				Thread.yield();
			}
			catch(Exception e){}
		}
	}
}
