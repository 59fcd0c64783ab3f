package ej.duik;

import ej.duik.platform.DebugProperties;
import ej.duik.platform.Image;
import ej.duik.platform.MutableImage;
import ej.duik.platform.Platform;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * It is a container of device and manages the mapping between colors in java and
 * colors in surface of devices.
 */
public abstract class Display extends Screen {
	protected int initialColor;
	protected Offscreen backBuffer;
	private MutableImage layerImage;
	private PostDrawer postDrawer;
	private Image mask;
	private final int flushCounter;
	private final int flushTime;
	private int realWidth;
	private int realHeight;
	protected MutableImage resultImage;
	protected int backBufferId;
	protected Offscreen[] associatedOffscreens;
	protected int backlight;
	private boolean residualEnabled;
	private ResidualDisplayThread residualThread;
	protected byte residualFactor;
	protected MutableImage wantedImage;
	private short transparencyLevel;

	/**
	 * Default constructor which reads the flush debug properties.
	 */
	public Display() {
		this.overlay = true;

		// Initial capacity. addAssociatedOffscreen doubles it when full.
		this.associatedOffscreens = new Offscreen[100];

		int val = DebugProperties.getInteger(DebugProperties.FLUSH_DEBUG_COUNTER, 0);
		// it is necessary to flush 2 times to repeat the flash,
		// because there is flip double buffer
		this.flushCounter = (val < 1) ? 1 : val * 2;
		val = DebugProperties.getInteger(DebugProperties.FLUSH_DEBUG_TIME, 0);
		// a period is necessary to flash (not less than 10ms)
		this.flushTime = (val < 10) ? 10 : val;
	}

	@Override
	public void postInitialize() {
		super.postInitialize();

		// Display memory defaults to the visible size when no real size was configured.
		if (this.realWidth == 0) {
			this.realWidth = this.width;
		}
		if (this.realHeight == 0) {
			this.realHeight = this.height;
		}
	}

	@Override
	public final void configureUserExtensions() {
		super.configureUserExtensions();
		// The finally block still creates the buffers if the subclass configuration throws, so the
		// display stays usable.
		try {
			configureDisplayUserExtensions();
		} finally {
			// Convert the initial color from Java colors to device colors
			this.initialColor = toOffscreenColor(this.initialColor);
			// Configure the front buffer
			setSkin(Platform.instance.createMutableImage(this.realWidth,
					this.realHeight, this.initialColor, true));
			// Configure the result image
			this.resultImage = Platform.instance
					.createMutableImage(this.realWidth, this.realHeight,
							this.initialColor, true);

			// Configure the back buffer
			if (isDoubleBuffered()) {
				// Double buffered: drawing goes to a separate offscreen and flush copies it to the
				// skin. Otherwise the back buffer wraps the display itself. In both cases the back
				// buffer is found by its id in associatedOffscreens.
				this.backBufferId = openOffscreen(this.realWidth, this.realHeight);
			} else {
				DisplayOffscreen bufferDisplay = new DisplayOffscreen(this);
				this.backBufferId = addAssociatedOffscreen(bufferDisplay);
			}
			this.backBuffer = this.associatedOffscreens[this.backBufferId];
			// Configure residual if need
			if (this.residualEnabled) {
				// Buffers are created here with initialColor already converted to a
				// device-representable color.
				this.wantedImage = Platform.instance.createMutableImage(
						this.realWidth, this.realHeight, this.initialColor,
						true);
				this.residualThread = new ResidualDisplayThread(this);
			}
			// Runs last so that the repaint it triggers sees the finished buffers.
			setBacklight(100);
		}
	}

	protected abstract void configureDisplayUserExtensions();

	/**
	 * Sets the default color of the display memory.
	 *
	 * @param backgroundColor
	 *            the color to set
	 */
	public void setInitialColorInt(int backgroundColor) {
		this.initialColor = backgroundColor;
	}

	/**
	 * Sets the default color of the display memory.
	 *
	 * @param backgroundColor
	 *            the color to set
	 */
	public void setInitialColor(Color backgroundColor) {
		this.initialColor = backgroundColor.getColor();
	}

	/**
	 * Returns the initial color of the display memory.
	 *
	 * @return the initial color
	 */
	public int getInitialColor() {
		return this.initialColor;
	}

