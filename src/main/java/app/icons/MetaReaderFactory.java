/*
 * Chooses a MetaReader implementation from the type string of a ResolverRequest. Each known tag
 * maps to exactly one reader class; some readers are built from the whole request and others from
 * its argument alone. A null type and any unrecognized type both get a DefaultReader, so the
 * method never returns null and callers can always use the result.
 */
package app.icons;

public class MetaReaderFactory {

	public static MetaReader<Metadata> createReader(ResolverRequest rq) {
		
		String type = rq.getType();
		String arg = rq.getArgument();
		
		// Checked first so equals() below is never called on a null type.
		if (type == null) {
			return new DefaultReader(rq);
		} else if (type.equals("asx")) {
			return new AsxReader(rq);
		} else if (type.equals("m3u8")) {
			return new PlaylistResolver(rq);
		} else if (type.equals("pls")) {
			return new PlsResolver(arg);
		} else if (type.equals("psr1")) {
			return new RedirectResolver(rq);
		} else if (type.equals("psr2")) {
			return new BetweenTagsResolver(rq);
		} else if (type.equals("json")) {
			return new PageScrapeResolver(rq);
		} else if (type.equals("stw")) {
			return new StreamTheWorldResolver(arg);
			
		} else if (type.equals("my_raku")) {
			return new RakuResolver(arg);
		} else if (type.equals("my_rtm")) {
			return new RtmStreamResolver(arg);
		} else if (type.equals("my_rtm1602")) {
			return new RtmPlayerResolver(arg);
		} else if (type.equals("my_rtmtv1602")) {
			return new RtmFileResolver(arg);
			
		} else if (type.equals("tw_hn")) {
			return new KeyedResolver(arg);
		} else if (type.equals("tw_kiss")) {
			return new TwKissReader(arg);
			
		} else if (type.equals("yt")) {
			return new YoutubeReader(rq);
		} else if (type.equals("yto")) {
			return new YtoReader(arg);
			
		} else if (type.equals("dm")) {
			return new DailymotionResolver(arg);
			
		} else if (type.equals("kr_kbs")) {
			return new KbsResolver(arg);
			
		} else {
			return new DefaultReader(rq);
		}
	}
}
