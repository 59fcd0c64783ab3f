package ej.duik;

import ej.duik.platform.Platform;

import java.util.ArrayList;
import java.util.List;

/**
 * A device holding visual objects.
 */
public class Device {
	/**
	 * The device shown by the platform.
	 */
	public static Device MainDevice;

	private final List<VisualObject> visualObjects = new ArrayList<>();

	/**
	 * Adds a visual object to this device, then initializes and configures it.
	 *
	 * @param visualObject
	 *            the object to add
	 */
	public void addVisualObject(VisualObject visualObject) {
		this.visualObjects.add(visualObject);
		visualObject.device = this;
		visualObject.postInitialize();
		visualObject.configureUserExtensions();
	}

	/**
	 * @return the visual objects of this device, in the order they were added
	 */
	public VisualObject[] getVisualObjects() {
		return getVisualObjects(VisualObject.class);
	}

	/**
	 * @param type
	 *            the class of the objects to return
	 * @return the visual objects of this device that are instances of the given class
	 */
	public VisualObject[] getVisualObjects(Class<?> type) {
		List<VisualObject> result = new ArrayList<>();
		for (VisualObject visualObject : this.visualObjects) {
			if (type.isInstance(visualObject)) {
				result.add(visualObject);
			}
		}
		return result.toArray(new VisualObject[result.size()]);
	}

	/**
	 * Asks the platform to repaint an area of this device.
	 *
	 * @param x
	 *            the X coordinate of the area
	 * @param y
	 *            the Y coordinate of the area
	 * @param width
	 *            the width of the area
	 * @param height
	 *            the height of the area
	 */
	public void repaint(int x, int y, int width, int height) {
		Platform.instance.repaint(this, x, y, width, height);
	}

	/**
	 * Disposes the visual objects of this device.
	 */
	public void dispose() {
		VisualObject.disposeIfNotNull(getVisualObjects());
	}
}