	/**
	 * Sets the width of display memory.
	 *
	 * @param realWidth
	 *            in pixels
	 */
	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	/**
	 * Sets the height of display memory.
	 *
	 * @param realHeight
	 *            in pixels
	 */
	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	/**
	 * The Residual effects could be attenuate by the residual factor, or ability of the display memory to keep images a
	 * long time.<br>
	 * This number denotes the number of periods of refresh needed to reach half of the wanted intensity.<br>
	 * For a physical refresh display the period = refresh frequency. For a CSTN display, it's 16ms.
	 *
	 * @param nb
	 *            half of intensity
	 */
	public void setResidualFactor(byte nb) {
		// Zero leaves residual display off. Since the value is a byte, the largest factor is 127.
		if (nb == 0) {
			return;
		}
		if (nb < 0) {
			throw new IllegalAttributeValueException("The residual factor of a display must be positive");
		}
		this.residualFactor = nb;
		// Must be called before configureUserExtensions, which creates wantedImage and the
		// residual thread only if this flag is already set.
		this.residualEnabled = true;
	}

	/**
	 * The transparency applied on the display image (0 no transparency - 255 fully transparent).
	 *
	 * @param transparencyLevel
	 *            The transparency level of the display
	 */
	public void setTransparencyLevel(short transparencyLevel) {
		// 0 is opaque and also selects the cheaper repaint of the display alone.
		if ((transparencyLevel < 0) || (transparencyLevel > 0xff)) {
			throw new IllegalAttributeValueException(
					"The transparency level of a display must be between 0x0 and 0xff");
		}
		this.transparencyLevel = transparencyLevel;
	}

	/**
	 * Sets the mask.
	 *
	 * @param mask
	 *            The mask to apply on the displayed image.
	 */
	public void setMask(Image mask) {
		this.mask = mask;
	}

	/**
	 * Returns the width of display memory.
	 *
	 * @return the number of pixels of a display memory line
	 */
	public int getRealWidth() {
		return this.realWidth;
	}

	/**
	 * Returns the height of display memory.
	 *
	 * @return the number of display memory lines
	 */
	public int getRealHeight() {
		return this.realHeight;
	}

	/**
	 * Returns the size of each pixel representation in the memory display (in number of bits). Allows you to define how
	 * represented, characterize the display memory.
	 * 
	 * <p>
	 * Note: if the display uses an indexed representation (reg 1, 2, 4 or 8 bits), thereafter the internal structures of color extend with
	 * 8 bits. Example: the display has 4 bits per pixel: the image of the display has 8bits by pixel.
	 *
	 * @return the size of the representation of each pixel in display memory
	 */
	public abstract int getNbBitsPerPixel();

	/**
	 * Indicates whether the device is compatible with this display (double buffering)
	 *
	 * @return true if the device is double buffered
	 */
	public abstract boolean isDoubleBuffered();

	/**
	 * Returns the number of colors available on the display. Related to the type, indexed, or the number of bits per
	 * pixel (direct representation).
	 * <p>
	 * Note: if the display representation is indexed (number of colors is accessible through the palette) the number of
	 * colors can not exceed 256. In this case of representation, the method should send 256 as a value.
	 *
	 * @return the number of colors representable
	 */
	public abstract int getNumberOfColors();

	/**
	 * Indicates whether the device is color.
	 *
	 * @return true if device is color
	 */
	public abstract boolean isColor();

	/**
	 * Returns the device color from the MicroUI color.
	 *
	 * @param c
	 *            the color to convert
	 * @return the converted device color
	 */
	public abstract int microUIColorToDisplayColor(int c);

	/**
	 * Returns the MicroUI color from the device color.
	 *
	 * @param c
	 *            the color to convert
	 * @return the converted MicroUI color
	 */
	public abstract int displayColorToMicroUIColor(int c);

	/**
	 * Returns the offscreen color from the MicroUI color.
	 *
	 * @param c
	 *            the color to convert
	 * @return the converted offscreen color
	 */
	public int toOffscreenColor(int c) {
		// A round trip through the device format snaps the color to the nearest one the display
		// can show.
		return argbColorToARGBColorTruncated(c);
	}

	/**
	 * Returns the MicroUI color from the offscreen color.
	 *
	 * @param c
	 *            the color to convert
	 * @return the converted MicroUI color
	 */
	public int fromOffscreenColor(int c) {
		return c;
	}

	/**
	 * Returns a new offscreen buffer.
	 *
	 * @param width
	 *            the width of the offscreen buffer
	 * @param height
	 *            the height of the offscreen buffer
	 * @return a new offscreen buffer
	 */
	public Offscreen createOffscreen(int width, int height) {
		return new Offscreen(this, width, height);
	}

