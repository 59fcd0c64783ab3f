package ej.duik;

import ej.duik.platform.Image;
import ej.duik.platform.Platform;

/**
 * An object of a device that is shown with a skin at a position and size.
 */
public class VisualObject {
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected Image skin;
	protected Device device;

	/**
	 * Sets the image that shows this object.
	 *
	 * @param skin
	 *            the image to set
	 */
	public void setSkin(Image skin) {
		this.skin = skin;
	}

	/**
	 * Sets the position of this object in its device.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner
	 * @param y
	 *            the Y coordinate of the upper-left corner
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Sets the size of this object.
	 *
	 * @param width
	 *            the width in pixels
	 * @param height
	 *            the height in pixels
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the X coordinate of the upper-left corner
	 */
	public int getX() {
		return this.x;
	}

	/**
	 * @return the Y coordinate of the upper-left corner
	 */
	public int getY() {
		return this.y;
	}

	/**
	 * @return the width in pixels
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * @return the height in pixels
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * @return the device holding this object
	 */
	public Device getContainer() {
		return this.device;
	}

	/**
	 * Asks the platform to repaint this object.
	 */
	public void repaint() {
		Platform.instance.repaint(this.device, this);
	}

	/**
	 * @return the image showing this object now
	 */
	public Image getCurrentSkin() {
		return this.skin;
	}

	/**
	 * Called once the object is added to its device.
	 */
	public void postInitialize() {
	}

	/**
	 * Called after {@link #postInitialize()} to configure the object.
	 */
	public void configureUserExtensions() {
	}

	/**
	 * Disposes the skin of this object.
	 */
	public void dispose() {
		disposeIfNotNull(this.skin);
	}

	/**
	 * Disposes each given visual object that is not null.
	 *
	 * @param objects
	 *            the objects to dispose
	 */
	protected static void disposeIfNotNull(VisualObject... objects) {
		for (int i = objects.length; --i >= 0;) {
			if (objects[i] != null) {
				objects[i].dispose();
			}
		}
	}

	/**
	 * Disposes each given image that is not null.
	 *
	 * @param images
	 *            the images to dispose
	 */
	protected static void disposeIfNotNull(Image... images) {
		for (int i = images.length; --i >= 0;) {
			if (images[i] != null) {
				images[i].dispose();
			}
		}
	}
}
