/*
 * Exception that carries a numeric error code alongside its message.
 */
package app.icons;

public class HttpException extends Exception
{
    private int errorCode = 0;

    public HttpException(String message, int errorCode)
    {
        super(message);
        this.errorCode = errorCode;
    }
}
