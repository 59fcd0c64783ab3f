/*
 * Adapts a display to 16-bit RGB565 pixels. ARGB colors are packed by keeping the top 5, 6 and 5
 * bits of red, green and blue. They are expanded back by repeating each channel's high bits in its
 * low bits. Raw picture data is decoded into an offscreen through that same expansion. The front
 * panel title is built from the current width and height.
 */
package example;

import ej.duik.Display;
import ej.duik.FrontPanelTitleProvider;
import ej.duik.Offscreen;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 16-bit RGB565 display, double buffered or not.
 */
public class Rgb565Display extends Display implements FrontPanelTitleProvider {
	private final boolean doubleBuffered;

	/**
	 * @param doubleBuffered
	 *            true for a double-buffered display
	 */
	public Rgb565Display(boolean doubleBuffered) {
		this.doubleBuffered = doubleBuffered;
	}

	@Override
	protected void configureDisplayUserExtensions() {
	}

	@Override
	public int getNbBitsPerPixel() {
		return 16;
	}

	@Override
	public boolean isDoubleBuffered() {
		return this.doubleBuffered;
	}

	@Override
	public int getNumberOfColors() {
		return 1 << 16;
	}

	@Override
	public boolean isColor() {
		return true;
	}

	@Override
	public int microUIColorToDisplayColor(int c) {
		// Example: 0xFF123456 packs to 0x11AA, with red 2, green 13 and blue 10 in their fields;
		// alpha is dropped.
		return ((c >> 8) & 0xF800) | ((c >> 5) & 0x07E0) | ((c >> 3) & 0x001F);
	}

	@Override
	public int displayColorToMicroUIColor(int c) {
		int r = (c >> 11) & 0x1F;
		int g = (c >> 5) & 0x3F;
		int b = c & 0x1F;
		// Repeating the high bits makes a full field give 0xFF. Example: 0x11AA gives 0xFF103452.
		return 0xFF000000 | (((r << 3) | (r >> 2)) << 16) | (((g << 2) | (g >> 4)) << 8) | ((b << 3) | (b >> 2));
	}

	/**
	 * Decodes 16-bit pixels, two bytes each (low byte first), line after line.
	 */
	@Override
	public void loadImmutableImage(Offscreen image, int width, int height, byte[] data) {
		for (int y = height; --y >= 0;) {
			for (int x = width; --x >= 0;) {
				int i = (y * width + x) * 2;
				// Each pixel takes two bytes, so the byte index is twice the pixel index. For
				// example, bytes 0x00, 0xF8 give 0xF800, which is red.
				image.drawPixel(x, y, displayColorToMicroUIColor((data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8)));
			}
		}
	}

	@Override
	public boolean prepareBlendingOfIndexedColors(AtomicInteger mode, AtomicInteger s1) {
		return false;
	}

	@Override
	public String provideFrontPanelTitleToken() {
		return "RGB565 display " + getWidth() + "x" + getHeight();
	}
}