	/**
	 * Plots a single dot in his expected color regardless of previous of pixel.
	 *
	 * @param x
	 *            the X coordinate of the pixel to draw
	 * @param y
	 *            the Y coordinate of the pixel to draw
	 * @param color
	 *            the color of the pixel to draw
	 */
	public void drawPixel(int x, int y, int color) {
		// write in the backbuffer
		if (isDoubleBuffered()) {
			this.backBuffer.drawPixel(x, y, color);
		} else {
			// Uses residual layer to display. The wantedImage is prefered over the skin.

			((this.residualEnabled)
					? this.wantedImage
					: (MutableImage) this.skin)
							.drawPixel(x, y, color);
			// Without double buffering every primitive flushes the whole display right away.
			flush();
		}
	}

	/**
	 * Draws a line between two points.
	 *
	 * @param x1
	 *            the coordinate of the first point
	 * @param y1
	 *            the coordinate of the first point
	 * @param x2
	 *            the coordinate of the second point
	 * @param y2
	 *            the coordinate of the second point
	 * @param color
	 *            the color to use
	 */
	public void drawLine(int x1, int y1, int x2, int y2, int color) {
		if (isDoubleBuffered()) {
			this.backBuffer.drawLine(x1, y1, x2, y2, color);
		} else {
			// Uses residual layer to display. The wantedImage is prefered over the skin.
			((this.residualEnabled)
					? this.wantedImage
					: (MutableImage) this.skin)
							.drawLine(x1, y1, x2, y2, color);
			flush();
		}
	}

	/**
	 * Draws the outline of the specified rectangle. The left and right edges of the rectangle are at x and x + width.
	 * The top and bottom edges are at y and y + height.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner of the rectangle
	 * @param y
	 *            the Y coordinate of the upper-left corner of the rectangle
	 * @param width
	 *            the width of the rectangle. Negative width considers as 0 width.
	 * @param height
	 *            the height of the rectangle. Negative height considers as 0 height.
	 * @param color
	 *            the color to use
	 */
	public void drawRectangle(int x, int y, int width, int height, int color) {
		if (isDoubleBuffered()) {
			this.backBuffer.drawRectangle(x, y, width, height, color);
		} else {
			// Uses residual layer to display. The wantedImage is prefered over the skin.

			((this.residualEnabled)
					? this.wantedImage
					: (MutableImage) this.skin)
							.drawRectangle(x, y, width, height, color);
			flush();
		}
	}

	/**
	 * Fills the specified rectangle. The left and right edges of the rectangle are at x and x + width. The top and
	 * bottom edges are at y and y + height.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner of the rectangle
	 * @param y
	 *            the Y coordinate of the upper-left corner of the rectangle
	 * @param width
	 *            the width of the rectangle. Negative width considers as 0 width.
	 * @param height
	 *            the height of the rectangle. Negative height considers as 0 height.
	 * @param color
	 *            the color to use
	 */
	public void fillRectangle(int x, int y, int width, int height, int color) {
		if (isDoubleBuffered()) {
			this.backBuffer.fillRectangle(x, y, width, height, color);
		} else {
			// Uses residual layer to display. The wantedImage is prefered over the skin.

			((this.residualEnabled)
					? this.wantedImage
					: (MutableImage) this.skin)
							.fillRectangle(x, y, width, height, color);
			flush();
		}
	}

	/**
	 * Interactively displays image in device surface mode. This method displays a total image of device surface.
	 */
	public void flush() {
		flush(0, 0, getRealWidth(), getRealHeight());
	}

