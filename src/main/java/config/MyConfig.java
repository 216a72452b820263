package config;

public class MyConfig {

	/** Top label of the temperature chart; the ten lines below it are 0.5 degree apart. */
	public static final float MAX_TEMP = 40.0f;
}
