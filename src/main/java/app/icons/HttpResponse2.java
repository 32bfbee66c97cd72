/*
 * An HTTP response made of a status head and the raw body bytes.
 */
package app.icons;

public class HttpResponse2
{
    public HttpResponseHead head;
    public byte [] body;

    /**
     * Defaults to a status-400 head and an empty body.
     */
    public HttpResponse2()
    {
        head = new HttpResponseHead();
        body = new byte[0];
    }

    public HttpResponse2(HttpResponseHead head, byte [] body)
    {
        this.head = head;
        this.body = body;
    }
}