	/**
	 * Interactively displays image in device surface mode. This method displays a part of image of device surface.
	 *
	 * @param x
	 *            the X coordinate of the upper-left corner to flash
	 * @param y
	 *            the Y coordinate of the upper-left corner to flash
	 * @param width
	 *            the width of the specified rectangle to flash
	 * @param height
	 *            the height of the specified rectangle to flash
	 */
	public void flush(int x, int y, int width, int height) {
		if (!this.residualEnabled) {
			// display in double buffer buffer if two buffer
			int pass = this.flushCounter;
			// The counter runs down from flushCounter - 1 to 0. Odd passes fill the area with a
			// marker color and even passes copy the back buffer, so the last pass (0) always
			// leaves the real content on screen. With flushCounter 6 the passes are 5..0, giving
			// three marker/content flashes.
			while (--pass >= 0) {
				// debug for detect error of flush
				if (isDoubleBuffered()) {
					if ((pass & 1) == 1) {// tricks for passing a color
						((MutableImage) this.skin).fillRectangle(x, y,
								width, height, 0xFFFF00FF);
					} else {
						((MutableImage) this.skin).drawImage(
								this.backBuffer.skin, x, y, width, height, x,
								y);
					}
				}
				// request (asynchronously) repaint
				if (this.postDrawer == null) {
					repaintArea();
				} else {
					this.postDrawer.displaySkinChanged((MutableImage) this.skin);
				}
				// allow at the event manager to display
				if (this.flushCounter > 1) {
					try {
						Thread.sleep(this.flushTime);
					} catch (InterruptedException e) {
					}
				}
			}
		} else {
			// write in the residual buffer
			if (isDoubleBuffered()) {
				this.wantedImage.drawImage(this.backBuffer.skin, x, y, width,
						height, x, y);
			}
			// notify() requires holding the thread's monitor. The residual thread exists only when
			// residualEnabled was already set when configureUserExtensions ran.
			synchronized (this.residualThread) {
				this.residualThread.notify();
			}
		}
	}

	/**
	 * Sets the post drawer notified instead of a repaint on each flush.
	 *
	 * @param pd
	 *            The post drawer to set.
	 */
	public void setPostDrawer(PostDrawer pd) {
		this.postDrawer = pd;
	}

	private void repaintArea() {
		if (this.transparencyLevel != 0) {
			// A transparent display shows what lies behind it, so the container area is repainted
			// too.
			getContainer().repaint(getX(), getY(), getWidth(), getHeight());
		} else {
			repaint();
		}
	}

	/**
	 * Returns color of the specified pixel.
	 *
	 * @param x
	 *            the X coordinate of the pixel to lect
	 * @param y
	 *            the Y coordinate of the pixel to lect
	 * @return the color of the pixel
	 */
	public int readPixel(int x, int y) {
		if (isDoubleBuffered()) {
			return this.backBuffer.readPixel(x, y);
		}
		// Returns the stored pixel value as is, without fromOffscreenColor.
		return ((this.residualEnabled) ? this.wantedImage : this.skin).readPixel(x,
				y);
	}

	@Override
	public void dispose() {
		super.dispose();

		stopDisplay();

		// Linked offscreens are closed by stopDisplay before the buffers are disposed.
		disposeIfNotNull(this.backBuffer);
		disposeIfNotNull(this.resultImage, this.wantedImage);
		disposeIfNotNull(this.associatedOffscreens);
	}

	@Override
	public boolean hasBacklight() {
		return true;
	}

	@Override
	public void setBacklight(int backlightLevel) {
		if (!hasBacklight()) {
			return;
		}
		if (backlightLevel < 0) {
			this.backlight = 0;
		} else if (backlightLevel > 100) {
			this.backlight = 100;
		} else {
			this.backlight = backlightLevel;
		}

		// Repaint
		repaint();
	}

	@Override
	public int getBacklight() {
		if (!hasBacklight()) {
			return 0;
		}
		return this.backlight;
	}

	@Override
	public void switchBacklight(boolean enable) {
		setBacklight(enable ? 100 : 0);
	}

	/**
	 * Returns the current state of the front buffer.
	 */
	@Override
	public synchronized Image getCurrentSkin() {
		// The same resultImage is redrawn on every call, so callers must not keep the returned
		// image across repaints. The steps run in order: display memory, overlays, backlight,
		// transparency, then mask.
		int w = this.realWidth;
		int h = this.realHeight;

		MutableImage resultImage = this.resultImage;

		// Draw the display memory into the result image
		resultImage.drawImage(this.skin, 0, 0, w, h, 0, 0);

		// Draw display attached overlays
		drawOverlays(resultImage, 0, 0, w, h);

		// Apply backlight
		applyBacklight(resultImage, 0, 0, w, h);

		// Apply transparency
		if (this.transparencyLevel != 0) {
			// Only the local variable is replaced. The resultImage field keeps the untransparent
			// buffer for the next call.
			resultImage = resultImage.getTransparentImage(this.transparencyLevel);
		}

		// Crop the display area with this image if necessary.
		cropDisplayArea(resultImage, 0, 0, w, h);

		// Return the result, be carefull: the result image will be modified for the next repaint
		return resultImage;
	}

