/*
 * Callback base that receives each new value along with a bit mask.
 */
package app.icons;

/**
 * Told each time an observed value is set, with the bits of what changed.
 */
public abstract class ChangeObserver<T>
{
    public abstract void onChanged(T value, long changeFlags);
}
