/*
 * Reads an HTTP response from a byte stream and writes an HTTP request to one, using
 * CRLF-terminated lines. readResponse takes the status line, then header lines up to the first
 * empty line, then treats everything up to end of stream as the body, so it returns only once the
 * stream ends. writeRequest emits the request line, then the headers with a blank line, then the
 * raw body. Lines are read byte by byte through readLine with a 2048-byte cap, and text is
 * converted with the platform default charset.
 */
package app.icons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpCodec
{
    public static HttpResponse2 readResponse(InputStream inStream) throws IOException, HttpParseException
    {
        // Header names come back lower-cased, and the body length is not limited by
        // Content-Length.
        HttpResponseHead head = readStatusLine(inStream);
        head.headers = readHeaders(inStream);

        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        copyStream(inStream, bodyStream);

        return new HttpResponse2(head, bodyStream.toByteArray());
    }

    /**
     * Writes the request line, the header block including its terminating blank line, and the body
     * (announced by Content-Length when not empty).
     */
    public static void writeRequest(HttpRequestWithBody request2, OutputStream outStream) throws IOException
    {
        writeRequestLine(request2.request.method,
                request2.request.path,
                request2.request.version,
                outStream);
        // Adds or replaces the content-length entry in the caller's own header map, so writing
        // changes the request object; an empty body gets no such header.
        if (request2.body.length > 0)
            request2.request.headers.put("content-length", String.valueOf(request2.body.length));
        writeHeaders(request2.request.headers, outStream);
        outStream.write(request2.body);
    }

    /**
     * Throws HttpParseException when the line is over 2048 bytes, the stream ends, or the line
     * does not split into version, code and reason.
     */
    private static HttpResponseHead readStatusLine(InputStream inStream) throws IOException, HttpParseException
    {
        byte [] lineBuf = new byte[2048];
        int lineLen = 0;
        try
        {
            lineLen = readLine(inStream, lineBuf);
        }
        catch (HttpParseException e)
        {
            throw new HttpParseException("Fail parse main hdr: " + e.getMessage());
        }

        String line = new String(lineBuf, 0, lineLen);
        // The limit of 3 keeps spaces inside the reason: "HTTP/1.1 404 Not Found" gives
        // "HTTP/1.1", "404", "Not Found"; a line with no reason, such as "HTTP/1.1 200", has only
        // 2 parts and is rejected.
        String [] parts = line.split(" ", 3);
        if (parts.length != 3)
        {
            throw new HttpParseException("Main header not in 3 parts: " + line);
        }

        int statusCode = 0;
        try
        {
            statusCode = Integer.parseInt(parts[1]);
        }
        catch (Exception e)
        {
            throw new HttpParseException("invalid status: " + parts[1]);
        }

        return new HttpResponseHead(parts[0], statusCode, parts[2]);
    }

    /**
     * Reads header lines until an empty one. Names are lower-cased and values trimmed, and a
     * repeated name keeps only its last value at the position of its first occurrence.
     */
    private static LinkedHashMap<String, String> readHeaders(InputStream inStream) throws IOException, HttpParseException
    {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();

        byte [] lineBuf = new byte[2048];
        for(;;)
        {
            int lineLen = 0;
            try
            {
                lineLen = readLine(inStream, lineBuf);
            }
            catch (HttpParseException e)
            {
                throw new HttpParseException("Fail parse props: " + e.getMessage());
            }
            if (lineLen == 0)
            {
                break;
            }

            String line = new String(lineBuf, 0, lineLen);
            int colonPos = line.indexOf(':');
            if (colonPos == -1)
            {
                throw new HttpParseException("Header line without ':' - "+ line);
            }
            // Only a colon as the last character fails here; a value made only of spaces passes
            // and trims to an empty string.
            if (line.length() == (colonPos + 1))
            {
                throw new HttpParseException("Header line without value = " + line);
            }
            String key = line.substring(0, colonPos);
            String val = line.substring((colonPos + 1)).trim();
            headers.put(key.toLowerCase(), val);
        }
        return headers;
    }

    private static void writeRequestLine(String method, String path, String version, OutputStream outStream) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        sb.append(method + " " + path + " " + version + "\r\n");
        outStream.write(sb.toString().getBytes());
    }

    private static void writeHeaders(Map<String, String> headers, OutputStream outStream) throws IOException
    {
        StringBuffer sb = new StringBuffer();
        // Entries are written in map iteration order; for a LinkedHashMap that is insertion order,
        // so content-length follows the keys that were added before it.
        for (String key: headers.keySet())
        {
            sb.append(key + ": " + headers.get(key) + "\r\n");
        }
        sb.append("\r\n");
        outStream.write(sb.toString().getBytes());
    }

    /**
     * Returns the line length without its terminator. LF alone or CRLF ends a line, while CR
     * followed by anything else, or end of stream at any point, throws. Bytes past buf.length
     * throw instead of being truncated, so a 2049-byte line fails.
     */
    private static int readLine(InputStream inStream, byte [] buf) throws IOException, HttpParseException
    {
        int bufIdx = 0;
        boolean lineDone = false;
        while (!lineDone)
        {
            int b = inStream.read();
            if (b == -1)
            {
                throw new HttpParseException("Unexpected EOF");
            }
            if (b == '\r')
            {
                b = inStream.read();
                if (b == -1)
                {
                    throw new HttpParseException("Unexpected EOF after CR");
                }
                if (b != '\n')
                {
                    throw new HttpParseException("Unexpected chr after CR: \\" + b);
                }
                // Turns CRLF into LF so the branch below ends the line.
                b = '\n';
            }
            if (b == '\n')
            {
                lineDone = true;
            }
            else
            {
                if (bufIdx >= buf.length)
                {
                    throw new HttpParseException("Buf overflow: idx=" + bufIdx);
                }
                buf[bufIdx++] = (byte)b;
            }
        }

        return bufIdx;
    }

    private static void copyStream(InputStream inStream, OutputStream outStream) throws IOException
    {
        byte [] buf = new byte[2048];
        for (;;)
        {
            int toCopy = inStream.read(buf);
            if (toCopy == -1)
            {
                break;
            }
            outStream.write(buf, 0, toCopy);
        }
    }

    /**
     * Returns an empty string for any code not listed, e.g. 204.
     */
    public static String reasonPhrase(int statusCode)
    {
        switch (statusCode)
        {
        // 3xx responses
        case 301:
            return "Moved Permanently";
        case 302:
            return "Moved Temporarily";

        // 4xx responses
        case 400:
            return "Bad Request";
        case 401:
            return "Unauthorized";
        case 403:
            return "Forbidden";
        case 404:
            return "Not Found";

        // 5xx responses
        case 500:
            return "Internal Error";
        case 503:
            return "Service Unavailable";

        // 2xx responses
        case 200:
            return "OK";
        case 202:
            return "Accepted";

        default:
            return "";
        }
    }
}
