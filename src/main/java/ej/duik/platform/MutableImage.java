package ej.duik.platform;

/**
 * An image of the platform that can be drawn into. Colors are ARGB ints; drawing sets the pixels
 * unless the method says it blends.
 */
public interface MutableImage extends Image {

	/**
	 * Sets a pixel.
	 *
	 * @param x
	 *            the X coordinate of the pixel
	 * @param y
	 *            the Y coordinate of the pixel
	 * @param color
	 *            the color to set
	 */
	void drawPixel(int x, int y, int color);

	/**
	 * Sets the pixels of a line, both ends included.
	 *
	 * @param x1
	 *            the X coordinate of the first point
	 * @param y1
	 *            the Y coordinate of the first point
	 * @param x2
	 *            the X coordinate of the second point
	 * @param y2
	 *            the Y coordinate of the second point
	 * @param color
	 *            the color to set
	 */
	void drawLine(int x1, int y1, int x2, int y2, int color);

	/**
	 * Sets the outline of a rectangle whose edges are at x and x + width, y and y + height.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner
	 * @param y
	 *            the Y coordinate of the upper-left corner
	 * @param width
	 *            the distance between the left and right edges
	 * @param height
	 *            the distance between the top and bottom edges
	 * @param color
	 *            the color to set
	 */
	void drawRectangle(int x, int y, int width, int height, int color);

	/**
	 * Sets width by height pixels from the upper-left corner.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner
	 * @param y
	 *            the Y coordinate of the upper-left corner
	 * @param width
	 *            the number of columns
	 * @param height
	 *            the number of lines
	 * @param color
	 *            the color to set
	 */
	void fillRectangle(int x, int y, int width, int height, int color);

	/**
	 * Blends width by height pixels with the color, weighted by the color's own alpha.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner
	 * @param y
	 *            the Y coordinate of the upper-left corner
	 * @param width
	 *            the number of columns
	 * @param height
	 *            the number of lines
	 * @param color
	 *            the color to blend, alpha included
	 */
	void fillTransparentRectangle(int x, int y, int width, int height, int color);

	/**
	 * Copies the area of the source at (x, y) to (x2, y2) of this image. The source may be this image.
	 *
	 * @param image
	 *            the source
	 * @param x
	 *            the X coordinate of the area in the source
	 * @param y
	 *            the Y coordinate of the area in the source
	 * @param width
	 *            the width of the area
	 * @param height
	 *            the height of the area
	 * @param x2
	 *            the X coordinate of the area in this image
	 * @param y2
	 *            the Y coordinate of the area in this image
	 */
	void drawImage(Image image, int x, int y, int width, int height, int x2, int y2);

	/**
	 * Blends the area of the source at (x, y) over (x2, y2) of this image, weighted by each source pixel's alpha
	 * and by the given opacity.
	 *
	 * @param image
	 *            the source
	 * @param transparency
	 *            the opacity, 0 invisible, 255 and above fully opaque
	 * @param x
	 *            the X coordinate of the area in the source
	 * @param y
	 *            the Y coordinate of the area in the source
	 * @param width
	 *            the width of the area
	 * @param height
	 *            the height of the area
	 * @param x2
	 *            the X coordinate of the area in this image
	 * @param y2
	 *            the Y coordinate of the area in this image
	 */
	void drawTransparentImage(Image image, int transparency, int x, int y, int width, int height, int x2,
			int y2);

	/**
	 * Returns a copy of this image made transparent.
	 *
	 * @param level
	 *            0 opaque to 255 fully transparent
	 * @return the new image
	 */
	MutableImage getTransparentImage(int level);
}
