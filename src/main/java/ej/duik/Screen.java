package ej.duik;

/**
 * A visual object that shows pixels, with an optional backlight.
 */
public class Screen extends VisualObject {
	protected boolean overlay;

	/**
	 * @return true if the screen has a backlight
	 */
	public boolean hasBacklight() {
		return false;
	}

	/**
	 * Sets the backlight level.
	 *
	 * @param backlightLevel
	 *            the level, from 0 to 100
	 */
	public void setBacklight(int backlightLevel) {
	}

	/**
	 * @return the backlight level, from 0 to 100
	 */
	public int getBacklight() {
		return 0;
	}

	/**
	 * Turns the backlight on or off.
	 *
	 * @param enable
	 *            true to turn it on
	 */
	public void switchBacklight(boolean enable) {
	}
}
