/*
 * Static text helpers for scraped web content: buffering a stream into bytes, turning "m:ss" into
 * seconds, removing markup tags and decoding character entities. decodeEntities scans for '&' ...
 * ';' runs and passes each name to decodeEntity, which reads numeric forms itself and looks names
 * up in entityCode; any failure there leaves the '&' as plain text instead of stopping the decode.
 * The scrapers apply stripTags before decodeEntities to fragments cut from pages.
 */
package app.icons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlUtil {

    private static final String logTag = HtmlUtil.class.getSimpleName();

    /**
     * Reads until end of stream through StreamUtils.copy, so the whole content is held in memory
     * at once.
     */
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamUtils.copy(is, baos);

        return baos.toByteArray();
    }

    /**
     * Returns minutes * 60 + seconds, or -1 when there is no ':' and -2 when either side is not an
     * integer. "3:25" gives 205; "1:75" gives 135 since seconds are not range-checked; "1:2:3"
     * gives -2 because "2:3" does not parse.
     */
    public static int parseDuration(String s) {
        int p = s.indexOf(':');

        if (p == -1) {
            return -1;
        }

        int m, sec;

        try {
            m = Integer.parseInt(s.substring(0, p));
            sec = Integer.parseInt(s.substring(p + 1));
        } catch (Exception ex) {
            return -2;
        }

        return sec + (m * 60);
    }

    /**
     * Strip all tags, leaving the text between them.
     */
    public static String stripTags(String html) {
        StringBuffer b = new StringBuffer();

        // On '<' the index jumps to the next '>' and the loop's i++ steps past it, so a whole tag
        // is dropped: "<b>Hi</b> x" becomes "Hi x". A '>' with no '<' before it is kept as text.
        for (int i = 0; i < html.length(); i++) {
            char ch = html.charAt(i);

            if (ch == '<') {
                i = html.indexOf('>', i);
                // An unclosed '<' drops everything after it, e.g. "Hi <b" becomes "Hi ".
                if (i == -1) {
                    i = html.length();
                    continue;
                }
            } else {
                b.append(ch);
            }
        }

        return b.toString();
    }

    /**
     * Decode HTML entities.
     */
    public static String decodeEntities(String s) {
        // StringBuffer is used only as a local builder; each call returns a new string.
        StringBuffer b = new StringBuffer();
        // n is the length minus 3, so an '&' is only treated as an entity start when at least
        // three characters follow it. "a&lt" keeps its '&' as text.
        int n = s.length() - 4 + 1;

        char ch;

        boolean containEntity = false;
        for (int i = 0; i < s.length(); ) {
            ch = s.charAt(i);

            if ((ch == '&') && (i < n)) {
                // Everything up to the next ';' is tried as the entity name; when that fails, the
                // '&' is kept as text and the scan goes on after it.
                int p = s.indexOf(";", i);
                if (p >= 0) {
                    String ret;
                    // The name is the text between '&' and ';', so "&amp;lt;" yields "&lt;" and
                    // stops there, because the scan resumes at p + 1 and never re-reads its own
                    // output.
                    String sV = s.substring(i + 1, p);

                    // An empty name from "&;" makes decodeEntity fail on charAt(0); that exception
                    // is caught here like any other and the '&' stays as text.
                    try {
                        ret = decodeEntity(sV);
                        i = p + 1;
                    } catch (Exception ex) {
                        ret = "&";
                        // Only the '&' is consumed on failure, so in "a & b; c" the text " b; c"
                        // is copied through unchanged.
                        i++;
                        containEntity = true;
                    }

                    b.append(ret);
                } else {
                    b.append('&');
                    i++;

                    containEntity = true;
                }
            } else {
                b.append(ch);
                i++;
            }
        }

        String out = b.toString();

        // containEntity is set only on the fallback paths, so the input and output are logged only
        // when some '&' was kept as text, not when entities decoded cleanly.
        if (containEntity) {
            TraceLog.debug(logTag, "decodeHtmlEntitiesV  in ='" + s + "'");
            TraceLog.debug(logTag, "decodeHtmlEntitiesV  out='" + out + "'");
        }
        return out;
    }

    /**
     * Turns one entity name (without '&' and ';') into its text, throwing on anything it cannot
     * read so decodeEntities keeps the original '&'.
     */
    private static String decodeEntity(String sV) throws Exception {
        TraceLog.debug("sV=" + sV);
        int code;
        // "#x41" and "#X41" are read as hex and "#65" as decimal. A bad number or one that is no
        // code point throws, so the caller keeps the text.
        if (sV.charAt(0) == '#') {
            // A bare "#" makes charAt(1) throw StringIndexOutOfBoundsException, and "#x" alone
            // fails to parse the empty hex part; both reach the caller as exceptions.
            if (Character.toLowerCase(sV.charAt(1)) == 'x') {
                try {
                    code = Integer.parseInt(sV.substring(2), 16);
                } catch (Exception ex) {
                    throw new Exception("Invalid hex val: " + sV);
                }
            } else {
                try {
                    code = Integer.parseInt(sV.substring(1));
                } catch (Exception ex) {
                    throw new Exception("Invalid dec val: " + sV);
                }
            }
        } else {
            // Named entities are matched by entityCode, where 0 means unknown, so a name can never
            // map to code 0 even though "#0" decodes.
            code = entityCode(sV);
            if (code == 0) {
                throw new Exception("Invalid entity name: " + sV);
            }
        }

        // Code points above 0xFFFF come back as a two-char surrogate pair, so the result may be
        // longer than one char.
        return new String(Character.toChars(code));
    }

    /**
     * Map an entity name to its character code, or 0 if it is unknown.
     */
    private static int entityCode(String sName) {
        // Matching is exact and case-sensitive, so "Agrave" and "agrave" give different codes and
        // "AMP" is unknown. The names cover the five markup entities plus a consecutive run from
        // 160 to 255; anything else returns 0.
        switch (sName) {
            case "quot":
                return 34;
            case "amp":
                return 38;
            case "apos":
                return 39;
            case "lt":
                return 60;
            case "gt":
                return 62;
            case "nbsp":
                return 160;
            case "iexcl":
                return 161;
            case "cent":
                return 162;
            case "pound":
                return 163;
            case "curren":
                return 164;
            case "yen":
                return 165;
            case "brvbar":
                return 166;
            case "sect":
                return 167;
            case "uml":
                return 168;
            case "copy":
                return 169;
            case "ordf":
                return 170;
            case "laquo":
                return 171;
            case "not":
                return 172;
            case "shy":
                return 173;
            case "reg":
                return 174;
            case "macr":
                return 175;
            case "deg":
                return 176;
            case "plusmn":
                return 177;
            case "sup2":
                return 178;
            case "sup3":
                return 179;
            case "acute":
                return 180;
            case "micro":
                return 181;
            case "para":
                return 182;
            case "middot":
                return 183;
            case "cedil":
                return 184;
            case "sup1":
                return 185;
            case "ordm":
                return 186;
            case "raquo":
                return 187;
            case "frac14":
                return 188;
            case "frac12":
                return 189;
            case "frac34":
                return 190;
            case "iquest":
                return 191;
            case "Agrave":
                return 192;
            case "Aacute":
                return 193;
            case "Acirc":
                return 194;
            case "Atilde":
                return 195;
            case "Auml":
                return 196;
            case "Aring":
                return 197;
            case "AElig":
                return 198;
            case "Ccedil":
                return 199;
            case "Egrave":
                return 200;
            case "Eacute":
                return 201;
            case "Ecirc":
                return 202;
            case "Euml":
                return 203;
            case "Igrave":
                return 204;
            case "Iacute":
                return 205;
            case "Icirc":
                return 206;
            case "Iuml":
                return 207;
            case "ETH":
                return 208;
            case "Ntilde":
                return 209;
            case "Ograve":
                return 210;
            case "Oacute":
                return 211;
            case "Ocirc":
                return 212;
            case "Otilde":
                return 213;
            case "Ouml":
                return 214;
            case "times":
                return 215;
            case "Oslash":
                return 216;
            case "Ugrave":
                return 217;
            case "Uacute":
                return 218;
            case "Ucirc":
                return 219;
            case "Uuml":
                return 220;
            case "Yacute":
                return 221;
            case "THORN":
                return 222;
            case "szlig":
                return 223;
            case "agrave":
                return 224;
            case "aacute":
                return 225;
            case "acirc":
                return 226;
            case "atilde":
                return 227;
            case "auml":
                return 228;
            case "aring":
                return 229;
            case "aelig":
                return 230;
            case "ccedil":
                return 231;
            case "egrave":
                return 232;
            case "eacute":
                return 233;
            case "ecirc":
                return 234;
            case "euml":
                return 235;
            case "igrave":
                return 236;
            case "iacute":
                return 237;
            case "icirc":
                return 238;
            case "iuml":
                return 239;
            case "eth":
                return 240;
            case "ntilde":
                return 241;
            case "ograve":
                return 242;
            case "oacute":
                return 243;
            case "ocirc":
                return 244;
            case "otilde":
                return 245;
            case "ouml":
                return 246;
            case "divide":
                return 247;
            case "oslash":
                return 248;
            case "ugrave":
                return 249;
            case "uacute":
                return 250;
            case "ucirc":
                return 251;
            case "uuml":
                return 252;
            case "yacute":
                return 253;
            case "thorn":
                return 254;
            case "yuml":
                return 255;
            default:
                return 0;
        }
    }
}