	/**
	 * Starts the display.
	 *
	 * @see #stopDisplay()
	 */
	public void startDisplay() {
		ScreenSimulator.add(this);
		// enables the residual display
		if (this.residualEnabled) {
			this.residualThread.start();
		}
	}

	/**
	 * Stops the display.
	 *
	 * @see #startDisplay()
	 */
	public void stopDisplay() {
		// disables the residual display
		if (this.residualEnabled) {
			this.residualThread.stopDisplay();
		}
		// close required abstract device
		closeLinkedOffscreens();
	}

	void drawOverlays(MutableImage resultImage, int x, int y, int w, int h) {
		// nothing
	}

	void applyBacklight(MutableImage resultImage, int x, int y, int w, int h) {
		if (hasBacklight()) {
			// Dims with black at alpha (100 - backlight) * 255 / 100. Backlight 100 gives alpha 0
			// (no dimming), 50 gives 127, and 0 gives 255.
			resultImage.fillTransparentRectangle(x, y, w, h,
					((((100 - this.backlight) * 0xff) / 100) << 24));
		}
	}

	/**
	 * Creates a new back buffer of the specified size.
	 *
	 * @param width
	 *            The width of the buffer to create
	 * @param height
	 *            The height of the buffer to create
	 * @return The ID of the new back buffer
	 */
	public int openOffscreen(int width, int height) {
		HideScreen device = new HideScreen(this, width, height);
		Platform.instance.openOffscreen(device);
		return addAssociatedOffscreen(device.offscreen);
	}

	/**
	 * Deletes the back buffer with the specified ID.
	 *
	 * @param id
	 *            The ID of the buffer to delete
	 */
	public void closeOffscreen(int id) {
		// An entry with no device keeps its slot. Only entries whose device is set are closed and
		// cleared.
		HideScreen screen = (HideScreen) this.associatedOffscreens[id].device;
		if (null != screen) {
			Platform.instance.closeOffscreen(screen);
			this.associatedOffscreens[id] = null;
		}
	}

	/**
	 * Adds a new back buffer linked to this display and returns its ID.
	 *
	 * @param backBuffer
	 *            The buffer to add
	 * @return The ID of the new back buffer
	 */
	public int addAssociatedOffscreen(Offscreen backBuffer) {
		Offscreen[] linkedOffscreens = this.associatedOffscreens;
		int length = linkedOffscreens.length;

		// Looks for an empty slot to add the new back buffer
		int id = -1;
		boolean found = false;
		// Ids are array indexes. The first free slot is reused, so an id freed by closeOffscreen
		// can come back for a new buffer.
		while (++id < length) {
			if (linkedOffscreens[id] == null) {
				found = true;
				break;
			}
		}

		// When no slot is free the array doubles and keeps every index. For example, 100 slots
		// grow to 200 and the new buffer gets id 100.
		if (found == false) {
			// We must create a new array
			Offscreen[] newLinkedOffscreens = new Offscreen[length << 1];
			System.arraycopy(linkedOffscreens, 0, newLinkedOffscreens, 0,
					length);
			linkedOffscreens = newLinkedOffscreens;
			this.associatedOffscreens = newLinkedOffscreens;
			// the new place is the first of the new items
			id = length;
		}
		// Add the new screen
		linkedOffscreens[id] = backBuffer;
		return id;
	}

	/**
	 * Deletes all back buffers associated to this display.
	 */
	public void closeLinkedOffscreens() {
		Offscreen[] linkedOffscreens = this.associatedOffscreens;
		if (linkedOffscreens != null) {
			for (int index = linkedOffscreens.length; --index >= 0;) {
				if (linkedOffscreens[index] != null) {
					closeOffscreen(index);
				}
			}
		}
	}

	/**
	 * Allows to free all the displays.
	 */
	public void closeAll() {
		Display[] catalog = ScreenSimulator.a;
		// from the biggest one
		for (int index = ScreenSimulator.b + 1; --index >= 0;) {
			if (catalog[index] != null) {
				catalog[index].stopDisplay();
			}
		}
	}

	/**
	 * Returns the color that best matches the representatorMicroUI color.
	 *
	 * @param argbColor
	 *            The color to match.
	 * @return the best matching color in the representatorMicroUI.
	 */
	public int argbColorToARGBColorTruncated(int argbColor) {
		return displayColorToMicroUIColor(microUIColorToDisplayColor(argbColor));
	}

	/**
	 * Returns the ID of the back buffer.
	 *
	 * @return The ID of the back buffer
	 */
	public int getOffscreenId() {
		return this.backBufferId;
	}

