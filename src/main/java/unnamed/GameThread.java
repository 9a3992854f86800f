/*
 * A canvas whose run loop calls the listener's update, then repaint and serviceRepaints, so each
 * frame is painted before the next update, and then sleeps out the rest of a 100 ms frame. Key
 * presses become one bit per key for the listener's handleKey. update, paint and keyPressed all
 * lock the canvas, so a key never lands in the middle of an update or a paint. The static listener
 * must be set through setListener before the loop runs or keys arrive.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布和主循环：每帧先 update 再 paint；按键变成一位交给监听者，数字键 d 是 1 << d。
 */
public class GameThread extends Canvas implements Runnable
{
	public static final int FRAME_TIME = 100;			//每帧毫秒数
	public static final int KEY_UP = 1 << 2;				//和 2 键相同
	/**
	 * Same bit as the 8 key, just as KEY_FIRE is the 5 key.
	 */
	public static final int KEY_DOWN = 1 << 8;
	public static final int KEY_FIRE = 1 << 5;
	/**
	 * Bits 10 and 11 lie past the digit bits 0 to 9, so soft keys never collide with digits.
	 */
	public static final int KEY_LEFT_SOFT = 1 << 10;
	public static final int KEY_RIGHT_SOFT = 1 << 11;
	
	private static GameScreen listener;
	/**
	 * Written by other threads through setPaused and showNotify and read by the loop, hence
	 * volatile.
	 */
	private volatile boolean paused = false;
	
	//midlet 由引擎保存，这里不用
	public GameThread(MIDlet midlet)
	{
		setFullScreenMode(true);
	}
	
	public static void setListener(GameScreen screen)
	{
		listener = screen;
	}
	
	public void setPaused(boolean paused)
	{
		this.paused = paused;
	}
	
	//再次显示时继续
	protected void showNotify()
	{
		paused = false;
	}
	
	public void run()
	{
		while (true)
		{
			long start = System.currentTimeMillis();
			// While paused, nothing updates or repaints, but the loop keeps sleeping and checking.
			if (!paused)
			{
				synchronized (this)
				{
					listener.update();
				}
				repaint();
				serviceRepaints();
			}
			// A frame that took 30 ms sleeps 70. One that took 95 gives 5, raised to the 10 ms
			// minimum so the loop always yields.
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 10 ? wait : 10);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	protected synchronized void paint(Graphics g)
	{
		listener.paint(g);
	}
	
	//方向键和确定键当作 2、8、4、6、5 键
	public synchronized void keyPressed(int keyCode)
	{
		int key = 0;
		// MIDP digit key codes are consecutive, so KEY_NUM7 gives 1 << 7 = 128.
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			key = 1 << (keyCode - KEY_NUM0);
		else if (keyCode == -6)
			key = KEY_LEFT_SOFT;
		else if (keyCode == -7)
			key = KEY_RIGHT_SOFT;
		else
		{
			// Other keys map by game action: left and right become the 4 and 6 key bits. Unmapped
			// keys leave key at 0 and are dropped below.
			switch (getGameAction(keyCode))
			{
				case UP:	key = KEY_UP; break;
				case DOWN:	key = KEY_DOWN; break;
				case LEFT:	key = 1 << 4; break;
				case RIGHT:	key = 1 << 6; break;
				case FIRE:	key = KEY_FIRE; break;
				default:	break;
			}
		}
		if (key != 0)
			listener.handleKey(key);
	}
}
