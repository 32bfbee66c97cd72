/*
 * Status line fields and lower-cased headers of an HTTP response.
 */
package app.icons;

import java.util.LinkedHashMap;

public class HttpResponseHead
{
    public String version = "HTTP/1.1";
    public int statusCode = 400;
    /**
     * Field initializers run in declaration order, so the reason is looked up with the default 400
     * and becomes "Bad Request".
     */
    public String reason = HttpCodec.reasonPhrase(statusCode);
    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public HttpResponseHead()
    {
    }

    public HttpResponseHead(String version, int statusCode, String reason)
    {
        this.version = version;
        this.statusCode = statusCode;
        this.reason = reason;
    }
}
