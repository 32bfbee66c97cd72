package app.icons;

public class UrlUtil
{
    /**
     * Resolves a relative URL against the scheme and host of a full URL; the path of the full URL is dropped.
     * @param fullUrl URL containing "//"
     * @param part relative part to append
     * @return resolved URL, or null if fullUrl contains no "//"
     */
    public static String resolve(String fullUrl, String part)
    {
        String resolved = null;

        int si = fullUrl.indexOf("//");
        if (si != -1)
        {
            // Finds the first slash after the host; without one, the whole URL is the base.
            si = fullUrl.indexOf('/', si + 2);
            String base = fullUrl.substring(0, si == -1 ? fullUrl.length() : si);
            boolean delSlash = base.endsWith("/") || part.startsWith("/");
            resolved = base + (delSlash ? "" : "/") + part;
        }

        return resolved;
    }
}
