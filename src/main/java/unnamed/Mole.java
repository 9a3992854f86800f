/*
 * Target whose image path is built from its type, e.g. type 6 loads /laoshu6.png.
 */
package unnamed;

//老鼠，类型 6、5、3
public class Mole extends Target
{
	public Mole(byte type, int hole)
	{
		super(type, hole, "/laoshu" + type + ".png");
	}
}
