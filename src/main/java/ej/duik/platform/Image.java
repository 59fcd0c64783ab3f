package ej.duik.platform;

/**
 * An image of the platform. Pixels are ARGB ints.
 */
public interface Image {

	/**
	 * @return the width in pixels
	 */
	int getWidth();

	/**
	 * @return the height in pixels
	 */
	int getHeight();

	/**
	 * @param x
	 *            the X coordinate of the pixel
	 * @param y
	 *            the Y coordinate of the pixel
	 * @return the ARGB color of the pixel
	 */
	int readPixel(int x, int y);

	/**
	 * Frees the image. Disposing it again does no harm.
	 */
	void dispose();
}
