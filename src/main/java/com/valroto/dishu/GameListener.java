/*
 * Runs the game flow on top of PlayScreen: the main menu, the in-game menu, text dialogs and the
 * result box. GameThread calls update, paint and handleKey on it each frame. The round advances
 * only in STATE_PLAY with no menu or dialog open, so any overlay freezes play. Keys go to the
 * topmost overlay first (dialog, then menu), and only then to the round or the result box.
 * changeState resets the menu and selection but leaves activeDialog alone, so callers that open a
 * dialog do it after changing state.
 */
package com.valroto.dishu;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameEngine;
import unnamed.GameScreen;
import unnamed.GameThread;
import unnamed.Utils;

/**
 * 游戏流程：主菜单、对话框、游戏中菜单和结果，持有 PlayScreen
 */
public class GameListener implements GameScreen
{
	/**
	 * Only ever compared for equality; the gaps between the values carry no meaning here.
	 */
	static final byte STATE_MENU = 0;
	static final byte STATE_PLAY = 10;
	static final byte STATE_RESULT = 21;
	
	static final int MENU_MAIN = 0;
	static final int MENU_GAME = 1;
	static final int DIALOG_HELP = 0;
	static final int DIALOG_ABOUT = 1;
	static final int DIALOG_STORY = 2;
	
	private static final String[][] menus =
	{
			{"开始游戏", "无尽模式", "游戏帮助", "关于", "更多游戏", "退出游戏"},
			{"继续游戏", "游戏帮助", "返回主菜单"}
	};
	
	public int activeDialog = -1;			//打开的对话框，-1 为没有
	/**
	 * Index into menus, or -1 when no menu is open.
	 */
	private int activeMenu = MENU_MAIN;
	/**
	 * Highlighted row of menus[activeMenu]; handleKey keeps it in range by wrapping.
	 */
	int selected = 0;
	/**
	 * Filled by openDialog through wrap and drawn only while activeDialog is not -1.
	 */
	String[] dialogLines = null;
	/**
	 * Index of the shown page in GameText.storyTexts.
	 */
	private int storyPage = 0;
	byte state = STATE_MENU;
	int result = 0;
	
	private final GameEngine engine = GameEngine.getInstance();
	private final Font font = Font.getDefaultFont();
	final PlayScreen playScreen = new PlayScreen(this);
	
	public int getActiveMenu()
	{
		return activeMenu;
	}
	
	//1 过关，2 失败，3 游戏结束
	public void setResult(int result)
	{
		this.result = result;
	}
	
	public void changeState(byte state)
	{
		this.state = state;
		// Entering the menu state opens the main menu; any other state closes menus, so a new
		// round starts with no overlay.
		activeMenu = state == STATE_MENU ? MENU_MAIN : -1;
		selected = 0;
	}
	
	public void update()
	{
		//菜单或对话框打开时游戏不动
		if (state == STATE_PLAY && activeMenu == -1 && activeDialog == -1)
			playScreen.update();
	}
	
	public void paint(Graphics g)
	{
		// The menu state has its own full-screen background; every other state paints the round
		// under the box.
		if (state == STATE_MENU)
			Utils.drawImage(g, Utils.getImage("/screen0.png"), 0, 0, 0);
		else
			playScreen.paint(g);
		g.setFont(font);
		// At most one box is drawn: a dialog hides a menu, and a menu hides the result.
		if (activeDialog != -1)
			drawBox(g, dialogLines, -1);
		else if (activeMenu != -1)
			drawBox(g, menus[activeMenu], selected);
		else if (state == STATE_RESULT)
			drawBox(g, resultLines(), -1);
	}
	
	private String[] resultLines()
	{
		int level = playScreen.getLevel();
		// With result 1 on level 2 the title is levels[2] + " 过关！". Result 3 does not read levels,
		// so an endless level past the end of that array is never looked up.
		String title = result == 3 ? "游戏结束" : levels[level] + (result == 1 ? " 过关！" : " 失败");
		return new String[] {title, "得分：" + playScreen.getScore(),
				"最高分：" + ScoreStore.getInstance().getBest(level),
				result == 1 ? "5键：继续" : "5键：再来一次", "右软键：主菜单"};
	}
	
