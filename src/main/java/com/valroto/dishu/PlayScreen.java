/*
 * Runs one round of a timed game in which targets spawn in holes and keys strike them. reset must
 * run first, because it creates the Hud and the target array that paint, update and handleKey use.
 * update plays a 40-frame countdown, then spawns targets and ticks the timer. handleKey turns key
 * bits into hole strikes and scores the hit. A round ends when time runs out or no hammers are
 * left: the result is saved to ScoreStore, passed to the listener, and the listener moves to
 * STATE_RESULT.
 */
package com.valroto.dishu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameEngine;
import unnamed.GameScreen;
import unnamed.Hud;
import unnamed.Mole;
import unnamed.Prop;
import unnamed.Target;
import unnamed.Utils;

public class PlayScreen implements GameScreen
{
	
	/**
	 * Holes per level, indexed by level; reset also indexes timeLimits with the same level, so
	 * level has to stay in 0..10.
	 */
	private static int[] holeCounts =
	{
			6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9
	};
	/**
	 * Seconds per level; entry 10 is the one untimed mode uses, since setTimed(false) sets level
	 * 10.
	 */
	private static int[] timeLimits =
	{
			180, 200, 220, 240, 250, 250, 260, 270, 280, 290, 9999999
	};
	/**
	 * Static, so the flag is shared by every PlayScreen instance.
	 */
	public static boolean showHitEffect = false;
	private int effectTimer = 0;
	
	private static int barHeight = 24;
	
	private byte level = 0;
	
	private int hammers = 3;
	
	private GameEngine engine = GameEngine.getInstance();
	public static final int screenWidth = GameEngine.getInstance().getWidth();
	public static final int bottomY = GameEngine.getInstance().getHeight() - barHeight;
	private Target[] items = null;						//显示的老鼠数组
	private int timeLeft = 0;
	private int score = 0;
	private Hud effects = null;
	private int hitCount = 0;
	private int reserved = 0;
	
	private byte state = 0;
	
	private boolean timedMode = true;
	
	private GameListener listener;
	private int startCountdown = 0;
	private long lastSpawnTime = 0;
	private long lastTickTime = 0;
	
