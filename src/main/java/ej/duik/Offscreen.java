/*
 * Wraps a platform MutableImage as an image buffer that belongs to a Display, forwarding draw and
 * read calls to that image. The parent Display supplies the fill color at creation and the color
 * conversions used when pixels move between buffers. Every area copy and deformed copy goes pixel
 * by pixel through copyPixelNative, which converts each color through the source's parent and then
 * the target's parent. It also stores a true and a false filter value for callers to set and read
 * back.
 */
package ej.duik;

import ej.duik.platform.MutableImage;
import ej.duik.platform.Platform;

/**
 * An Offscreen is an image buffer of a Display.
 */
public class Offscreen extends VisualObject {
	Display parentDisplay;

	/**
	 * The new image starts filled with the parent's initialColor, which configureUserExtensions
	 * has already converted to an offscreen color by the time the display opens its buffers.
	 */
	public Offscreen(Display parentDisplay, int width, int height) {
		MutableImage img = Platform.instance.createMutableImage(width, height,
				parentDisplay.initialColor, true);
		this.x = 0;
		this.y = 0;
		this.width = width;
		this.height = height;
		this.parentDisplay = parentDisplay;
		setSkin(img);
	}

	public Display getParentDisplay() {
		return this.parentDisplay;
	}

	public void drawPixel(int x, int y, int color) {
		((MutableImage) this.skin).drawPixel(x, y, color);
	}

	public int readPixel(int x, int y) {
		return ((MutableImage) this.skin).readPixel(x, y);
	}

	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		((MutableImage) this.skin).drawLine(x1, y1, x2, y2, color);
	}

	public void drawRectangle(int x, int y, int width, int height, int color) {
		((MutableImage) this.skin).drawRectangle(x, y, width, height, color);
	}

	public void fillRectangle(int x, int y, int width, int height, int color) {
		((MutableImage) this.skin).fillRectangle(x, y, width, height, color);
	}

	/**
	 * Sets only the parent, so skin, width and height keep their defaults until a caller assigns
	 * them.
	 */
	public Offscreen(Display display) {
		this.parentDisplay = display;
	}

	/**
	 * Copies a deformed area of this offscreen into the given offscreen, walking the destination area from its
	 * bottom-right corner. Source coordinates are fixed point values shifted by <code>shift</code> bits.
	 */
	public void drawRegularRectangularDeformedImageAlgorithm(
			Offscreen offscreen, int xSource, int ySource, int xStart, int yStart,
			int xEnd, int yEnd, int xStep, int yStep, int shift) {
		// The rows run from yEnd down to yStart, and yStep is subtracted before each row is read.
		// With ySource=2560, yStep=256 and shift=8, the row at yEnd reads source row (2560-256)>>8
		// = 9. j restarts from xSource on every row.
		int i = ySource;
		int y2 = yEnd + 1;
		while (--y2 >= yStart) {
			i -= yStep;
			int j = xSource;
			int x2 = xEnd + 1;
			while (--x2 >= xStart) {
				j -= xStep;
				copyPixelNative(j >> shift, i >> shift, offscreen, x2, y2);
			}
		}
	}

	public void copyAreaNative(int x1, int y1, int width, int height,
			Offscreen offscreen2, int x2, int y2) {
		// When the buffer copies into itself, reading in the direction of the move keeps
		// overlapping pixels from being overwritten before they are read.
		if (this == offscreen2) {
			boolean testX = true; // => >=
			boolean testY = true; // => >=
			if (x1 < x2) {
				testX = false;
			}
			if (y1 < y2) {
				testY = false;
			}

			if (testY) {
				int i = -1;
				while (++i < height) {
					if (testX) {
						int j = -1;
						while (++j < width) {
							copyPixelNative(x1 + j, y1 + i, offscreen2, x2 + j,
									y2 + i);
						}
					} else {
						int j = width;
						while (--j >= 0) {
							copyPixelNative(x1 + j, y1 + i, offscreen2, x2 + j,
									y2 + i);
						}
					}
				}
			} else {
				int i = height;
				while (--i >= 0) {
					if (testX) {
						int j = -1;
						while (++j < width) {
							copyPixelNative(x1 + j, y1 + i, offscreen2, x2 + j,
									y2 + i);
						}
					} else {
						int j = width;
						while (--j >= 0) {
							copyPixelNative(x1 + j, y1 + i, offscreen2, x2 + j,
									y2 + i);
						}
					}
				}
			}
		} else {
			// With two separate buffers, overlap cannot happen, so the copy order does not matter.
			int i = height;
			while (--i >= 0) {
				int j = width;
				while (--j >= 0) {
					copyPixelNative(x1 + j, y1 + i, offscreen2, x2 + j, y2 + i);
				}
			}
		}
	}

	public void copyPixelNative(int x1, int y1, Offscreen offscreen2, int x2,
			int y2) {
		// Reads through this parent's color conversion and writes through the target's parent, so
		// the target gets the nearest color it can show.
		int argbColor = this.parentDisplay.fromOffscreenColor(readPixel(x1, y1));

		offscreen2.drawPixel(x2, y2,
				offscreen2.parentDisplay.toOffscreenColor(argbColor));
	}

	@Override
	public void dispose() {
		super.dispose();
		// The field is cleared before the device is disposed, so a second call finds null and
		// skips it.
		Device d = this.device;
		this.device = null;
		if (null != d) {
			d.dispose();
		}
	}

	public boolean drawSkinInTransparence(MutableImage resultImage,
			int transparency, int xDisplay, int yDisplay, int width,
			int height, int x2, int y2) {
		resultImage.drawTransparentImage(this.skin, transparency, xDisplay,
				yDisplay, width, height, x2, y2);
		return true;
	}

	/**
	 * Both filters read as 0 until setFilter is called.
	 */
	private int filterForFalse;
	private int filterForTrue;

	public void setFilter(int trueFilter, int falseFilter) {
		this.filterForTrue = trueFilter;
		this.filterForFalse = falseFilter;
	}

	public int getFilter(boolean isTrue) {
		return isTrue ? this.filterForTrue : this.filterForFalse;
	}
}
