/*
 * Callable marker; it extends raw Callable, so call() returns Object whatever T is.
 */
package app.icons;

import java.util.concurrent.Callable;

public interface Task3<T> extends Callable
{
}
