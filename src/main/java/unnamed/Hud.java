/*
 * Draws the hammer at the last struck hole for 3 draws and a miss marker there for 10 draws. Both
 * timers count down only inside draw, so how long they last depends on how often the screen is
 * painted. setMiss(false) cancels a showing marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 锤子砸下的动画和失误提示，按绘制的帧数计时
 */
public class Hud
{
	private static final int STRIKE_FRAMES = 3;
	private static final int MISS_FRAMES = 10;
	
	/**
	 * Starts at 0 so draw can read a valid position before the first strike.
	 */
	private int hole = 0;
	private int strikeTimer = 0;
	private int missTimer = 0;
	
	//screen 是所属的界面，洞的位置取自 GameScreen.positions
	public Hud(GameScreen screen)
	{
	}
	
	public void reset()
	{
		strikeTimer = 0;
		missTimer = 0;
	}
	
	public void strike(int hole)
	{
		this.hole = hole;
		strikeTimer = STRIKE_FRAMES;
	}
	
	public void setMiss(boolean miss)
	{
		missTimer = miss ? MISS_FRAMES : 0;
	}
	
	public void draw(Graphics g)
	{
		int x = GameScreen.positions[hole][0];
		int y = GameScreen.positions[hole][1];
		if (strikeTimer > 0)
		{
			--strikeTimer;
			// The hammer is anchored by its bottom-left corner at the hole point, and the miss
			// marker hangs centred below it.
			Utils.drawImage(g, Utils.getImage("/chuizi.png"), x, y, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (missTimer > 0)
		{
			--missTimer;
			Utils.drawImage(g, Utils.getImage("/miss.png"), x, y, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
