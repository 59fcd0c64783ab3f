package ej.duik.platform;

import ej.duik.Device;
import ej.duik.Display;
import ej.duik.HideScreen;
import ej.duik.VisualObject;
import ej.duik.generator.DUIKGenerator;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract Class for the DUIK-Platform will launch the DUIK.
 *
 * Only one instance of the Platform can be created.
 *
 */
public abstract class Platform {
	

	/* Implementation of a Singleton Pattern to avoid launching of several platforms */
	public static Platform instance;
	
	/* Behaviour of the instance */
	protected static boolean SHOW_ALL_OFFSCREENS = false;
	
	/**
	 * Creates an instance of <code>Platform</code>
	 */
	public Platform() {
		// A second construction is refused, so instance keeps referring to the first platform
		// created.
		if(instance != null) 
			throw new RuntimeException("Platform instance already created.");
		// The current value serves as the default, so the flag only changes when the system
		// property is set; it is static and shared by all callers.
		SHOW_ALL_OFFSCREENS = DebugProperties.getBoolean(DebugProperties.SHOW_ALL_OFFSCREENS, SHOW_ALL_OFFSCREENS);

		/*
		 * Register this instance as the singleton.
		 */
		instance = this;
	}

	/**
	 * Starts running the DUIK.
	 * Generate the instance of device and returns it.
	 *
	 * @param generator the generator using to generate the device.
	 * @return the instance of device.
	 */
	public Device start(DUIKGenerator generator) {
		Device device = generator.generate();
		if(device == null) throw new RuntimeException("Device not generated.");
		return device;
	}
	
	public void stop(Device device) {
		VisualObject[] visualObjects = device.getVisualObjects();
		// Visual objects are disposed from last to first.
		for(int i = visualObjects.length; --i>=0;) visualObjects[i].dispose();
	}
	
	public abstract ImmutableImage loadImmutableImage(InputStream inputStream) throws IOException ;

	/**
	 * Creates an image of the given size, filled with the given color.
	 *
	 * @param width the width of the image.
	 * @param height the height of the image.
	 * @param pixelFormat the ARGB color that fills the new image.
	 * @param useAlphaChannel true if the image keeps an alpha channel.
	 * @return the new image.
	 */
	public abstract MutableImage createMutableImage(int width, int height,
			int pixelFormat, boolean useAlphaChannel) ;	

	public abstract void beep() ;

	public void display(Device device) {
		// Registers the device as main before any of its displays starts.
		Device.MainDevice = device;
		VisualObject[] displayObjects = device.getVisualObjects(Display.class);
		// Only Display objects are started, from last to first.
		for(int i = displayObjects.length; --i>=0;) 
			((Display)displayObjects[i]).startDisplay();
	}

	public abstract void repaint(final Device device) ;

	public abstract void repaint(final Device device, final int x, final int y,
			final int width, final int height) ;
	
	public abstract void repaint(final Device device, final VisualObject vo, final int x, final int y,
			final int width, final int height) ;
	
	public abstract void repaint(final Device device, final VisualObject vo) ;

	public abstract void openOffscreen(final HideScreen offscreen) ;

	public abstract void closeOffscreen(HideScreen offscreen) ;
}
