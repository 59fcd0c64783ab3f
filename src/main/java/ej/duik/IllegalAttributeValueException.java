package ej.duik;

/**
 * Thrown when an attribute is given a value out of its range.
 */
public class IllegalAttributeValueException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what is wrong with the value
	 */
	public IllegalAttributeValueException(String message) {
		super(message);
	}
}