	/**
	 * Turns the backlight ON or OFF. Same as switchBacklight().
	 *
	 * @param mode
	 *            The target state of the backlight: true == ON, false == OFF
	 */
	public void backlightOn(boolean mode) {
		switchBacklight(mode);
	}

	/**
	 * Returns the device color from the representatorMicroUI color.
	 *
	 * @param color
	 *            The representatorMicroUI color to convert.
	 * @return the device converted color.
	 */
	public int getDisplayColor(int color) {
		return argbColorToARGBColorTruncated(color);
	}

	abstract public void loadImmutableImage(Offscreen image, int width, int height, byte[] data);

	/**
	 * Create an offscreen image to access quickly the data in a picture.
	 * The principle: on takes a picture and the system creates an offscreen which will be using system data.
	 *
	 * @param width
	 *            of picture
	 * @param height
	 *            of picture
	 * @param data
	 *            of picture
	 * @param isTransparent
	 *            true if picture is transparent
	 *
	 * @return immutable image
	 */
	public int loadImmutableImage(int width, int height, byte[] data, boolean isTransparent) {
		return OldImmutableImageSupport.loadImmutableImage(this, width, height, data, isTransparent);
	}

	/**
	 * Returns an offscreen.
	 *
	 * @param id
	 *            of the offscreen
	 *
	 * @return The offscreen specified by the identifier passed as a parameter.
	 */
	public Offscreen getOffscreen(int id) {
		return this.associatedOffscreens[id];
	}

	/**
	 * Copies a deformed area of an offscreen into another offscreen. The destination area is walked from its
	 * bottom-right corner; the source coordinates are fixed point values shifted by <code>shift</code> bits.
	 *
	 * @param sourceOffscreenId
	 *            Id of the offscreen to read from
	 * @param destinationOffscreenId
	 *            Id of the offscreen to write into
	 * @param xSource
	 *            fixed point x-coordinate in the source at the start of each destination line
	 * @param ySource
	 *            fixed point y-coordinate in the source at the start
	 * @param xStart
	 *            first column of the destination area
	 * @param yStart
	 *            first line of the destination area
	 * @param xEnd
	 *            last column of the destination area
	 * @param yEnd
	 *            last line of the destination area
	 * @param xStep
	 *            source x step for each column of the destination area
	 * @param yStep
	 *            source y step for each line of the destination area
	 * @param shift
	 *            number of fractional bits of the source coordinates
	 */
	public void drawRegularRectangularDeformedImageAlgorithm(int sourceOffscreenId,
			int destinationOffscreenId, int xSource, int ySource, int xStart, int yStart,
			int xEnd, int yEnd, int xStep, int yStep, int shift) {
		this.associatedOffscreens[sourceOffscreenId]
				.drawRegularRectangularDeformedImageAlgorithm(
						this.associatedOffscreens[destinationOffscreenId], xSource, ySource,
						xStart, yStart, xEnd, yEnd, xStep, yStep,
						shift);
	}

	/**
	 * Draws a transparent image located in TransparentOffscreen into the offscreenDest image.
	 */
	public void drawTransparentImage(int offscreenId, int xDisplay, int yDisplay,
			int transparentWidth, int transparentHeight, int dest, int x2, int y2,
			int transparency) {
		Offscreen destOffscreen = this.associatedOffscreens[dest];
		Image transparentImage = this.associatedOffscreens[offscreenId].skin;
		((MutableImage) destOffscreen.skin).drawTransparentImage(
				transparentImage, transparency, xDisplay, yDisplay,
				transparentWidth, transparentHeight, x2, y2);
	}

