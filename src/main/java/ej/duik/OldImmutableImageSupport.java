package ej.duik;

/**
 * Decodes pictures from raw data into offscreens of a display.
 */
public class OldImmutableImageSupport {

	/**
	 * Opens an offscreen on the display and has the display decode the picture into it.
	 *
	 * @param display
	 *            the display that decodes the data
	 * @param width
	 *            of picture
	 * @param height
	 *            of picture
	 * @param data
	 *            of picture
	 * @param isTransparent
	 *            true if picture is transparent: the offscreen starts fully transparent
	 * @return the id of the offscreen holding the picture
	 */
	public static int loadImmutableImage(Display display, int width, int height, byte[] data,
			boolean isTransparent) {
		int id = display.openOffscreen(width, height);
		Offscreen offscreen = display.getOffscreen(id);
		if (isTransparent) {
			offscreen.fillRectangle(0, 0, width, height, 0);
		}
		display.loadImmutableImage(offscreen, width, height, data);
		return id;
	}
}
