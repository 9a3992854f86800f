/*
 * Target of type 1 with one fixed image.
 */
package unnamed;

//道具，类型 1
public class Prop extends Target
{
	public Prop(int hole)
	{
		super((byte) 1, hole, "/daoju.png");
	}
}
