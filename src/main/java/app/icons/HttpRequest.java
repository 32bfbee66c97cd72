/*
 * Mutable HTTP request head that defaults to GET, the root path and HTTP/1.1.
 */
package app.icons;

import java.util.LinkedHashMap;

public class HttpRequest
{
    public String method = "GET";
    public String path = "/";
    public String version = "HTTP/1.1";
    public LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public HttpRequest()
    {
    }

    public HttpRequest(String method, String path, LinkedHashMap<String, String> headers)
    {
        this.method = method;
        this.path = path;
        this.headers = headers;
    }

    public void setHost(String server, int port)
    {
        // The port is appended only when non-negative: port 8080 gives "server:8080", and -1 gives
        // "server".
        headers.put("host", server + (port >= 0 ? ":" + port : ""));
    }
}
