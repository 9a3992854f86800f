/*
 * Keeps a passed flag and a best score for each slot, one slot per timed level plus one for
 * endless play. The first getInstance reads them from a single RMS record, and every saveResult
 * rewrites that whole record. The record holds, for each slot in index order, a boolean followed
 * by an int, so load and saveResult must keep the same order and count.
 */
package com.valroto.dishu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import unnamed.GameScreen;

/**
 * 每关的过关标志和最高分，存在 RMS 的一条记录里
 */
public class ScoreStore
{
	//限时模式每关的过关分数
	public static final int[] targetScores =
	{
			300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200
	};
	
	private static final String STORE_NAME = "dishu";
	static ScoreStore instance;
	
	//限时的关卡之后是无尽模式
	private final boolean[] passed = new boolean[GameScreen.levels.length + 1];
	/**
	 * Same length as passed, so both arrays share slot indexes.
	 */
	private final int[] best = new int[passed.length];
	
	public static ScoreStore getInstance()
	{
		if (instance == null)
		{
			instance = new ScoreStore();
			// If loading fails, the error is printed and the defaults (not passed, best 0) stay.
			instance.load();
		}
		return instance;
	}
	
	private void load()
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// An empty store means nothing was saved yet; the first record of an RMS store has ID
			// 1.
			if (rs.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int i = 0; i < passed.length; ++i)
				{
					passed[i] = in.readBoolean();
					best[i] = in.readInt();
				}
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("读取存档失败 " + e);
		}
	}
	
	public void saveResult(int level, boolean passed, int score)
	{
		// OR-ing means a later failure never clears a pass, e.g. a save of (0, true, 500) then (0,
		// false, 200) keeps level 0 passed with a best of 500.
		this.passed[level] |= passed;
		if (score > best[level])
			best[level] = score;
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < best.length; ++i)
			{
				out.writeBoolean(this.passed[i]);
				out.writeInt(best[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(STORE_NAME, true);
			// The first save adds the record; later saves overwrite record 1.
			if (rs.getNumRecords() > 0)
				rs.setRecord(1, data, 0, data.length);
			else
				rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			System.out.println("保存存档失败 " + e);
		}
	}
	
	//第一个没过的关，全过了就从第一关开始
	public int getNextLevel()
	{
		// Scans only the timed levels, so the endless slot is never returned, e.g. with level 0
		// passed and level 1 not, the result is 1.
		for (int i = 0; i < targetScores.length; ++i)
		{
			if (!passed[i])
				return i;
		}
		return 0;
	}
	
	public int getBest(int level)
	{
		return best[level];
	}
}
