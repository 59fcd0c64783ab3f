package example;

import ej.duik.Device;
import ej.duik.platform.Image;
import ej.duik.platform.Platform;
import host.HostPlatform;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Does the host's part on the stand-in host of stubs/: starts a device holding one display, draws a small
 * picture, and writes what the display shows to a PNG file (first argument, or front-panel.png).
 */
public class FrontPanelExample {

	/**
	 * @param args
	 *            the PNG file to write, optional
	 * @throws IOException
	 *             if the PNG file cannot be written
	 */
	public static void main(String[] args) throws IOException {
		Platform platform = new HostPlatform();
		Device device = platform.start(() -> {
			Device generated = new Device();
			Rgb565Display display = new Rgb565Display(true);
			display.setPosition(0, 0);
			display.setSize(32, 24);
			generated.addVisualObject(display);
			return generated;
		});
		platform.display(device);
		Rgb565Display display = (Rgb565Display) device.getVisualObjects()[0];

		display.fillRectangle(0, 0, 32, 24, display.toOffscreenColor(0xFF000080));
		display.drawLine(0, 23, 31, 0, display.toOffscreenColor(0xFFFFFFFF));
		display.drawRectangle(1, 1, 10, 8, display.toOffscreenColor(0xFFFFFF00));
		display.fillRectNative(display.getOffscreenId(), 20, 14, 29, 21, 0xFF00FF00);
		// two by two pixels of RGB565: red, green, blue, white
		byte[] pixels = { 0x00, (byte) 0xF8, (byte) 0xE0, 0x07, 0x1F, 0x00, (byte) 0xFF, (byte) 0xFF };
		int picture = display.loadImmutableImage(2, 2, pixels, false);
		display.copyAreaNative(picture, 0, 0, 2, 2, display.getOffscreenId(), 4, 4);
		display.flush();
		display.setBacklight(50);

		Image shown = display.getCurrentSkin();
		BufferedImage png = new BufferedImage(shown.getWidth(), shown.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = shown.getHeight(); --y >= 0;) {
			for (int x = shown.getWidth(); --x >= 0;) {
				png.setRGB(x, y, shown.readPixel(x, y));
			}
		}
		File file = new File(args.length > 0 ? args[0] : "front-panel.png");
		ImageIO.write(png, "png", file);

		System.out.println("title: " + display.provideFrontPanelTitleToken());
		System.out.printf("pixel (4,4): %08X, (25,18): %08X, (5,5): %08X%n", shown.readPixel(4, 4),
				shown.readPixel(25, 18), shown.readPixel(5, 5));
		System.out.println("written: " + file);
		platform.beep();
		platform.stop(device);
	}
}
