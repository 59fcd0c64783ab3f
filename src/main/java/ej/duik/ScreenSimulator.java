package ej.duik;

/**
 * The catalog of the started displays.
 */
public class ScreenSimulator {
	/**
	 * The started displays.
	 */
	public static Display[] a = new Display[4];

	/**
	 * The index of the last display in {@link #a}, -1 while empty.
	 */
	public static int b = -1;

	/**
	 * Adds a display to the catalog, once.
	 *
	 * @param display
	 *            the started display
	 */
	public static synchronized void add(Display display) {
		for (int index = b + 1; --index >= 0;) {
			if (a[index] == display) {
				return;
			}
		}
		if (b + 1 == a.length) {
			Display[] newCatalog = new Display[a.length << 1];
			System.arraycopy(a, 0, newCatalog, 0, a.length);
			a = newCatalog;
		}
		a[++b] = display;
	}
}
