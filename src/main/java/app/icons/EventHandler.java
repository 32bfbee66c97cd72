package app.icons;

/**
 * The host's handler of events, handed out by Host.getHandler(). No member is used yet.
 */
public interface EventHandler {
}