	/**
	 * See Offscreen.copyAreaNative.
	 */
	public void copyAreaNative(int id1, int x1, int y1, int width, int height,
			int id2, int x2, int y2) {
		if (id1 != this.backBufferId) {
			this.associatedOffscreens[id1].copyAreaNative(x1, y1, width,
					height, this.associatedOffscreens[id2], x2, y2);
		} else if (id1 == id2) {
			// remplacement
			boolean testX = true; // => >=
			boolean testY = true; // => >=
			// When source and destination overlap in the same buffer, the walk goes away from the
			// destination so each source pixel is read before it is overwritten. Shifting a row
			// one pixel right (x1 < x2) goes right to left; otherwise the first pixel would smear
			// across the row.
			if (x1 < x2) {
				testX = false;
			}
			if (y1 < y2) {
				testY = false;
			}

			if (testY) {
				int i = -1;
				while (++i < height) {
					if (testX) {
						int j = -1;
						while (++j < width) {
							copyPixelNative(id1, x1 + j, y1 + i, id2, x2 + j,
									y2 + i);
						}
					} else {
						int j = width;
						while (--j >= 0) {
							copyPixelNative(id1, x1 + j, y1 + i, id2, x2 + j,
									y2 + i);
						}
					}
				}
			} else {
				int i = height;
				while (--i >= 0) {
					if (testX) {
						int j = -1;
						while (++j < width) {
							copyPixelNative(id1, x1 + j, y1 + i, id2, x2 + j,
									y2 + i);
						}
					} else {
						int j = width;
						while (--j >= 0) {
							copyPixelNative(id1, x1 + j, y1 + i, id2, x2 + j,
									y2 + i);
						}
					}
				}
			}
		} else {
			// Distinct buffers cannot overlap, so any walking order gives the same result.
			int i = height;
			while (--i >= 0) {
				int j = width;
				while (--j >= 0) {
					copyPixelNative(id1, x1 + j, y1 + i, id2, x2 + j, y2 + i);
				}
			}
		}
	}

	/**
	 * See Offscreen.copyPixelNative.
	 */
	public void copyPixelNative(int id1, int x1, int y1, int id2, int x2, int y2) {
		if (id1 != this.backBufferId) {
			this.associatedOffscreens[id1].copyPixelNative(x1, y1, this.associatedOffscreens[id2], x2, y2);
		} else if (id2 == id1) {
			// Same id as the back buffer goes through the display's drawPixel/readPixel, which in
			// single-buffer mode flushes after every pixel. No color conversion is applied here.
			drawPixel(x2, y2, readPixel(x1, y1));
		} else {
			this.backBuffer.copyPixelNative(x1, y1, this.associatedOffscreens[id2], x2, y2);
		}
	}

	/**
	 * Draws a rect in one of the associated offscreens.
	 */
	public void drawRectNative(int id, int x1, int y1, int x2, int y2, int color) {
		// Passes x2 - x1 because drawRectangle places the edges at x and x + width. For example,
		// x1 = 2, x2 = 5 puts edges on columns 2 and 5.
		this.associatedOffscreens[id].drawRectangle(x1, y1, (x2 - x1),
				(y2 - y1), toOffscreenColor(color));
	}

	/**
	 * Fills a rect in one of the associated offscreens.
	 */
	public void fillRectNative(int id, int x1, int y1, int x2, int y2, int color) {
		// Corners are inclusive. For example, x1 = 2, x2 = 5 fills 4 columns.
		this.associatedOffscreens[id].fillRectangle(x1, y1, (x2 - x1) + 1,
				(y2 - y1) + 1, toOffscreenColor(color));
	}

	/**
	 * Returns the width linked to the linked offscreen.
	 */
	public int getWidth(int id) {
		// The back buffer reports the display memory size rather than its own width field.
		if (id == this.backBufferId) {
			return this.realWidth;
		}
		return this.associatedOffscreens[id].width;
	}

	/**
	 * Returns the height linked to the linked offscreen.
	 */
	public int getHeight(int id) {
		if (id == this.backBufferId) {
			return this.realHeight;
		}
		return this.associatedOffscreens[id].height;
	}

	/**
	 * Draws a pixel. (ARGB format).
	 */
	public void drawPixelNative(int id, int x, int y, int color) {
		drawARGBPixel(id, x, y, color);
	}

	/**
	 * Converts the color to the offscreen format and draws the pixel in the specified offscreen.
	 */
	public void drawARGBPixel(int id, int x, int y, int color) {
		this.associatedOffscreens[id].drawPixel(x, y, toOffscreenColor(color));
	}

	/**
	 * Draws a pixel for a specific offscreen (id).
	 */
	public void drawLCDPixel(int id, int x, int y, int color) {
		this.associatedOffscreens[id].drawPixel(x, y,
				displayColorToMicroUIColor(color));
	}

	public abstract boolean prepareBlendingOfIndexedColors(AtomicInteger mode,
			AtomicInteger s1);

	/**
	 * Get the color of the pixel from the offscreen id received. returns the MicroUI color.
	 */
	public int readPixel(int id, int x, int y) {
		return fromOffscreenColor(this.associatedOffscreens[id].readPixel(x, y));
	}

