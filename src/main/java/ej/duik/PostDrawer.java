package ej.duik;

import ej.duik.platform.MutableImage;

/**
 * Receives the front image of a display on each flush, instead of a repaint.
 */
public interface PostDrawer {

	/**
	 * Called when the front image of a display changed.
	 *
	 * @param skin
	 *            the front image
	 */
	void displaySkinChanged(MutableImage skin);
}
