/*
 * Downloads an XML now-playing document from the configured URL and copies artist, title and cover
 * URL onto the track. parseProperties turns the nodes that XmlUtil.findNodes returns for the
 * nowplaying-info-list, nowplaying-info, property path into a Properties map keyed by each node's
 * name attribute, and fetchMeta reads three keys from it. It returns null on success, "Cant
 * connect" without a connection and "Failed to parse" for any other error.
 */
package app.icons;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlMetaParser extends AbstractMetaSource {

	private static final String logTag = "XmlMetaParser";
	
	public XmlMetaParser() {
		super(XmlMetaParser.class.toString());
	}
	
	@Override
	protected String fetchMeta(String metaType, String url, SongInfo track) {

		super.readPreferences();
		
		HttpURLConnection connection = super.openConnection(super.getUrl(), false);
		if (connection == null) {
			return "Cant connect";
		}

		InputStream is = null;
		
		try {
			is = connection.getInputStream();
			
			Properties p = parseProperties(is, new String[] {"nowplaying-info-list", "nowplaying-info", "property"}, "name");
			
			// A missing key yields null, which makes decodeEntities throw on length(); the catch
			// then returns "Failed to parse" after imgPath has already been set.
			String artist = p.getProperty("track_artist_name");
			String title  = p.getProperty("cue_title");
			String coverUrl  = p.getProperty("track_cover_url");
			
			track.imgPath = coverUrl;
			track.artist = HtmlUtil.decodeEntities(artist);
			track.title = HtmlUtil.decodeEntities(title);
			
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return "Failed to parse";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
	}
	
	private Properties parseProperties(InputStream is, String[] tags, String nameAttr) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// External entities are turned off so parsing reads only the response itself; a parser
			// without these features is used with its defaults.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// the parser does not support these features
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);

		Node[] nodes = XmlUtil.findNodes(doc, tags);
		Properties p = new Properties();
		// Each node maps its name attribute to the text of its first child, and a later duplicate
		// name overwrites an earlier one. A node with no children, or no name attribute
		// (Properties rejects null keys), throws and ends the whole parse.
		for (Node node : nodes) {
			p.put(
				XmlUtil.getAttribute(node, nameAttr),
				node.getChildNodes().item(0).getTextContent());
		}
		
		return p;
	}
}
