/*
 * Static helpers for W3C DOM documents: findNodes walks down a path of tag names one level at a
 * time, and getAttribute reads one attribute's text.
 */
package app.icons;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlUtil {

	/**
	 * The elements at the tag path from the root: {"list", "item"} gives every item element under
	 * a root element named list.
	 */
	public static Node[] findNodes(Document doc, String[] tagPath) {
		List<Node> level = new ArrayList<Node>();
		level.add(doc);
		// Each tag looks only at the direct element children of the previous level, so {"item"}
		// alone matches only a root named item. An empty path returns the document node itself.
		for (String tag : tagPath) {
			List<Node> found = new ArrayList<Node>();
			for (Node parent : level)
				for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
					if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
						found.add(n);
			level = found;
		}
		return level.toArray(new Node[0]);
	}

	/**
	 * The attribute's value; a node without the attribute throws.
	 */
	public static String getAttribute(Node node, String name) {
		return node.getAttributes().getNamedItem(name).getNodeValue();
	}
}