	public PlayScreen(GameListener listener)
	{
		this.listener = listener;
		
		Image bar = Utils.getImage("/barbg.png");
		// bottomY was already computed from the initial 24 at class initialization; only later
		// reads of barHeight see this image height.
		barHeight = bar.getHeight();
	}
	
	
	public void reset()
	{
		if (effects == null)
			effects = new Hud(this);
		else
			effects.reset();
		
		hammers = 5;
		items = new Target[holeCounts[level]];
		score = 0;
		effectTimer = 0;
		showHitEffect = false;
		hitCount = 0;
		// Zero restarts the intro countdown that update counts up to 39 before play begins.
		startCountdown = 0;
		
		setState((byte) 0);
		// The round starts with 3 hammers, matching the three hammer icons paint draws.
		hammers = 3;
		timeLeft = timeLimits[level];
	}
	
	
	//设置关卡
	public void setLevel(byte level)
	{
		this.level = level;
	}
	
	
	//得到关卡
	public byte getLevel()
	{
		return level;
	}
	
	
	public void paint(Graphics g)
	{
		
		Utils.drawImage(g, Utils.getImage("/screen0.png"), 0, 0, 0);				//初始操作界面背景
		for(int i = 0; i < holeCounts[level]; ++i)				//加载洞图
		{
			Utils.drawImage(g, Utils.getImage("/dong0.png"),
				GameScreen.positions[i][0],
				GameScreen.positions[i][1],
				Graphics.HCENTER | Graphics.VCENTER);
		}
		if (items != null)
		{
			for(int i = 0; i < items.length; ++i)		//老鼠的绘制
			{
				if (items[i] != null) items[i].draw(g);
			}
		}
		if (showHitEffect)			//击中后的击中图片
		{
			Image hiteffect = Utils.getImage("/bings.png");
			int w2 = hiteffect.getWidth() >> 1;
			int h = hiteffect.getHeight();
			
			// effectTimer / 2 % 2 flips every two frames, and the two halves are always drawn with
			// opposite frames, so the effect flickers.
			Utils.drawRegion(g, hiteffect, (effectTimer / 2 % 2) * w2, 0, w2, h, 0, 0, 0, 0);
			Utils.drawRegion(g, hiteffect, (1 - effectTimer / 2 % 2) * w2, 0, w2, h, 1, 0, engine.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		}
		
		effects.draw(g);			//锤子的动画

		//下半部分主界面显示
		Utils.drawImage(g, Utils.getImage("/barbg.png"), engine.getCenterX(), engine.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		int y = bottomY;
		switch(state)
		{
			case 0:
			{
				if (timedMode)
				{
					// Percent of time left, e.g. 90 of 180 seconds gives 50, so half the bar width
					// is filled.
					int time = timeLeft * 100 / timeLimits[level];
					Image timebar = Utils.getImage("/life.png");
					// life.png stacks two rows: the top one is the empty bar and the bottom one is
					// the fill.
					int h = timebar.getHeight() / 2;
					int w = timebar.getWidth();
					// Subtraction binds tighter than the shift, so this is (screen width − bar
					// width) / 2, which centers the bar.
					int x2 = GameEngine.getInstance().getWidth() - timebar.getWidth() >> 1;
					
						Utils.drawRegion(g, timebar, 0, 0, w, h, 0, x2, y, 0);
						int fill = w * time / 100;
						if (fill > w)
						{
							fill = w;
						}
						else if (fill < 0)
							fill = 0;
						Utils.drawRegion(g, timebar, 0, h, fill, h, 0, x2, y, 0);
					
				}
				break;
			}
			case 1:
			case 2:
			case 3:
			default:
			break;
		}
		
		Image fbg = Utils.getImage("/fbg.png");
		int fw = fbg.getWidth();
		int scoreX = engine.getWidth() - fw - 10;
		Utils.drawImage(g, fbg, scoreX, 0, 0);//分数背景
		Utils.drawNumber(g, Utils.getImage("/score.png"), false, score, scoreX + fw - 10, 10, Graphics.TOP | Graphics.RIGHT);	//分数
		
		Utils.drawImage(g, Utils.getImage("/tuzbg.png"), 10, 0, 0);
		Image littlehammer = Utils.getImage("/xiaocz.png");		//锤子的图
		int w = littlehammer.getWidth() >> 1;
		int h = littlehammer.getHeight();
		int startX = 10 + 5;
		int y2 = 0 + 5;
		// Three icons are always drawn: the first hammers of them use the left half of the image
		// and the rest use the right half.
		for(int i = 0; i < 3; ++i)				//锤子的个数
		{
			if (i < hammers)
				Utils.drawRegion(g, littlehammer, 0, 0, w, h, 0, startX, y2, 0);
			else
				Utils.drawRegion(g, littlehammer, w, 0, w, h, 0, startX, y2, 0);
			
			startX += w + 2;
		}
		
		// The intro overlay only shows while the countdown runs (−1 means done) and no menu or
		// dialog is open.
		if (listener.getActiveMenu() == -1 && listener.activeDialog == -1 && startCountdown >= 0)
		{
			GameText.drawBackground(g);
			if (startCountdown < 30)
			{
				Image img = Utils.getImage("/num123.png");
				int w2 = img.getWidth() / 3;
				int h2 = img.getHeight();
				// Counts 0–9 show frame 0, 10–19 frame 1 and 20–29 frame 2; 30–39 show the start
				// image.
				Utils.drawRegion(g, img, (startCountdown / 10) * w2, 0, w2, h2, 0, engine.getCenterX(), engine.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
			}
			else
				Utils.drawImage(g, Utils.getImage("/start.png"), engine.getCenterX(), engine.getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	
	
	public void update()
	{
		
		// Nothing else updates during the countdown, so play begins after 40 frames.
		if (startCountdown != -1)
		{
			startCountdown += 1;
			if (startCountdown > 39)
				startCountdown = -1;
			
			return;
		}
		
		if (showHitEffect)
		{
			--effectTimer;
			if (effectTimer <= 0)
			{
				setHitEffect(false);
			}
		}
		
		long time = System.currentTimeMillis();
		// The spawn interval shrinks with level: 1500 ms at level 0, 1300 ms at level 10.
		if (time - lastSpawnTime >= 1500 - level * 20)			//老鼠
		{
			lastSpawnTime = time;
			if (items != null)
			{
				int index = Utils.randomInt(0, items.length - 1);
				
				// Probes forward from a random hole, wrapping around, checking every hole once.
				// If all of them are busy, nothing spawns this interval.
				for(int i = 0; i < items.length; ++i)
				{
					if (items[index] == null || !items[index].isActive())
					{
						// At level 0, r 0–4 gives type 6, 5–10 gives type 5, 11–17 gives type 3
						// and 18–99 gives a Prop; each band widens by one per level.
						int r = Utils.randomInt(0, 99);
						if (r < 5 + level)
							items[index] = new Mole((byte) 6, index);
						else if ((r -= 5 + level) < 6 + level)
							items[index] = new Mole((byte) 5, index);
						else if ((r -= 6 + level) < 7 + level)
							items[index] = new Mole((byte) 3, index);
						else
							items[index] = new Prop(index);
						
						break;
					}
					else
						index = (index + 1) % items.length;
				}
			}
		}
		
		
		// Time is counted on the wall clock, not in frames. lastTickTime is not cleared by reset,
		// so the first check after the countdown can tick at once.
		if (timedMode && timeLeft > 0 && time - lastTickTime >= 1000)
		{
			lastTickTime = time;
			--timeLeft;
			if (timeLeft <= 0)
			{
				boolean passed = false;
				int targetScore = ScoreStore.targetScores[level];
					
				// The round passes when the score at least equals the level's target: result 1 is
				// a pass and result 2 a fail.
				if (targetScore > score)
				{
					listener.setResult(2);
				}
				else
				{
					passed = true;
					listener.setResult(1);
				}
				
				ScoreStore.getInstance().saveResult(level, passed, score);
				
				listener.changeState(GameListener.STATE_RESULT);
			}
		}
	}
	
	
	public void handleKey(int keyCode)
	{
		int id = -1;
		// Each key code is a single bit, 2 up to 512, mapped to holes 0–8; any other code leaves
		// id at −1 and is ignored.
		switch(keyCode)			//按键判断
		{
			case 2: 	id = 0; break;
			case 4: 	id = 1; break;
			case 8:		id = 2; break;
			case 16:	id = 3; break;
			case 32:	id = 4; break;
			case 64:	id = 5; break;
			case 128:	id = 6; break;
			case 256:	id = 7; break;
			case 512:	id = 8; break;
			default:	break;
		}
		
		if (id != -1)						//按下的是九个位置键之一
		{
			effects.strike(id);					//在对应的位置锤子闪一下
			
			// On levels with fewer than nine holes, strikes on the missing holes only play the
			// hammer animation.
			if (id < items.length && items[id] != null)
			{
				if (items[id].getType() == 1)
				{
					if (items[id].hit() > 0)
						addScore(8);
				}
				else
				{
					switch(items[id].hit())
					{
						// Hit result 3 costs a hammer. Losing the last one ends the round as a
						// failure, with result 2 in timed mode and 3 otherwise.
						case 3:
							effects.setMiss(true);
							if (--hammers <= 0)
							{
								if (timedMode)
								{
									ScoreStore.getInstance().saveResult(level, false, score);
									listener.setResult(2);
								}
								else
								{
									ScoreStore.getInstance().saveResult(level, false, score);
									listener.setResult(3);
								}
								
								listener.changeState(GameListener.STATE_RESULT);
							}
							break;
						// Result 5 fills every empty or inactive hole with a Prop and starts the
						// 30-frame effect.
						case 5:
							for(int i = 0; i < items.length; ++i)
							{
								if (items[i] == null || !items[i].isActive())
									items[i] = new Prop(i);
							}
							setHitEffect(true);
							break;
						case 6:
							addScore(40);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	//开关击中特效，开启后持续30帧
	private void setHitEffect(boolean flag)
	{
		if (flag)
		{
			showHitEffect = true;
			effectTimer = 30;
		}
		else
		{
			showHitEffect = false;
			effectTimer = 0;
		}
	}
	
	
	//添加分数
	private void addScore(int delta)
	{
		score += delta;
		if (score < 0)
			score = 0;
	}
	
	
	public byte getState()
	{
		return state;
	}
	
	
	private void setState(byte state)
	{
		this.state = state;
		
		switch(state)
		{
			case 1:				//成功时 当前关卡数加1
				// At the last level no level remains to advance to, so success is turned into
				// state 3 instead.
				if (level == GameScreen.levels.length - 1)
					setState((byte) 3);
				else
				{
					level = (byte)(level + 1);
				}
				break;
			case 2:
			case 3:
				break;
			default:
		}
	}
	
	
	public int getScore()
	{
		return score;
	}
	
	
	public boolean isTimed()
	{
		return timedMode;
	}
	
	
	public void setTimed(boolean timedMode)
	{
		this.timedMode = timedMode;
		// Level 10 gives 9 holes and the 9999999-second limit.
		if (!timedMode)
		{
			level = 10;
		}
	}
}
