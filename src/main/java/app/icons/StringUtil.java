/*
 * Line-based scanners over a BufferedReader, plus plain string helpers. The reader methods build
 * on readLineContaining and use up input as they go, so calling them one after another walks
 * forward through a single page; between and trimBetween work on a String already in memory.
 */
package app.icons;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Text helpers. The reader methods read on from where the reader is and leave it after what they
 * found; they return null when the text runs out first.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Unlike isEmpty, this also treats whitespace-only text as empty: "  " is blank but not empty.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The text after the first begin and before the next end; it may span lines, which are then
	 * joined with '\n'.
	 */
	public static String readBetween(BufferedReader br, String begin, String end) throws IOException {
		String line = readLineContaining(br, begin);
		if (line == null)
			return null;
		// The buffer starts with the part of the line after begin; e.g. begin "<t>" on the line
		// "x<t>abc</t>" leaves "abc</t>".
		StringBuilder sb = new StringBuilder(line.substring(line.indexOf(begin) + begin.length()));
		int p;
		// end is searched in the whole buffer, starting part included, so an end on the same line
		// as begin stops at once; with end "</t>" the result is "abc".
		while ((p = sb.indexOf(end)) == -1) {
			line = br.readLine();
			// If the text ends before end appears, the result is null, although the lines were
			// still read.
			if (line == null)
				return null;
			sb.append('\n').append(line);
		}
		return sb.substring(0, p);
	}

	/**
	 * The rest of the first line holding begin, after begin.
	 */
	public static String readAfter(BufferedReader br, String begin) throws IOException {
		String line = readLineContaining(br, begin);
		// Only the first occurrence of begin on the line counts.
		return line == null ? null : line.substring(line.indexOf(begin) + begin.length());
	}

	/**
	 * The first line holding key.
	 */
	public static String readLineContaining(BufferedReader br, String key) throws IOException {
		String line;
		// Matching is by substring and case-sensitive; the matching line itself is used up.
		while ((line = br.readLine()) != null)
			if (line.contains(key))
				return line;
		return null;
	}

	/**
	 * Reads up to and including the keyword, so the next read starts just after it. False when the
	 * text ends first.
	 */
	public static boolean skipToKeyword(BufferedReader br, String keyword) throws IOException {
		StringBuilder tail = new StringBuilder();
		int c;
		while ((c = br.read()) != -1) {
			// tail is a sliding window of the last keyword-length characters, so a keyword is
			// found across line breaks too.
			tail.append((char) c);
			if (tail.length() > keyword.length())
				tail.deleteCharAt(0);
			// E.g. keyword "ab" on the input "xab": the window goes "x", "xa", "ab", and true is
			// returned with the reader just past the b.
			if (tail.length() == keyword.length() && tail.toString().equals(keyword))
				return true;
		}
		return false;
	}

	/**
	 * The text after begin up to end, or to the end of s when end does not follow; null when begin
	 * is absent.
	 */
	public static String between(String s, String begin, String end) {
		int p = s.indexOf(begin);
		if (p == -1)
			return null;
		p += begin.length();
		// end is searched only after begin, so between("a=1;b", "=", ";") is "1".
		int q = s.indexOf(end, p);
		// With no end after begin, the rest of s is returned; e.g. between("a=1", "=", ";") is
		// "1".
		return q == -1 ? s.substring(p) : s.substring(p, q);
	}

	/**
	 * Removes each part from open to close, both included: trimBetween("a<b>c", '<', '>') is "ac".
	 * An open with no close keeps the rest.
	 */
	public static String trimBetween(String s, char open, char close) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (;;) {
			int p = s.indexOf(open, i);
			// close is searched for only after open, so a close before the first open is kept as
			// text.
			int q = p == -1 ? -1 : s.indexOf(close, p + 1);
			if (q == -1)
				return sb.append(s, i, s.length()).toString();
			sb.append(s, i, p);
			// Nesting is not tracked: "a<b<c>d>e" loses "<b<c>" and gives "ad>e".
			i = q + 1;
		}
	}
}
