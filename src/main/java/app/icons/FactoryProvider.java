package app.icons;

/**
 * Provides a factory.
 */
public interface FactoryProvider {
    /**
     * Single source of the platform's GraphicsFactory.
     */
    GraphicsFactory getFactory();
}
