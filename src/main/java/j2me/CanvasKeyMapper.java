/*
 * Turns device key codes into the engine's key constants by first asking the canvas which MIDP
 * game action a code stands for, so handsets with different layouts all deliver the same actions.
 */
package j2me;

import controller.InputMapper;

import javax.microedition.lcdui.Canvas;

public final class CanvasKeyMapper extends InputMapper
{
	private Canvas canvas;

	public CanvasKeyMapper(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Codes with no game action, or an action not listed here, give KEY_NONE.
	 */
	protected final int mapKey(int keyCode)
	{
		switch(canvas.getGameAction(keyCode))
		{
			case Canvas.UP:
				return InputMapper.KEY_UP;
			case Canvas.DOWN:
				return InputMapper.KEY_DOWN;
			case Canvas.LEFT:
				return InputMapper.KEY_LEFT;
			case Canvas.RIGHT:
				return InputMapper.KEY_RIGHT;
			case Canvas.FIRE:
				return InputMapper.KEY_FIRE;
			case Canvas.GAME_A:
				return InputMapper.KEY_GAME_A;
			case Canvas.GAME_B:
				return InputMapper.KEY_GAME_B;
			case Canvas.GAME_C:
				return InputMapper.KEY_GAME_C;
			case Canvas.GAME_D:
				return InputMapper.KEY_GAME_D;
			default:
				return InputMapper.KEY_NONE;
		}
	}
}
