/*
 * Declares a named provider with a set-up step, apply, and a factory for Task objects, create.
 * Both take an untyped context.
 */
package app.icons;

/**
 * One banner provider of the ad page: a name the configuration refers to, a one-time set-up on the
 * screen, and the banner views it builds.
 */
public interface Handler2 {
    String name();

    void apply(Object ctx);

    Task create(Object ctx);
}
