/*
 * Tests display behavior on RGB565 displays started on the host. They cover color truncation, when
 * drawing reaches the front image, the residual thread, backlight, transparency and mask,
 * offscreen ids, drawing and copying by id, flushing by buffer and by layers, post drawers, image
 * decoding and closing. The helper shown reads the front image, while display.readPixel reads the
 * back buffer, so tests compare what is drawn with what is shown. Repaints are counted through
 * Host.PLATFORM.repaints against a baseline taken just before the steps under test.
 */
package ej.duik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ej.duik.platform.MutableImage;
import example.Rgb565Display;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class DisplayTest {
	static final int BLACK = 0xFF000000;
	static final int WHITE = 0xFFFFFFFF;
	static final int RED = 0xFFFF0000;

	/**
	 * Starting on the host gives the display its front image and back buffer; the tests below
	 * expect both to be 8 by 8 pixels unless a size is set.
	 */
	static Display started(boolean doubleBuffered) {
		Display display = new Rgb565Display(doubleBuffered);
		Host.start(display);
		return display;
	}

	/**
	 * Reads the composed front image, so backlight, transparency and mask are included, unlike
	 * display.readPixel.
	 */
	static int shown(Display display, int x, int y) {
		return display.getCurrentSkin().readPixel(x, y);
	}

	@Test
	public void memoryStartsWithTruncatedInitialColor() {
		Display display = new Rgb565Display(true);
		display.setInitialColor(new Color(0xFF123456));
		display.setRealWidth(10);
		Host.start(display);
		// The initial color goes through RGB565 and back, so 0x12, 0x34, 0x56 become 0x10, 0x34,
		// 0x52 and the memory starts with that color.
		assertEquals(0xFF103452, display.toOffscreenColor(0xFF123456));
		assertEquals(0xFF103452, display.getDisplayColor(0xFF123456));
		assertEquals(10, display.getCurrentSkin().getWidth());
		assertEquals(8, display.getCurrentSkin().getHeight());
		assertEquals(0xFF103452, shown(display, 9, 7));
		assertEquals(0xFF103452, display.readPixel(9, 7));
	}

	@Test
	public void singleBufferedPrimitivesShownAtOnce() {
		Display display = started(false);
		// On a single-buffered display the back buffer is the display itself, so each of the four
		// primitives repaints once and shows at once.
		int repaints = Host.PLATFORM.repaints.get();
		display.drawPixel(1, 1, RED);
		assertEquals(RED, shown(display, 1, 1));
		display.drawLine(0, 7, 7, 7, RED);
		assertEquals(RED, shown(display, 4, 7));
		// Edges lie at 2 and 2 + 3, so (5,5) is on the outline and (3,3) inside stays black.
		display.drawRectangle(2, 2, 3, 3, WHITE);
		assertEquals(WHITE, shown(display, 5, 5));
		assertEquals(BLACK, shown(display, 3, 3));
		display.fillRectangle(3, 3, 2, 2, RED);
		assertEquals(RED, shown(display, 4, 4));
		assertEquals(WHITE, shown(display, 5, 5));
		assertEquals(RED, display.readPixel(4, 4));
		assertEquals(repaints + 4, Host.PLATFORM.repaints.get());
	}

	@Test
	public void doubleBufferedPrimitivesShownOnFlush() {
		Display display = started(true);
		display.fillRectangle(0, 0, 8, 8, WHITE);
		assertEquals(WHITE, display.readPixel(0, 0));
		assertEquals(BLACK, shown(display, 0, 0));
		int repaints = Host.PLATFORM.repaints.get();
		display.flush(1, 1, 2, 2);
		assertEquals(WHITE, shown(display, 2, 2));
		assertEquals(BLACK, shown(display, 3, 3));
		display.flushScreen(5, 6);
		assertEquals(WHITE, shown(display, 7, 6));
		assertEquals(BLACK, shown(display, 7, 7));
		display.flush();
		assertEquals(WHITE, shown(display, 7, 7));
		assertEquals(repaints + 3, Host.PLATFORM.repaints.get());
	}

	@Test
	public void residualFrontHalvesItsDistanceEachFactorPeriods() throws InterruptedException {
		Display display = new Rgb565Display(false);
		// A factor of 1 makes each channel keep half its distance per period, truncated. The
		// residual thread keeps stepping until the front equals the wanted image.
		display.setResidualFactor((byte) 1);
		Host.start(display);
		int repaints = Host.PLATFORM.repaints.get();
		display.fillRectangle(0, 0, 8, 8, WHITE);
		assertEquals(WHITE, display.readPixel(0, 0));
		// Waits up to 200 times 10 ms for the front to catch up.
		for (int i = 200; --i >= 0 && shown(display, 0, 0) != WHITE;) {
			Thread.sleep(10);
		}
		// Extra time shows that no repaint happens once the front matches: one repaint per changed
		// step, eight in all.
		Thread.sleep(100);
		// 255 to 0, halved on each step: 127, 63, 31, 15, 7, 3, 1, 0.
		assertEquals(WHITE, shown(display, 7, 7));
		assertEquals(repaints + 8, Host.PLATFORM.repaints.get());

		display.stopDisplay();
		// Lets the interrupt end the thread, after which the front no longer follows the memory
		// and stays white.
		Thread.sleep(50);
		display.fillRectangle(0, 0, 8, 8, RED);
		Thread.sleep(100);
		assertEquals(WHITE, shown(display, 0, 0));
	}

	@Test
	public void residualFactorRules() {
		Display display = new Rgb565Display(false);
		// Negative factors are rejected; a factor of 0 shows drawing at once.
		assertThrows(IllegalAttributeValueException.class, () -> display.setResidualFactor((byte) -1));
		display.setResidualFactor((byte) 0);
		Host.start(display);
		display.drawPixel(0, 0, RED);
		assertEquals(RED, shown(display, 0, 0));
	}

	@Test
	public void backlightDimsAndIsClamped() {
		Display display = started(false);
		display.fillRectangle(0, 0, 8, 8, WHITE);
		display.setBacklight(50);
		assertEquals(50, display.getBacklight());
		// At level 50, white shows as 0x80 per channel. Switching off shows black, turning on
		// again shows white. Levels outside 0 to 100 are clamped.
		assertEquals(0xFF808080, shown(display, 0, 0));
		display.switchBacklight(false);
		assertEquals(BLACK, shown(display, 0, 0));
		display.backlightOn(true);
		assertEquals(WHITE, shown(display, 0, 0));
		display.setBacklight(-5);
		assertEquals(0, display.getBacklight());
		display.setBacklight(150);
		assertEquals(100, display.getBacklight());
	}

	@Test
	public void currentSkinComposesBacklightTransparencyAndMask() throws Exception {
		Display display = started(false);
		// Transparency levels must lie between 0 and 255.
		assertThrows(IllegalAttributeValueException.class, () -> display.setTransparencyLevel((short) -1));
		assertThrows(IllegalAttributeValueException.class, () -> display.setTransparencyLevel((short) 256));
		BufferedImage png = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		// Only (0,0) of the mask is opaque; the rest stays fully transparent.
		png.setRGB(0, 0, RED);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(png, "png", bytes);
		display.setMask(Host.PLATFORM.loadImmutableImage(new ByteArrayInputStream(bytes.toByteArray())));
		display.fillRectangle(0, 0, 8, 8, WHITE);
		display.setBacklight(50);
		display.setTransparencyLevel((short) 51);
		// Level 51 gives alpha 255 - 51 = 0xCC over the halved white; at (0,0) the opaque mask's
		// red shows instead.
		assertEquals(0xCC808080, shown(display, 1, 1));
		assertEquals(RED, shown(display, 0, 0));
	}

	@Test
	public void offscreensById() {
		Display display = started(false);
		int back = display.getOffscreenId();
		// Opened offscreens are held by a HideScreen; after closing, the id reads null and the
		// next open reuses it.
		int id = display.openOffscreen(3, 2);
		assertTrue(display.getOffscreen(id).getContainer() instanceof HideScreen);
		assertEquals(3, display.getWidth(id));
		assertEquals(2, display.getHeight(id));
		assertEquals(8, display.getWidth(back));
		display.closeOffscreen(id);
		assertNull(display.getOffscreen(id));
		assertEquals(id, display.openOffscreen(1, 1));
		display.closeLinkedOffscreens();
		assertNull(display.getOffscreen(id));
		// the back buffer of a single-buffered display keeps its slot
		assertNotNull(display.getOffscreen(back));
	}

	@Test
	public void offscreenIdsReusedAndGrowPast100() {
		Display display = started(false);
		// With the back buffer already open, the hundredth opened offscreen gets id 100. Closing
		// 50 makes it the next id given, and new ids then continue at 101.
		for (int i = 99; --i >= 0;) {
			display.openOffscreen(1, 1);
		}
		assertEquals(100, display.openOffscreen(1, 1));
		display.closeOffscreen(50);
		assertEquals(50, display.openOffscreen(1, 1));
		assertEquals(101, display.openOffscreen(1, 1));
	}

	@Test
	public void nativeDrawingById() {
		Display display = started(true);
		int id = display.openOffscreen(8, 8);
		// Native drawing goes through the display colors, so 0xFF123456 reads back as 0xFF103452.
		// drawLCDPixel takes a raw RGB565 value, so 0xF800 is red.
		display.drawPixelNative(id, 0, 0, 0xFF123456);
		assertEquals(0xFF103452, display.readPixel(id, 0, 0));
		display.drawLCDPixel(id, 1, 0, 0xF800);
		assertEquals(RED, display.readPixel(id, 1, 0));
		// The native rectangle calls take both corners, inclusive. The outline reaches (5,5), and
		// the fill from (3,3) to (4,4) leaves (5,4) white.
		display.drawRectNative(id, 2, 2, 5, 5, WHITE);
		assertEquals(WHITE, display.readPixel(id, 5, 5));
		assertEquals(BLACK, display.readPixel(id, 3, 3));
		display.fillRectNative(id, 3, 3, 4, 4, RED);
		assertEquals(RED, display.readPixel(id, 4, 4));
		assertEquals(WHITE, display.readPixel(id, 5, 4));
		display.setFilter(id, 1, 2);
		assertEquals(1, display.getFilter(id, true));
		assertEquals(2, display.getFilter(id, false));
	}

	@Test
	public void copiesBetweenOffscreens() {
		Display display = started(false);
		int source = display.openOffscreen(8, 8);
		int target = display.openOffscreen(8, 8);
		for (int x = 4; --x >= 0;) {
			// x << 21 puts x * 32 in red, so every column differs; x = 3 gives red 0x60, stored as
			// 0x63.
			display.drawPixelNative(source, x, 0, 0xFF000000 | (x << 21));
		}
		display.copyAreaNative(source, 0, 0, 4, 1, target, 2, 1);
		assertEquals(display.readPixel(source, 3, 0), display.readPixel(target, 5, 1));
		display.copyPixelNative(source, 1, 0, display.getOffscreenId(), 7, 7);
		assertEquals(display.readPixel(source, 1, 0), shown(display, 7, 7));
		// Full opacity 255 copies the pixel unchanged.
		display.drawTransparentImage(display.getOffscreenId(), 7, 7, 1, 1, target, 0, 0, 255);
		assertEquals(display.readPixel(source, 1, 0), display.readPixel(target, 0, 0));
		// mirrored: the last column reads the first
		display.drawRegularRectangularDeformedImageAlgorithm(source, target, -256, 256, 0, 2, 3, 2, -256, 256, 8);
		for (int x = 4; --x >= 0;) {
			assertEquals(display.readPixel(source, x, 0), display.readPixel(target, 3 - x, 2));
		}
		display.fillRectNative(source, 0, 4, 1, 4, WHITE);
		// Opacity 128 of white over black gives 0x80 per channel.
		display.drawTransparentImage(source, 0, 4, 2, 1, target, 0, 5, 128);
		assertEquals(0xFF808080, display.readPixel(target, 1, 5));
		// into a buffer of a 16-grey display, through that display's colors
		Display greyDisplay = new Rgb565Display(false) {
			@Override
			public int microUIColorToDisplayColor(int c) {
				return (c >> 16) & 0xF0;
			}

			@Override
			public int displayColorToMicroUIColor(int c) {
				return 0xFF000000 | c * 0x010101;
			}
		};
		// An offscreen of the grey display gets an id from this display, so copies into it use the
		// grey conversion. Red 0x63 gives 0x60, and red 0x21 from the back buffer gives 0x20.
		int grey = display.addAssociatedOffscreen(greyDisplay.createOffscreen(8, 8));
		display.copyAreaNative(source, 3, 0, 1, 1, grey, 0, 0);
		display.copyPixelNative(display.getOffscreenId(), 7, 7, grey, 1, 0);
		assertEquals(0xFF606060, display.readPixel(grey, 0, 0));
		assertEquals(0xFF202020, display.readPixel(grey, 1, 0));
	}

	@Test
	public void copyAreaWithinOneBufferDoesNotSmear() {
		Display display = started(true);
		int[] ids = { display.getOffscreenId(), display.openOffscreen(8, 8) };
		// Each overlapping copy moves one pixel in one direction. Every source pixel must be read
		// before it is overwritten, in the back buffer and in an opened offscreen alike.
		int[][] shifts = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int id : ids) {
			for (int[] shift : shifts) {
				int[][] before = new int[8][8];
				for (int x = 8; --x >= 0;) {
					for (int y = 8; --y >= 0;) {
						// Red holds x and green holds y, so each pixel of the 8 by 8 buffer is
						// unique.
						display.drawPixelNative(id, x, y, 0xFF000000 | (x << 21) | (y << 13));
						before[x][y] = display.readPixel(id, x, y);
					}
				}
				display.copyAreaNative(id, 1, 1, 5, 5, id, 1 + shift[0], 1 + shift[1]);
				for (int x = 5; --x >= 0;) {
					for (int y = 5; --y >= 0;) {
						assertEquals(before[1 + x][1 + y], display.readPixel(id, 1 + x + shift[0], 1 + y + shift[1]));
					}
				}
			}
		}
	}

	@Test
	public void flushByBufferAndByLayers() {
		Display display = started(true);
		int id = display.openOffscreen(8, 8);
		// Corners 0 to 7 fill the whole offscreen; bufferFlush shows that offscreen on the front.
		display.fillRectNative(id, 0, 0, 7, 7, RED);
		display.bufferFlush(id);
		assertEquals(RED, shown(display, 0, 0));
		display.fillRectNative(id, 0, 0, 7, 7, WHITE);
		display.flushScreen(id, 0, 0);
		assertEquals(WHITE, shown(display, 7, 7));

		display.prepareFlushMode(true);
		// Outside the layer the background color shows: (4,4) comes from the offscreen, (5,5)
		// stays red.
		display.setLayerBackgroundColor(RED);
		display.setLayer(id, 255, 0, 0, 2, 2, 0, 0, 3, 3);
		display.layersFlush();
		assertEquals(WHITE, shown(display, 4, 4));
		assertEquals(RED, shown(display, 5, 5));
	}

	@Test
	public void flushScreenWaitsWhileLayerPrepared() {
		Display display = started(true);
		// While layer flushing is prepared, flushScreen shows nothing; it does once the mode is
		// turned off.
		display.prepareFlushMode(true);
		display.fillRectangle(0, 0, 8, 8, WHITE);
		display.flushScreen(0, 7);
		assertEquals(BLACK, shown(display, 0, 0));
		display.prepareFlushMode(false);
		display.flushScreen(0, 7);
		assertEquals(WHITE, shown(display, 0, 0));
	}

	@Test
	public void postDrawerReceivesFlushInsteadOfRepaint() {
		Display display = started(true);
		List<MutableImage> received = new ArrayList<>();
		// With a post drawer set, a flush hands it the front image and asks for no repaint.
		display.setPostDrawer(received::add);
		display.fillRectangle(0, 0, 8, 8, RED);
		int repaints = Host.PLATFORM.repaints.get();
		display.flush();
		assertEquals(repaints, Host.PLATFORM.repaints.get());
		assertEquals(1, received.size());
		assertEquals(RED, received.get(0).readPixel(3, 3));
	}

	@Test
	public void immutableImageDecodedByDisplay() {
		Display display = started(true);
		// RGB565, low byte first: red then blue
		int id = display.loadImmutableImage(2, 1, new byte[] { 0x00, (byte) 0xF8, 0x1F, 0x00 }, false);
		assertEquals(2, display.getWidth(id));
		assertEquals(RED, display.readPixel(id, 0, 0));
		// 0x001F, low byte first, is full blue.
		assertEquals(0xFF0000FF, display.readPixel(id, 1, 0));
	}

	@Test
	public void closingStopsDisplaysAndClosesOffscreens() {
		Display first = started(true);
		Display second = started(true);
		int firstBack = first.getOffscreenId();
		int secondBack = second.getOffscreenId();
		// closeAll reaches every started display, so the second display's back buffer closes too.
		// close frees only opened offscreens here. dispose also frees the back buffer of a
		// double-buffered display.
		first.closeAll();
		assertNull(first.getOffscreen(firstBack));
		assertNull(second.getOffscreen(secondBack));

		Display closed = started(false);
		int id = closed.openOffscreen(2, 2);
		closed.close();
		assertNull(closed.getOffscreen(id));

		Display disposed = started(true);
		id = disposed.openOffscreen(2, 2);
		disposed.dispose();
		assertNull(disposed.getOffscreen(id));
		assertNull(disposed.getOffscreen(disposed.getOffscreenId()));
	}
}
