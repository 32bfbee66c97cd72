/*
 * A plain holder whose two public fields are set and read directly.
 */
package app.icons;

/**
 * A metadata source type and its target, as StreamUrlResolver derives them from a stream URL.
 */
public class MetaSourceSpec {
    public String type;
    public String target;
}
