package ej.duik;

/**
 * A color given as an ARGB int.
 */
public class Color {
	private final int color;

	/**
	 * @param color
	 *            the ARGB color
	 */
	public Color(int color) {
		this.color = color;
	}

	/**
	 * @return the ARGB color
	 */
	public int getColor() {
		return this.color;
	}
}
