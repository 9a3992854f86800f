/*
 * Keeps the device model number given to init in a static field.
 */
package unnamed;

/**
 * 机型配置，init 记下机型编号
 */
public class Config
{
	private static int model;
	
	public static void init(int model)
	{
		Config.model = model;
	}
}