	/**
	 * Flushes the surface if not "LayerFlushing".
	 */
	public void flushScreen(int y1, int y2) {
		if (this.layerImage == null) {
			// Lines y1..y2 are inclusive. For example, 10..19 flushes 10 lines. Nothing is flushed
			// while a layer is prepared.
			flush(0, y1, this.realWidth, (y2 - y1) + 1);
		}
	}

	/**
	 * Updates the front buffer with the content of a given secondary buffer.
	 *
	 * @param id
	 *            The identifier of the buffer to flush
	 * @param y1
	 *            Y coordinate of first line to flush
	 * @param y2
	 *            Y coordinate of last line to flush
	 */
	public void flushScreen(int id, int y1, int y2) {
		// Any other buffer is pushed whole through flushSkin, ignoring y1 and y2.
		if (id == this.backBufferId) {
			flush(0, y1, this.realWidth, (y2 - y1) + 1);
		} else {
			bufferFlush(id);
		}
	}

	/**
	 * Stops the surface.
	 */
	public void close() {
		stopDisplay();
	}

	/**
	 * Sets the filter associates to one of the offscreen.
	 *
	 * @param id
	 *            of the offscreen
	 * @param trueFilter
	 *            the color for true
	 * @param falseFilter
	 *            the color for false
	 */
	public void setFilter(int id, int trueFilter, int falseFilter) {
		this.associatedOffscreens[id].setFilter(trueFilter, falseFilter);
	}

	/**
	 * Gets the filter associates to one of the offscreen.
	 *
	 * @param id
	 *            of the offscreen
	 * @param isTrue
	 *            the boolean value
	 *
	 * @return The filter to apply to the value 'true' or for the 'false' value depending of the isTrue boolean passed
	 *         as parameter
	 */
	public int getFilter(int id, boolean isTrue) {
		return this.associatedOffscreens[id].getFilter(isTrue);
	}

	// Contruit le layer
	public void prepareFlushMode(boolean useLayer) {
		// With useLayer false the layer is dropped, which re-enables flushScreen(y1, y2).
		this.layerImage = (useLayer)
				? Platform.instance.createMutableImage(this.realWidth,
						this.realHeight, toOffscreenColor(0xFFFFFFFF), true)
				: null;
	}

	/**
	 * Fills the whole layer with the given color.
	 *
	 * @param c
	 *            the background color
	 */
	public void setLayerBackgroundColor(int c) {
		// Requires a layer created by prepareFlushMode(true).
		this.layerImage.fillRectangle(0, 0, this.layerImage.getWidth(),
				this.layerImage.getHeight(), toOffscreenColor(c));
	}

	public boolean setLayer(int id, int transparency, int xDisplay, int yDisplay, int width, int height, int oldMode,
			int oldFilter, int x2, int y2) {
		Offscreen transparentOffscreen = this.associatedOffscreens[id];
		return transparentOffscreen.drawSkinInTransparence(this.layerImage, transparency, xDisplay, yDisplay, width,
				height, x2, y2);
	}

	public synchronized void layersFlush() {
		flushSkin(this.layerImage);
		this.layerImage.dispose();
	}

	public synchronized void bufferFlush(int id) {
		flushSkin(this.associatedOffscreens[id].skin);
	}

	/**
	 * Temporarily installs the given image as the source flush copies from, then restores the
	 * previous one. It is synchronized on the same monitor as getCurrentSkin, so a repaint cannot
	 * read the swapped state.
	 */
	private synchronized void flushSkin(Image skin) {
		Image old;
		if (isDoubleBuffered()) {
			old = this.backBuffer.skin;
			this.backBuffer.skin = skin;
		} else {
			old = this.skin;
			this.skin = skin;
		}
		flush(0, 0, this.realWidth, this.realHeight);

		if (isDoubleBuffered()) {
			this.backBuffer.skin = old;
		} else {
			this.skin = old;
		}
	}

	/**
	 * Crop the display area with this image if necessary.
	 * 
	 * The result image contains the mask image if not null. This method may change the content of resultImage.
	 *
	 * @param resultImage
	 *            The resulting image.
	 * @param x
	 *            X of the display area.
	 * @param y
	 *            Y of the display area.
	 * @param w
	 *            Width of the display area.
	 * @param h
	 *            Height of the display area.
	 */
	public void cropDisplayArea(MutableImage resultImage, int x, int y, int w, int h) {
		if (this.mask != null) {
			// The mask, when set, is drawn over the whole result.
			resultImage.drawTransparentImage(this.mask, 256, x, y, w, h, x, y);
		}
	}
}
