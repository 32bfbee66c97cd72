/*
 * HTTP parse failure, always created with error code -1.
 */
package app.icons;

public class HttpParseException extends HttpException
{
    public HttpParseException(String message)
    {
        super(message, -1);
    }
}
