/*
 * Process-wide singleton holding the screen size, the MIDlet and the texts and link that
 * GameListener shows or opens. Every field keeps its Java default (0, null or false) until its
 * setter runs. The centre getters derive from width and height, so setWidth and setHeight must run
 * before any layout reads them.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 引擎的全局设置，单例。预载、版权、音量、音效、GC、分享和统计的设置只保存，暂无功能读取。
 */
public class GameEngine
{
	private static GameEngine instance;
	
	/**
	 * Screen size in pixels; 0 until set.
	 */
	private int width;
	private int height;
	private MIDlet midlet;
	private String moreGamesUrl;
	private String helpText;
	private String aboutText;
	
	private boolean preloadImages;
	private boolean showCopyright;
	private int volume;
	private boolean gcEnabled;
	private int gcThreshold;
	private String shareUrl;
	private int initialSound;
	private String statsServer;
	
	public static GameEngine getInstance()
	{
		if (instance == null)
			instance = new GameEngine();
		return instance;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	public void setHeight(int height)
	{
		this.height = height;
	}
	
	/**
	 * Integer halving, e.g. a width of 240 gives 120, and 241 also gives 120.
	 */
	public int getCenterX()
	{
		return width / 2;
	}
	
	public int getCenterY()
	{
		return height / 2;
	}
	
	/**
	 * GameListener uses it for platformRequest, and the tests use it to look up the Display.
	 */
	public MIDlet getMidlet()
	{
		return midlet;
	}
	
	public void setMidlet(MIDlet midlet)
	{
		this.midlet = midlet;
	}
	
	public String getMoreGamesUrl()
	{
		return moreGamesUrl;
	}
	
	public void setMoreGamesUrl(String moreGamesUrl)
	{
		this.moreGamesUrl = moreGamesUrl;
	}
	
	/**
	 * Shown through GameListener.wrap, which splits at '\n' and at the dialog width.
	 */
	public String getHelpText()
	{
		return helpText;
	}
	
	public void setHelpText(String helpText)
	{
		this.helpText = helpText;
	}
	
	public String getAboutText()
	{
		return aboutText;
	}
	
	public void setAboutText(String aboutText)
	{
		this.aboutText = aboutText;
	}
	
	public void setPreloadImages(boolean preloadImages)
	{
		this.preloadImages = preloadImages;
	}
	
	public void setShowCopyright(boolean showCopyright)
	{
		this.showCopyright = showCopyright;
	}
	
	public void setVolume(int volume)
	{
		this.volume = volume;
	}
	
	public void setGcEnabled(boolean gcEnabled)
	{
		this.gcEnabled = gcEnabled;
	}
	
	public void setGcThreshold(int gcThreshold)
	{
		this.gcThreshold = gcThreshold;
	}
	
	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}
	
	public void setInitialSound(int initialSound)
	{
		this.initialSound = initialSound;
	}
	
	public void setStatsServer(String statsServer)
	{
		this.statsServer = statsServer;
	}
}
