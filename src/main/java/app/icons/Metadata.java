package app.icons;

/**
 * Result of a MetaReader.
 */
public interface Metadata
{
}
