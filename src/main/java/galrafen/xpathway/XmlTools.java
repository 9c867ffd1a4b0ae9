package galrafen.xpathway;

import java.util.Vector;

import net.sf.saxon.om.NamespaceIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlTools {
	
	/**
	 * Displays text for different node types.
	 * @param abbr whether to return the short form
	 * @return nice String */
	public static String getNodeTypeName (short nodeType, boolean abbr) {

		switch (nodeType) {
		case Node.ATTRIBUTE_NODE  : return (abbr) ? "Attr" : "Attribute" ;
		case Node.CDATA_SECTION_NODE  : return "CData" ;
		case Node.COMMENT_NODE  : return "Comment" ;
		case Node.DOCUMENT_NODE  : return (abbr) ? "Doc" : "Document" ;
		case Node.DOCUMENT_FRAGMENT_NODE  : return (abbr) ? "DocFrag" : "Document Fragment" ;
		case Node.DOCUMENT_TYPE_NODE  : return (abbr) ?  "DocType" : "Document Type" ;
		case Node.ELEMENT_NODE  : return "Element" ;
		case Node.ENTITY_NODE  : return "Entity" ;
		case Node.ENTITY_REFERENCE_NODE  : return (abbr) ?  "EntityRef" : "Entity Reference" ;
		case Node.NOTATION_NODE  : return "Notation" ;
		case Node.PROCESSING_INSTRUCTION_NODE : return (abbr) ?  "ProcIn" : "Processing Instruction" ;
		case Node.TEXT_NODE: return "Text" ;
		}

		// Unknown types fall back to the number itself, for example "Type 13".
		return "Type " + nodeType ;
	}

	/**
	 * Returns the nodes from the root down to o, or null for a non-Node. An attribute id on <a>
	 * gives [Document, a, id].
	 */
	public static Object[] getRootPath (Object o) {
		if (o==null || !(o instanceof Node))
			return null;
		
		Node n = ((Node)o);
		Vector v = new Vector<Node>();
		do {
			v.add(n);
			n = getParent(n);
		} 
		while (n != null);
		
		Object[] ret = new Object[v.size()];
		
		int c=0;
		for (int i=v.size()-1; i>=0; i--) {
			ret[c++] = v.get(i);
		}
		
		return ret;
	}

	/**
	 * The document itself gives "". The second <b> under <a> gives "/a/b[2]".
	 */
	public static String getRootPathString(Node n) {
		if (n==null || n instanceof Document)
			return "";
		String ret = getRootPathString(getParent(n));
		
		String name = n.getNodeName();
		if (n.getNodeType() == Node.ATTRIBUTE_NODE)
			name = "@" + name;
		if (n.getNodeType() == Node.TEXT_NODE)
			name = "text()";
		if (n.getNodeType() == Node.COMMENT_NODE)
			name = "comment()";
		if (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
			name = "processing-instruction()";
		if (n instanceof NamespaceIterator.NamespaceNodeImpl)
			name = "#namespace";
		
		// detect sibling number
		int sibcount=0;

		// count previous siblings with the same name
		for (Node sib=n.getPreviousSibling(); sib!=null; sib=sib.getPreviousSibling()) {
			if (isSameNamed(n, sib))
				sibcount++;
		}
		
		// index is only there, if count>0
		if (sibcount > 0) {
			// Indexes are 1-based: two earlier same-name siblings give [3].
			name += "["+ (sibcount + 1) + "]";
		} else {
			// check if we need indexing
			for (Node sibn=n.getNextSibling(); sibn!=null; sibn=sibn.getNextSibling()) {
				if (isSameNamed(n, sibn)){
					name += "["+(sibcount+1)+"]"; // add index [1] when a later sibling has the same name
					break;
				}
			}
		}
				
		ret += "/" + name;
		return ret;
	}

	/**
	 * A document node has no text content of its own; its text is that of its root element.
	 */
	public static String getTextContent(Node n) {
		return (n instanceof Document ? ((Document) n).getDocumentElement() : n).getTextContent();
	}

	/**
	 * Siblings are compared by node type and name, so all text nodes ("#text") count as the same
	 * name, and a document type never counts for the root element. Processing instructions all
	 * count together whatever their targets, as processing-instruction() matches each of them.
	 */
	private static boolean isSameNamed(Node n, Node sib) {
		return n.getNodeType() == sib.getNodeType() && (n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
				|| n.getNodeName().equals(sib.getNodeName()));
	}

	/**
	 * DOM attributes have no parent node, so the owner element is used instead. This keeps paths
	 * through attributes complete.
	 */
	public static Node getParent (Node n) {
		return (n.getParentNode() == null && n instanceof Attr) ? 
			((Attr) n).getOwnerElement()
			: n.getParentNode();
	}
		
}
