package ej.duik;

/**
 * Provides the title for a front panel UI instance.
 */
public interface FrontPanelTitleProvider {

	/**
	 * Returns the title of an instance.
	 *
	 * @return the title token.
	 */
	String provideFrontPanelTitleToken();
}
