package ej.duik.platform;

/**
 * List of properties at the JVM launch to debug the DUIK.
 */
public class DebugProperties {

	/**
	 * Property to set to true to show offscreens (<code>ej.duik.showAll</code>).
	 */
	public static final String SHOW_ALL_OFFSCREENS = "ej.duik.showAll";
	
	/**
	 * Property for the flush debug counter (<code>ej.duik.flushDebugCounter</code>).
	 */
	public static final String FLUSH_DEBUG_COUNTER = "ej.duik.flushDebugCounter";
	
	/**
	 * Property for the flush debug time (<code>ej.duik.flushDebugTime</code>).
	 */
	public static final String FLUSH_DEBUG_TIME = "ej.duik.flushDebugTime";

	/**
	 * Gets the boolean property corresponding to the name; Or default value if the
	 * property does not exist.
	 * 
	 * @param name  the name of the property.
	 * @param defaultValue the default value.
	 * @return the returned value.
	 */
	public static boolean getBoolean(String name, boolean defaultValue) {
		String property = System.getProperty(name);
		if (property == null)
			return defaultValue;
		// Case-insensitive match: "TRUE" gives true, but any other set value, such as "yes" or
		// "1", gives false rather than the default.
		return property.toLowerCase().equals("true");
	}

	/**
	 * Gets the integer property corresponding to the name; Or default value if the
	 * property does not exist or is not a valid integer.
	 * 
	 * @param name  the name of the property.
	 * @param defaultValue the default value.
	 * @return the returned value.
	 */
	public static int getInteger(String name, int defaultValue) {
		String property = System.getProperty(name);
		if (property == null)
			return defaultValue;
		try {
			return Integer.parseInt(property.toLowerCase());
		} catch (NumberFormatException e) {
			// Non-numeric or out-of-int-range text, for example "12px" or "2147483648", falls back
			// to the default instead of failing.
			return defaultValue;
		}
	}
}