	private void drawBox(Graphics g, String[] lines, int highlight)
	{
		int lineHeight = font.getHeight() + 4;
		// Centres the box vertically, e.g. 5 lines of height 20 on a screen centred at 160 give
		// top = 160 - 50 = 110.
		int top = engine.getCenterY() - lines.length * lineHeight / 2;
		g.setColor(0x503010);
		// The box reaches 8 px above and below the text and leaves an 8 px margin on each side.
		g.fillRect(8, top - 8, engine.getWidth() - 16, lines.length * lineHeight + 16);
		for (int i = 0; i < lines.length; ++i)
		{
			// A highlight of -1 matches no row, so dialogs and results are drawn all white.
			g.setColor(i == highlight ? 0xffff00 : 0xffffff);
			g.drawString(lines[i], engine.getCenterX(), top + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
	}
	
	//按屏幕宽度折行，\n 处也折行
	static String[] wrap(String text, Font font, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		for (int i = 0; i < text.length(); ++i)
		{
			// The newline ends the line and is itself dropped, so joining the lines gives the text
			// without '\n'.
			if (text.charAt(i) == '\n')
			{
				lines.addElement(text.substring(start, i));
				start = i + 1;
			}
			else if (i > start && font.substringWidth(text, start, i + 1 - start) > width)
			{
				// Character i would overflow, so it starts the next line. The i > start test keeps
				// at least one character per line, even one wider than width, so no empty lines
				// are produced.
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		// Adds the trailing text; a text ending in '\n' gets no empty last line, and an empty text
		// gives zero lines.
		if (start < text.length())
			lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
	
	private void openDialog(int dialog, String text)
	{
		activeDialog = dialog;
		// 32 px narrower than the screen, which leaves room for the box's margins.
		dialogLines = wrap(text, font, engine.getWidth() - 32);
	}
	
	private void startRound()
	{
		// Resets the round before entering play, so the next update sees a fresh round.
		playScreen.reset();
		changeState(STATE_PLAY);
	}
	
	public void handleKey(int key)
	{
		if (activeDialog != -1)
		{
			// In the story, any key but right soft turns the page, and turning past the last page
			// closes it. Right soft skips the rest without advancing storyPage, and other dialogs
			// close only on right soft.
			if (activeDialog == DIALOG_STORY && key != GameThread.KEY_RIGHT_SOFT
					&& ++storyPage < GameText.storyTexts.length)
				openDialog(DIALOG_STORY, GameText.storyTexts[storyPage]);		//翻页
			else if (key == GameThread.KEY_RIGHT_SOFT || activeDialog == DIALOG_STORY)
				activeDialog = -1;
		}
		else if (activeMenu != -1)
		{
			// Wrap-around: going up from row 0 of 6 gives (0 + 5) % 6 = 5.
			int count = menus[activeMenu].length;
			if (key == GameThread.KEY_UP)
				selected = (selected + count - 1) % count;
			else if (key == GameThread.KEY_DOWN)
				selected = (selected + 1) % count;
			else if (key == GameThread.KEY_FIRE || key == GameThread.KEY_LEFT_SOFT)
				choose();
			else if (key == GameThread.KEY_RIGHT_SOFT && activeMenu == MENU_GAME)
				activeMenu = -1;
		}
		else if (state == STATE_PLAY)
		{
			// Opening the in-game menu here is what freezes the round, through the check in
			// update.
			if (key == GameThread.KEY_LEFT_SOFT)
			{
				activeMenu = MENU_GAME;
				selected = 0;
			}
			else
				playScreen.handleKey(key);
		}
		else if (state == STATE_RESULT)
		{
			if (key == GameThread.KEY_RIGHT_SOFT)
				changeState(STATE_MENU);
			else if (key == GameThread.KEY_FIRE || key == GameThread.KEY_LEFT_SOFT)
			{
				// A pass moves to the next level, and passing the last one (index 9 of 10) returns
				// to the menu. A failure or game over replays the same level.
				byte level = playScreen.getLevel();
				if (result != 1)
					startRound();
				else if (level == levels.length - 1)
					changeState(STATE_MENU);
				else
				{
					playScreen.setLevel((byte) (level + 1));
					startRound();
				}
			}
		}
	}
	
	private void choose()
	{
		// In-game rows: 0 resumes, 1 shows help, and the last returns to the main menu.
		if (activeMenu == MENU_GAME)
		{
			if (selected == 0)
				activeMenu = -1;
			else if (selected == 1)
				openDialog(DIALOG_HELP, engine.getHelpText());
			else
				changeState(STATE_MENU);
			return;
		}
		switch (selected)
		{
			// Timed play starts at the first unpassed level. The story opens only for level 0 and
			// only after startRound, because changeState would not close it and the open dialog
			// keeps the countdown still.
			case 0:
				playScreen.setTimed(true);
				playScreen.setLevel((byte) ScoreStore.getInstance().getNextLevel());
				startRound();
				if (playScreen.getLevel() == 0)
				{
					storyPage = 0;
					openDialog(DIALOG_STORY, GameText.storyTexts[0]);
				}
				break;
			case 1:
				playScreen.setTimed(false);
				startRound();
				break;
			case 2:
				openDialog(DIALOG_HELP, engine.getHelpText());
				break;
			case 3:
				openDialog(DIALOG_ABOUT, engine.getAboutText());
				break;
			case 4:
				try
				{
					// If the platform refuses the request, the error is printed and the main menu
					// stays open.
					engine.getMidlet().platformRequest(engine.getMoreGamesUrl());
				}
				catch (ConnectionNotFoundException e)
				{
					System.out.println("无法打开 " + e);
				}
				break;
			default:
				// The last row, index 5, exits.
				GameMidlet.exitApp();
		}
	}
}
