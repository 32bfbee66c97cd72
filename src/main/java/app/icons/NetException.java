/*
 * Exception tagged with a numeric code whose text, taken from a fixed table, is prefixed to the
 * message.
 */
package app.icons;

public class NetException extends Exception
{
    private static final String [] messages =
    {
        "Undef 0",
        "Local: param 1",
        "Local: Process 2",
        "Local: Canceled 3",
        "IO: Connect 4",
        "IO: Protocol 5",
        "Server: sys 6",
        "Server: reply 7",
        "Local: post process"
    };

    private int code = EC_UNDEF;

    public static final int EC_UNDEF = 0;
    public static final int EC_IOPROT = 5;

    public NetException(int code)
    {
        super("");
        this.code = code;
    }

    public NetException(int code, String message)
    {
        super(message);
        this.code = code;
    }

    public NetException(int code, String message, Exception e)
    {
        super(message, e);
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Codes outside 0..8 fall back to the first entry.
     */
    public String describeCode()
    {
        if (code >= 0
                && code < messages.length)
        {
            return messages[code];
        }
        return messages[0];
    }

    @Override
    public String getMessage()
    {
        // Code 5 with message "timeout" yields "IO: Protocol 5: timeout"; the one-argument
        // constructor leaves the message empty, which gives a trailing ": ".
        return describeCode() + ": " + super.getMessage();
    }
}
