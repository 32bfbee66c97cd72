/*
 * Font handle wrapping a platform typeface object; Style lists the variants.
 */
package app.icons;

public interface Typeface {
    enum Style { NORMAL, BOLD, BOLD_ITALIC, ITALIC }
    Object getNative();
}
