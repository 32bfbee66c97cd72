/*
 * Pairs a request head with a body that starts empty.
 */
package app.icons;

public class HttpRequestWithBody
{
    public HttpRequest request;
    public byte [] body;

    public HttpRequestWithBody(HttpRequest request)
    {
        this.request = request;
        body = new byte[0];
    }
}
