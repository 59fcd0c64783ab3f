// Stand-in for the simulator's window host: its images, over an ARGB BufferedImage.
package host;

import ej.duik.platform.Image;
import ej.duik.platform.ImmutableImage;
import ej.duik.platform.MutableImage;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * An image of the stand-in host.
 */
public class HostImage implements MutableImage, ImmutableImage {
	BufferedImage image;

	/**
	 * Creates an image filled with a color.
	 *
	 * @param width
	 *            the width in pixels
	 * @param height
	 *            the height in pixels
	 * @param color
	 *            the ARGB color to fill it with
	 */
	public HostImage(int width, int height, int color) {
		this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		fillRectangle(0, 0, width, height, color);
	}

	@Override
	public int getWidth() {
		return this.image.getWidth();
	}

	@Override
	public int getHeight() {
		return this.image.getHeight();
	}

	@Override
	public int readPixel(int x, int y) {
		return this.image.getRGB(x, y);
	}

	@Override
	public void dispose() {
		this.image = null;
	}

	@Override
	public void drawPixel(int x, int y, int color) {
		this.image.setRGB(x, y, color);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		Graphics2D g = graphics(color);
		g.drawLine(x1, y1, x2, y2);
		g.dispose();
	}

	@Override
	public void drawRectangle(int x, int y, int width, int height, int color) {
		Graphics2D g = graphics(color);
		g.drawRect(x, y, width, height);
		g.dispose();
	}

	@Override
	public void fillRectangle(int x, int y, int width, int height, int color) {
		Graphics2D g = graphics(color);
		g.fillRect(x, y, width, height);
		g.dispose();
	}

	@Override
	public void fillTransparentRectangle(int x, int y, int width, int height, int color) {
		for (int i = height; --i >= 0;) {
			for (int j = width; --j >= 0;) {
				blend(x + j, y + i, color, 255);
			}
		}
	}

	@Override
	public void drawImage(Image image, int x, int y, int width, int height, int x2, int y2) {
		// Read whole before written, so an area copied within one image is not smeared.
		int[] pixels = ((HostImage) image).image.getRGB(x, y, width, height, null, 0, width);
		this.image.setRGB(x2, y2, width, height, pixels, 0, width);
	}

	@Override
	public void drawTransparentImage(Image image, int transparency, int x, int y, int width, int height,
			int x2, int y2) {
		int[] pixels = ((HostImage) image).image.getRGB(x, y, width, height, null, 0, width);
		for (int i = height; --i >= 0;) {
			for (int j = width; --j >= 0;) {
				blend(x2 + j, y2 + i, pixels[i * width + j], transparency);
			}
		}
	}

	@Override
	public MutableImage getTransparentImage(int level) {
		HostImage copy = new HostImage(getWidth(), getHeight(), 0);
		for (int y = getHeight(); --y >= 0;) {
			for (int x = getWidth(); --x >= 0;) {
				int pixel = readPixel(x, y);
				int alpha = ((pixel >>> 24) * (255 - level)) / 255;
				copy.drawPixel(x, y, (pixel & 0xFFFFFF) | (alpha << 24));
			}
		}
		return copy;
	}

	private Graphics2D graphics(int color) {
		Graphics2D g = this.image.createGraphics();
		g.setComposite(AlphaComposite.Src);
		g.setColor(new Color(color, true));
		return g;
	}

	/**
	 * Blends a color over a pixel, weighted by the color's alpha times the opacity (255 and above: whole).
	 */
	private void blend(int x, int y, int color, int opacity) {
		int alpha = ((color >>> 24) * Math.min(opacity, 255)) / 255;
		int old = this.image.getRGB(x, y);
		int result = (alpha + ((old >>> 24) * (255 - alpha)) / 255) << 24;
		for (int shift = 24; (shift -= 8) >= 0;) {
			int channel = ((((color >>> shift) & 0xff) * alpha) + (((old >>> shift) & 0xff) * (255 - alpha))) / 255;
			result |= channel << shift;
		}
		this.image.setRGB(x, y, result);
	}
}
