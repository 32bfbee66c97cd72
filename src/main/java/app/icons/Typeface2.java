/*
 * A font wrapping a platform object, with the styles it can be created in.
 */
package app.icons;

public interface Typeface2 {
	Object getNative();

	public static enum Style {
		NORMAL,
		BOLD,
		BOLD_ITALIC,
		ITALIC,
	}
}
