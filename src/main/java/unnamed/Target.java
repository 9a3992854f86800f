/*
 * Each target counts its own draw calls in frame. Unless hit, it is shown for UP_FRAMES draws;
 * once hit, its hit half is shown for HIT_FRAMES draws from the hit. isActive and hit read the
 * same counter, so a target that is never drawn never retracts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 从洞里冒出的目标，图片左半是露头，右半是被打中。按绘制的帧数计时。
 */
public abstract class Target
{
	private static final int UP_FRAMES = 20;		//露头的帧数
	private static final int HIT_FRAMES = 5;		//被打中后显示的帧数
	
	private final byte type;
	private final int hole;
	private final String image;
	private int frame = 0;
	private int hitFrame = -1;
	
	protected Target(byte type, int hole, String image)
	{
		this.type = type;
		this.hole = hole;
		this.image = image;
	}
	
	public void draw(Graphics g)
	{
		++frame;
		// A target never hit is drawn while frame <= 20. One hit at frame 7 is drawn while frame -
		// 7 <= 5, that is through frame 12.
		if (hitFrame < 0 ? frame > UP_FRAMES : frame - hitFrame > HIT_FRAMES)
			return;
		Image img = Utils.getImage(image);
		// Each half of the image is one pose: the left half for rising, the right half for hit.
		int w = img.getWidth() / 2;
		Utils.drawRegion(g, img, hitFrame < 0 ? 0 : w, 0, w, img.getHeight(), 0,
				GameScreen.positions[hole][0], GameScreen.positions[hole][1], Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public boolean isActive()
	{
		// Uses frame < 20, so on its 20th draw a target is still shown but can no longer be hit.
		return hitFrame < 0 && frame < UP_FRAMES;
	}
	
	public int getType()
	{
		return type;
	}
	
	//打中时返回类型，已打中或已缩回返回 0
	public int hit()
	{
		if (!isActive())
			return 0;
		// Recording the hit frame makes any later hit return 0 and starts the hit display.
		hitFrame = frame;
		return type;
	}
}
