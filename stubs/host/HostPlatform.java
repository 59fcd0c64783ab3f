// Stand-in for the simulator's window host: a platform with no window, over BufferedImage images.
package host;

import ej.duik.Device;
import ej.duik.HideScreen;
import ej.duik.VisualObject;
import ej.duik.platform.ImmutableImage;
import ej.duik.platform.MutableImage;
import ej.duik.platform.Platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The platform of the stand-in host: it counts repaint requests where a window host would repaint later.
 */
public class HostPlatform extends Platform {
	/**
	 * The repaint requests received.
	 */
	public final AtomicInteger repaints = new AtomicInteger();

	@Override
	public ImmutableImage loadImmutableImage(InputStream inputStream) throws IOException {
		BufferedImage decoded = ImageIO.read(inputStream);
		if (decoded == null) {
			throw new IOException("Unknown image format.");
		}
		HostImage image = new HostImage(decoded.getWidth(), decoded.getHeight(), 0);
		image.image.getGraphics().drawImage(decoded, 0, 0, null);
		return image;
	}

	/**
	 * In this stub useAlphaChannel is ignored: each image is an ARGB BufferedImage, so the alpha
	 * of the given color is always kept.
	 */
	@Override
	public MutableImage createMutableImage(int width, int height, int color, boolean useAlphaChannel) {
		return new HostImage(width, height, color);
	}

	@Override
	public void beep() {
		System.err.println("beep");
	}

	@Override
	public void repaint(Device device) {
		this.repaints.incrementAndGet();
	}

	@Override
	public void repaint(Device device, int x, int y, int width, int height) {
		this.repaints.incrementAndGet();
	}

	@Override
	public void repaint(Device device, VisualObject vo, int x, int y, int width, int height) {
		this.repaints.incrementAndGet();
	}

	@Override
	public void repaint(Device device, VisualObject vo) {
		this.repaints.incrementAndGet();
	}

	@Override
	public void openOffscreen(HideScreen offscreen) {
		if (SHOW_ALL_OFFSCREENS) {
			VisualObject shown = offscreen.getVisualObjects()[0];
			System.out.println("offscreen " + shown.getWidth() + "x" + shown.getHeight());
		}
	}

	@Override
	public void closeOffscreen(HideScreen offscreen) {
		offscreen.dispose();
	}
}
