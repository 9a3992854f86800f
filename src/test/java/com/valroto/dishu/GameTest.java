/*
 * Drives the running game through GameThread.keyPressed and GameListener.update, and uses
 * reflection to set PlayScreen's private timers, score and targets so each outcome is decided. All
 * tests share one game, so most first set a known state with newGame or playing.
 */
package com.valroto.dishu;

import static com.valroto.dishu.GameListener.*;
import static javax.microedition.lcdui.Canvas.*;
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import unnamed.*;

// The game runs in MicroEmulator's Headless host, its loop paused; tests run in name order, the exit last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
	/**
	 * Raw soft-key codes, which keyPressed maps to KEY_LEFT_SOFT and KEY_RIGHT_SOFT.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
	static GameEngine engine = GameEngine.getInstance();
	static GameThread canvas;
	static GameListener game;
	static PlayScreen play;

	@BeforeClass
	public static void start() throws Exception
	{
		Headless.main(new String[] {"--appclassloader", "system", GameMidlet.class.getName()});
		canvas = GameMidlet.getGameCanvas();
		// Waits up to 5 s (50 × 100 ms) for the game canvas to appear.
		for (int i = 0; i < 50 && Display.getDisplay(engine.getMidlet()).getCurrent() != canvas; ++i)
			Thread.sleep(100);
		// With the loop paused, only the tests call update, so frame timing never races the
		// assertions.
		canvas.setPaused(true);
		// The listener is a private static field, so it is read by reflection.
		game = (GameListener) field(GameThread.class, "listener").get(null);
		play = game.playScreen;
		// Lets a frame that was already under way when the loop paused finish.
		Thread.sleep(300);
	}

	static Field field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static int get(String name) throws Exception
	{
		return field(PlayScreen.class, name).getInt(play);
	}

	static void set(String name, Object value) throws Exception
	{
		field(PlayScreen.class, name).set(play, value);
	}

	static Target[] items() throws Exception
	{
		return (Target[]) field(PlayScreen.class, "items").get(play);
	}

	/**
	 * Sends raw key codes, so every press goes through the same mapping as on a device.
	 */
	static void press(int... keys)
	{
		for (int key : keys)
			canvas.keyPressed(key);
	}

	/**
	 * Joins the lines with no separator, to compare with the source text stripped of '\n'.
	 */
	static String dialogText()
	{
		StringBuffer text = new StringBuffer();
		for (String line : game.dialogLines)
			text.append(line);
		return text.toString();
	}

	// No progress yet, and the main menu.
	static void newGame()
	{
		// A new store that skips load, so saved progress is ignored and getInstance returns it.
		ScoreStore.instance = new ScoreStore();
		// changeState leaves dialogs open, so this clears any dialog first.
		game.activeDialog = -1;
		game.changeState(STATE_MENU);
	}

	// A timed round at this level with the countdown over.
	static void playing(int level) throws Exception
	{
		// Setting startCountdown to -1 skips the start countdown, leaving the round live at once.
		game.activeDialog = -1;
		play.setTimed(true);
		play.setLevel((byte) level);
		play.reset();
		set("startCountdown", -1);
		game.changeState(STATE_PLAY);
	}

	/**
	 * With timeLeft at 1 and a zero tick time, the next update ticks the clock to zero and ends
	 * the round on the given score.
	 */
	static void endOnTime(int score) throws Exception
	{
		set("timeLeft", 1);
		set("lastTickTime", 0L);
		set("score", score);
		game.update();
	}

	@Test
	public void job01StartShowsMainMenu()
	{
		// Expects the play area's bottom 24 px above a 320 px screen.
		assertEquals(320 - 24, PlayScreen.bottomY);
		assertSame(canvas, Display.getDisplay(engine.getMidlet()).getCurrent());
		assertEquals(MENU_MAIN, game.getActiveMenu());
	}

	@Test
	public void job02MenuMovesWrapAndChooses()
	{
		// The 8 key moves down from row 0 to row 1.
		press(KEY_NUM8);
		assertEquals(1, game.selected);
		// Up and the 2 key both move up: 1 to 0, then wrapping to 5.
		press(canvas.getKeyCode(UP), KEY_NUM2);
		assertEquals(5, game.selected);
		// Two downs wrap 5 to 0 and then to 1 (endless mode), and left soft chooses it.
		press(KEY_NUM8, KEY_NUM8, LEFT_SOFT);
		assertEquals(STATE_PLAY, game.state);
		assertFalse(play.isTimed());
	}

	@Test
	public void job03KeysStrikeHolesZeroToEight() throws Exception
	{
		// Keys 1 to 9 map to holes 0 to 8, and each press must retire only its own hole.
		playing(8);
		Target[] items = items();
		for (int hole = 0; hole < 9; ++hole)
			items[hole] = new Prop(hole);
		for (int hole = 0; hole < 9; ++hole)
		{
			press(KEY_NUM1 + hole);
			for (int i = 0; i < 9; ++i)
				assertEquals(i > hole, items[i].isActive());
		}
	}

	@Test
	public void job03ScorePerTargetType() throws Exception
	{
		playing(0);
		Target[] items = items();
		items[0] = new Mole((byte) 6, 0);
		items[1] = new Mole((byte) 3, 1);
		items[2] = new Mole((byte) 5, 2);
		items[3] = new Prop(3);
		// The second 1 press finds hole 0 already hit; the 4 key hits the Prop in hole 3.
		press(KEY_NUM1, KEY_NUM1, KEY_NUM4);
		assertEquals(48, play.getScore());
		press(KEY_NUM2);
		assertEquals(2, get("hammers"));
		press(KEY_NUM3);
		assertTrue(PlayScreen.showHitEffect);
		for (Target target : items)
			assertTrue(target instanceof Prop && target.isActive());
	}

	@Test
	public void job03SpawnFindsTheLastFreeHole() throws Exception
	{
		playing(0);
		Target[] items = items();
		// Each trial leaves exactly one of the first six holes empty and clears the spawn time, so
		// update must fill that hole; 60 trials cover each hole ten times.
		for (int trial = 0; trial < 60; ++trial)
		{
			for (int i = 0; i < 6; ++i)
				items[i] = i == trial % 6 ? null : new Prop(i);
			set("lastSpawnTime", 0L);
			play.update();
			assertNotNull(items[trial % 6]);
		}
	}

	@Test
	public void job03TimedRoundSpawnsStrikesAndTicks() throws Exception
	{
		newGame();
		// On a fresh store, 5 starts timed level 0, which opens the story, and right soft closes
		// it.
		press(KEY_NUM5, RIGHT_SOFT);
		for (int i = 0; i < 40; ++i)
			game.update();
		assertEquals(-1, get("startCountdown"));
		set("lastSpawnTime", 0L);
		set("lastTickTime", 0L);
		game.update();
		assertEquals(179, get("timeLeft"));
		Target[] items = items();
		int hole = 0;
		while (items[hole] == null)
			++hole;
		Target target = items[hole];
		press(KEY_NUM1 + hole);
		assertFalse(target.isActive());
	}

	@Test
	public void job04RoundEndsOnTimeAgainstTheTarget() throws Exception
	{
		newGame();
		// Level 0 scores exactly its target, passes, and moves to 1. Level 8 falls one short,
		// fails, and replays 8. Level 9 passes and, being last, returns to the menu.
		int[] levels = {0, 8, 9};
		for (int i = 0; i < 3; ++i)
		{
			playing(levels[i]);
			endOnTime(ScoreStore.targetScores[levels[i]] - (i == 1 ? 1 : 0));
			assertEquals(STATE_RESULT, game.state);
			assertEquals(i == 1 ? 2 : 1, game.result);
			press(KEY_NUM5);
			assertEquals(i == 2 ? STATE_MENU : STATE_PLAY, game.state);
			assertEquals(i == 0 ? 1 : levels[i], play.getLevel());
		}
		assertEquals(ScoreStore.targetScores[0], ScoreStore.getInstance().getBest(0));
	}

	@Test
	public void job05ThirdHammerEndsTheRound() throws Exception
	{
		newGame();
		// Timed play is 5 then right soft to skip the story; endless is 8 then 5. The third type-3
		// mole hit gives result 2 in timed play and 3 in endless.
		int[][] starts = {{KEY_NUM5, RIGHT_SOFT}, {KEY_NUM8, KEY_NUM5}};
		for (int endless = 0; endless < 2; ++endless)
		{
			press(starts[endless]);
			Target[] items = items();
			for (int i = 0; i < 3; ++i)
				items[i] = new Mole((byte) 3, i);
			press(KEY_NUM1, KEY_NUM2);
			assertEquals(STATE_PLAY, game.state);
			press(KEY_NUM3);
			assertEquals(STATE_RESULT, game.state);
			assertEquals(2 + endless, game.result);
			// Back to the main menu for the next pass.
			press(RIGHT_SOFT);
		}
	}

	@Test
	public void job06EndlessHasNoTimerThenTimedAgain() throws Exception
	{
		newGame();
		press(KEY_NUM8, KEY_NUM5);
		assertEquals(10, play.getLevel());
		set("startCountdown", -1);
		set("lastTickTime", 0L);
		int timeLeft = get("timeLeft");
		game.update();
		// Even with the tick time cleared, endless play keeps timeLeft unchanged.
		assertEquals(timeLeft, get("timeLeft"));
		// Left soft opens the in-game menu, two downs reach its last row, and 5 returns to the
		// main menu, where 5 starts timed level 0 again.
		press(LEFT_SOFT, KEY_NUM8, KEY_NUM8, KEY_NUM5, KEY_NUM5);
		assertTrue(play.isTimed());
		assertEquals(0, play.getLevel());
	}

	@Test
	public void job07ProgressAndBestScoreReadBack() throws Exception
	{
		newGame();
		ScoreStore.getInstance().saveResult(0, true, 500);
		ScoreStore.getInstance().saveResult(0, false, 200);
		// Dropping the instance forces a reload from RMS. The pass and best score survive, so 5
		// starts level 1 with no story.
		ScoreStore.instance = null;
		assertEquals(500, ScoreStore.getInstance().getBest(0));
		press(KEY_NUM5);
		assertEquals(1, play.getLevel());
		assertEquals(-1, game.activeDialog);
	}

	@Test
	public void job08HelpAndAboutWrapEveryCharacter() throws Exception
	{
		newGame();
		String[] texts = {engine.getHelpText(), engine.getAboutText()};
		// Help is two rows down. After it closes the menu stays on row 2, so one more down reaches
		// About.
		int[][] keys = {{KEY_NUM8, KEY_NUM8, KEY_NUM5}, {KEY_NUM8, KEY_NUM5}};
		for (int i = 0; i < 2; ++i)
		{
			press(keys[i]);
			assertEquals(i, game.activeDialog);
			for (String line : game.dialogLines)
				assertTrue(Font.getDefaultFont().stringWidth(line) <= 240 - 32);
			assertEquals(texts[i].replace("\n", ""), dialogText());
			press(RIGHT_SOFT);
			assertEquals(-1, game.activeDialog);
			assertEquals(MENU_MAIN, game.getActiveMenu());
		}
	}

	@Test
	public void job09InGameMenuFreezesTheRound() throws Exception
	{
		playing(0);
		press(LEFT_SOFT);
		assertEquals(MENU_GAME, game.getActiveMenu());
		set("lastTickTime", 0L);
		game.update();
		assertEquals(180, get("timeLeft"));
		for (Target target : items())
			assertNull(target);
		// 8 and 5 open help from the in-game menu, and right soft closes only the dialog.
		press(KEY_NUM8, KEY_NUM5, RIGHT_SOFT);
		assertEquals(MENU_GAME, game.getActiveMenu());
		// Closing the menu resumes the round; the cleared tick time then gives 180 to 179.
		press(RIGHT_SOFT);
		game.update();
		assertEquals(179, get("timeLeft"));
	}

	@Test
	public void job10MoreGamesAsksThePlatform() throws Exception
	{
		final String[] shown = new String[1];
		// Captures the text of the message the emulator shows when the platform request runs.
		Message.addListener((level, title, text, e) -> shown[0] = text);
		newGame();
		// Two ups wrap 0 to 5 and then to 4, the more-games row.
		press(KEY_NUM2, KEY_NUM2, KEY_NUM5);
		for (int i = 0; i < 20 && shown[0] == null; ++i)
			Thread.sleep(100);
		assertTrue(shown[0].endsWith(engine.getMoreGamesUrl()));
		assertEquals(MENU_MAIN, game.getActiveMenu());
	}

	@Test
	public void job11PauseFreezesAndStartAppResumes() throws Exception
	{
		GameMidlet midlet = (GameMidlet) engine.getMidlet();
		newGame();
		// Starts endless play. The test expects startApp to let frames run and pauseApp to stop
		// them, measured by startCountdown.
		press(KEY_NUM8, KEY_NUM5);
		midlet.startApp();
		Thread.sleep(500);
		midlet.pauseApp();
		Thread.sleep(300);
		int count = get("startCountdown");
		assertTrue(count > 0);
		Thread.sleep(500);
		assertEquals(count, get("startCountdown"));
		midlet.startApp();
		Thread.sleep(500);
		// Pauses again so later tests control every update.
		canvas.setPaused(true);
		assertTrue(get("startCountdown") > count);
		Thread.sleep(300);
	}

	@Test
	public void job13StoryPagesBeforeTheCountdown() throws Exception
	{
		newGame();
		// 5 starts level 0 with the story. On each page, update must leave the countdown at 0 and
		// the 1 key turns the page; after the last page the dialog closes and the countdown
		// starts.
		press(KEY_NUM5);
		for (String page : GameText.storyTexts)
		{
			assertEquals(DIALOG_STORY, game.activeDialog);
			assertEquals(page, dialogText());
			game.update();
			assertEquals(0, get("startCountdown"));
			press(KEY_NUM1);
		}
		assertEquals(-1, game.activeDialog);
		game.update();
		assertEquals(1, get("startCountdown"));
	}

	@Test
	public void lastJob12ExitGoesBackToTheLauncher() throws Exception
	{
		newGame();
		// Up wraps to row 5, the exit row, and 5 chooses it; afterwards the emulator's current
		// MIDlet is no longer the game.
		press(KEY_NUM2, KEY_NUM5);
		assertNotSame(engine.getMidlet(), MIDletBridge.getCurrentMIDlet());
	}
}
