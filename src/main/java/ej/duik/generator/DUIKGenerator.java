package ej.duik.generator;

import ej.duik.Device;

/**
 * Builds the device that the platform runs.
 */
public interface DUIKGenerator {

	/**
	 * @return the device, holding its visual objects
	 */
	Device generate();
}
