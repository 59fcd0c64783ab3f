package ej.duik;

/**
 * A hidden device holding one offscreen of a display.
 */
public class HideScreen extends Device {
	final Offscreen offscreen;

	/**
	 * Creates the offscreen and adds it to this device.
	 *
	 * @param display
	 *            the display the offscreen belongs to
	 * @param width
	 *            the width of the offscreen
	 * @param height
	 *            the height of the offscreen
	 */
	public HideScreen(Display display, int width, int height) {
		this.offscreen = display.createOffscreen(width, height);
		addVisualObject(this.offscreen);
	}
}
