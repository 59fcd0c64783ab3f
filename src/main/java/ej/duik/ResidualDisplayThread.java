package ej.duik;

import ej.duik.platform.MutableImage;

/**
 * Moves the front image of a residual display toward the wanted image, as a display memory that keeps its
 * images a long time does.
 */
public class ResidualDisplayThread extends Thread {
	/**
	 * The refresh period in milliseconds.
	 */
	private static final int PERIOD = 16;

	private final Display display;

	/**
	 * Creates the thread of a residual display; it keeps no JVM alive.
	 *
	 * @param display
	 *            the residual display
	 */
	public ResidualDisplayThread(Display display) {
		this.display = display;
		setDaemon(true);
	}

	@Override
	public void run() {
		// What remains of a distance after one period: it halves every residualFactor periods.
		double keep = Math.pow(0.5, 1.0 / this.display.residualFactor);
		try {
			while (true) {
				// The monitor is held while stepping, so the notify() of a flush arriving meanwhile waits for
				// the wait() below and is not lost.
				synchronized (this) {
					boolean changed = step(keep);
					if (changed) {
						this.display.repaint();
					}
					// Idle until the next flush once the front image is the wanted one.
					wait(changed ? PERIOD : 0);
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	/**
	 * Ends the thread.
	 */
	public void stopDisplay() {
		interrupt();
	}

	private boolean step(double keep) {
		MutableImage front = (MutableImage) this.display.skin;
		MutableImage wanted = this.display.wantedImage;
		boolean changed = false;
		for (int y = front.getHeight(); --y >= 0;) {
			for (int x = front.getWidth(); --x >= 0;) {
				int current = front.readPixel(x, y);
				int target = wanted.readPixel(x, y);
				if (current != target) {
					int color = 0;
					// Each channel keeps a truncated part of its distance, so it reaches zero in the end.
					for (int shift = 32; (shift -= 8) >= 0;) {
						int channel = (target >>> shift) & 0xff;
						color |= (channel + (int) ((((current >>> shift) & 0xff) - channel) * keep)) << shift;
					}
					front.drawPixel(x, y, color);
					changed = true;
				}
			}
		}
		return changed;
	}
}
