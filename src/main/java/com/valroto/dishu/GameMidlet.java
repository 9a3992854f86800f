/*
 * Starts and hosts the game as a MIDlet. The first startApp call runs init to configure the shared
 * GameEngine, creates the GameThread canvas, registers a GameListener and starts the thread. Every
 * later startApp only re-shows that canvas, and pauseApp pauses it. The static instance and canvas
 * let other code end the app through exitApp or reach the canvas through getGameCanvas.
 */
package com.valroto.dishu;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.GameEngine;
import unnamed.GameThread;
import unnamed.Utils;

public class GameMidlet extends MIDlet
{

	/**
	 * Null until the first startApp, so it doubles as the flag that startup has already happened.
	 */
	private static GameThread gameCanvas;
	private static GameMidlet instance;
	
	private GameEngine gameEngine;

	public void init()
	{
		Config.init(1);
		
		instance = this;
		
		gameEngine = GameEngine.getInstance();
		gameEngine.setWidth( 240 );
		gameEngine.setHeight( 320 );
		gameEngine.setMidlet( this );
		gameEngine.setPreloadImages( false );
		gameEngine.setMoreGamesUrl( "http://g.10086.cn/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID" );
        gameEngine.setShowCopyright( false );
        gameEngine.setVolume( 0x50 );
        gameEngine.setGcEnabled( false );
        gameEngine.setGcThreshold( 200 );
        gameEngine.setHelpText( "游戏操作:\n" + "2键或向上键：上\n" + "8键或向下键：下\n"
        		+ "6键或向右键：右\n" + "4键或想左键：左\n" + "游戏中：\n" + "1、2、3、4、5、6、7、8、9键操控锤子砸向不同洞里面出来的老鼠。\n"
        		+ "左软键：菜单\n" + "右软键：返回\n"  );
        gameEngine.setAboutText( "发行商：示例游戏工作室。\n" + "客服电话：000-00000000" );
        gameEngine.setShareUrl( "cajksdfkjas" );
        gameEngine.setInitialSound( 0 );
        gameEngine.setStatsServer( Utils.STATS_SERVER );
        
	}
	

	public void pauseApp()
	{
		// The canvas is created in startApp, so before that there is nothing to pause.
		if ( gameCanvas != null )
		{
			gameCanvas.setPaused( true );
		}
	}


	public void startApp()
	{
		
		// Resuming after a pause takes this path too; the guard keeps it from re-running init or
		// starting a second game thread.
		if ( gameCanvas == null )
		{
			init();
			
			gameCanvas = new GameThread( this );
			
			GameThread.setListener( new GameListener() );

			new Thread( gameCanvas ).start();
			
		}
		
		try
		{
			// Runs on every startApp, so a resumed app gets the same canvas back on screen.
			Display.getDisplay( this ).setCurrent( gameCanvas );
		}
		catch ( Exception e )
		{
			System.out.println( "Exception " + e );
		}
	}
	

	/**
	 * instance is assigned in init, which the first startApp runs.
	 */
	public static void exitApp()
	{
		instance.destroyApp( true );
		instance.notifyDestroyed();
	}

	public void destroyApp( boolean unconditional )
	{
	}


	public static GameThread getGameCanvas()
	{
		return gameCanvas;
	}
}
