/*
 * Static helpers: an image cache keyed by resource path, thin drawing wrappers, numbers drawn from
 * a digit strip, and random ints. Each image loads on its first request and is kept for the rest
 * of the run. A missing image raises a RuntimeException instead of an IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Utils
{
	public static final String STATS_SERVER = "http://localhost/stats";
	
	private static final Hashtable images = new Hashtable();
	private static final Random random = new Random();
	
	//图片只加载一次
	public static Image getImage(String name)
	{
		Image image = (Image) images.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage(name);
			}
			catch (IOException e)
			{
				throw new RuntimeException("图片加载失败 " + name);
			}
			images.put(name, image);
		}
		return image;
	}
	
	public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
	{
		g.drawImage(image, x, y, anchor);
	}
	
	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height,
			int transform, int x, int y, int anchor)
	{
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}
	
	/**
	 * 用 0-9 十个数字排成的图画数字，vertical 为 true 时数字竖排在图里
	 */
	public static void drawNumber(Graphics g, Image digits, boolean vertical, int number, int x, int y, int anchor)
	{
		String text = String.valueOf(number);
		// The strip holds ten equal cells, e.g. a horizontal strip 100 px wide gives w = 10.
		int w = vertical ? digits.getWidth() : digits.getWidth() / 10;
		int h = vertical ? digits.getHeight() / 10 : digits.getHeight();
		// Shifts the start point by the anchor, e.g. three digits 10 px wide anchored RIGHT start
		// 30 px left of x.
		if ((anchor & Graphics.RIGHT) != 0)
			x -= w * text.length();
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= w * text.length() / 2;
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= h;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= h / 2;
		for (int i = 0; i < text.length(); ++i)
		{
			int d = text.charAt(i) - '0';
			// Picks cell d of the strip. The drawing anchor is 0, which MIDP treats as TOP|LEFT,
			// since x and y have already been adjusted.
			drawRegion(g, digits, vertical ? 0 : d * w, vertical ? d * h : 0, w, h, 0, x + i * w, y, 0);
		}
	}
	
	//min 到 max 之间的随机数，包括 max
	public static int randomInt(int min, int max)
	{
		// nextInt(n) returns 0 to n-1, so randomInt(1, 3) calls nextInt(3) and gives 1 to 3; max <
		// min makes nextInt throw.
		return min + random.nextInt(max - min + 1);
	}
}
