package ej.duik;

import host.HostPlatform;

/**
 * Starts visual objects on the stand-in host as a program does; one platform serves every test.
 */
public class Host {
	public static final HostPlatform PLATFORM = new HostPlatform();

	/**
	 * Starts a device holding the given objects, each sized 8 by 8.
	 */
	public static Device start(VisualObject... objects) {
		Device device = PLATFORM.start(() -> {
			Device generated = new Device();
			for (VisualObject object : objects) {
				object.setSize(8, 8);
				generated.addVisualObject(object);
			}
			return generated;
		});
		PLATFORM.display(device);
		return device;
	}
}
