/*
 * Contract that GameThread drives every frame: update, then paint, plus handleKey with one bit per
 * key. It also holds constants shared by the game: hole positions and the names of the timed
 * levels, whose count sizes the ScoreStore arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.valroto.dishu.GameText;

/**
 * GameThread 每帧驱动的界面
 */
public interface GameScreen
{
	int[][] positions = GameText.holePositions;		//洞的位置
	
	//限时模式的关卡
	String[] levels =
	{
			"第一关", "第二关", "第三关", "第四关", "第五关",
			"第六关", "第七关", "第八关", "第九关", "第十关"
	};
	
	void update();
	
	void paint(Graphics g);
	
	void handleKey(int keyCode);
}
