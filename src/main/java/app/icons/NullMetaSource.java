/*
 * Adds nothing to AbstractMetaSource except a name made from its class.
 */
package app.icons;

/**
 * The source of a station without metadata: every load finds nothing.
 */
public class NullMetaSource extends AbstractMetaSource {
    public NullMetaSource() {
        super(NullMetaSource.class.toString());
    }
}
