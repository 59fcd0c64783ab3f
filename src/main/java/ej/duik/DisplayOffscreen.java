package ej.duik;

/**
 * The back buffer of a display that is not double buffered: it wraps the display itself.
 */
public class DisplayOffscreen extends Offscreen {

	/**
	 * Creates the back buffer wrapping the given display.
	 *
	 * @param display
	 *            the display to wrap
	 */
	public DisplayOffscreen(Display display) {
		super(display);
		setSkin(display.skin);
	}

	@Override
	public void drawPixel(int x, int y, int color) {
		this.parentDisplay.drawPixel(x, y, color);
	}

	@Override
	public int readPixel(int x, int y) {
		return this.parentDisplay.readPixel(x, y);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		this.parentDisplay.drawLine(x1, y1, x2, y2, color);
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height, int color) {
		this.parentDisplay.drawRectangle(x, y, width, height, color);
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height, int color) {
		this.parentDisplay.fillRectangle(x, y, width, height, color);
	}
}
