/*
 * Tests the platform lifecycle and the debug properties against the one host platform that Host
 * creates. The tests share Platform.instance, the SHOW_ALL_OFFSCREENS flag and system properties.
 * So a test that changes any of them puts it back before the next one runs: in a finally block, or
 * right after the value has been read.
 */
package ej.duik.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ej.duik.Device;
import ej.duik.Display;
import ej.duik.Host;
import ej.duik.ScreenSimulator;
import ej.duik.VisualObject;
import example.Rgb565Display;
import host.HostPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PlatformTest {

	@Test
	public void lifecycleStartsDisplaysAndDisposesLastToFirst() {
		List<Display> disposed = new ArrayList<>();
		// Each display records itself when it is disposed, so the test can check the order in
		// which stop disposes the objects.
		Display first = new Rgb565Display(false) {
			@Override
			public void dispose() {
				disposed.add(this);
				super.dispose();
			}
		};
		Display second = new Rgb565Display(false) {
			@Override
			public void dispose() {
				disposed.add(this);
				super.dispose();
			}
		};
		// The plain VisualObject between the displays has no dispose override, so it never shows
		// up in the disposed list.
		Device device = Host.start(first, new VisualObject(), second);
		assertSame(device, Device.MainDevice);
		assertTrue(Arrays.asList(ScreenSimulator.a).containsAll(Arrays.asList(first, second)));
		Host.PLATFORM.stop(device);
		// Disposal runs from the last object added back to the first.
		assertEquals(Arrays.asList(second, first), disposed);
	}

	@Test
	public void secondPlatformAndNullDeviceRefused() {
		// A second HostPlatform is refused, and the shared one stays the registered instance.
		assertThrows(RuntimeException.class, HostPlatform::new);
		assertSame(Host.PLATFORM, Platform.instance);
		assertThrows(RuntimeException.class, () -> Host.PLATFORM.start(() -> null));
	}

	@Test
	public void debugPropertiesSetShowAllAndFlushFlash() {
		Platform shared = Host.PLATFORM;
		// Clearing the instance lets a new HostPlatform be built, so its constructor reads the
		// property; the finally block restores the shared platform.
		Platform.instance = null;
		// The value "True" is capitalised, so the test checks that the flag accepts it.
		System.setProperty(DebugProperties.SHOW_ALL_OFFSCREENS, "True");
		try {
			new HostPlatform();
			assertTrue(Platform.SHOW_ALL_OFFSCREENS);
		} finally {
			Platform.instance = shared;
			Platform.SHOW_ALL_OFFSCREENS = false;
			System.clearProperty(DebugProperties.SHOW_ALL_OFFSCREENS);
		}

		System.setProperty(DebugProperties.FLUSH_DEBUG_COUNTER, "2");
		Display display = new Rgb565Display(true);
		// The counter is read when the display is created, so it can be cleared before the display
		// starts.
		System.clearProperty(DebugProperties.FLUSH_DEBUG_COUNTER);
		Host.start(display);
		List<Integer> shown = new ArrayList<>();
		display.setPostDrawer(skin -> shown.add(skin.readPixel(0, 0)));
		display.fillRectangle(0, 0, 8, 8, 0xFFFFFFFF);
		display.flush();
		// One flush with the counter at 2 gives four post-draw calls, alternating 0xFFFF00FF with
		// the drawn 0xFFFFFFFF.
		assertArrayEquals(new Object[] { 0xFFFF00FF, 0xFFFFFFFF, 0xFFFF00FF, 0xFFFFFFFF }, shown.toArray());
	}

	@Test
	public void debugPropertiesFallBackToDefaults() {
		String name = "ej.duik.test";
		assertEquals(7, DebugProperties.getInteger(name, 7));
		assertTrue(DebugProperties.getBoolean(name, true));
		// The value "12px" is not a whole number, so getInteger falls back to 7, while getBoolean
		// returns false rather than its default.
		System.setProperty(name, "12px");
		assertEquals(7, DebugProperties.getInteger(name, 7));
		assertFalse(DebugProperties.getBoolean(name, true));
		System.clearProperty(name);
	}
}
