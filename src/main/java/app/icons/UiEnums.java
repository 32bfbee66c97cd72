package app.icons;

/**
 * Enums nested in an interface are implicitly public and static.
 */
public interface UiEnums
{
    /**
     * general state with enable/disable support
     */
    public enum State
    {
        DISABLED, ENABLED, ACTIVE
    }

    /**
     * for linear alignment
     */
    public enum Alignment { BEGIN, CENTER, END }
}
