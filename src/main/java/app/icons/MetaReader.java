package app.icons;

import java.util.concurrent.Callable;

/**
 * A stream resolver: call() looks up the playable URL(s) of a station. The readers implement it
 * raw, so their call() returns Object and may throw any Exception.
 */
public interface MetaReader<T> extends Callable<T>
{
}
