package app.icons;

/**
 * Reflects dependencies from the context the application is running in.
 */
public interface Host {
    /**
     * Each accessor hands a component one service of the host platform.
     */
    FactoryProvider getProvider();
    Storage getStorage();
    EventHandler getHandler();
}
