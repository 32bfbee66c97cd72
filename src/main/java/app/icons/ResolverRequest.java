/*
 * Describes a stream to resolve; StationInfo and RedirectRequest both implement it, so a station
 * and a resolver's follow-up request go through the same reader choice.
 */
package app.icons;

import java.util.Properties;

/**
 * What a resolver needs to know about a stream. getType() picks the reader in MetaReaderFactory
 * (null for the default one). Some property values are themselves Properties ("httpHdr",
 * "fldPaths").
 */
public interface ResolverRequest
{
	String getUrl();
	
	Properties getProperties();
	
	String getType();
	
	String getArgument();
}
