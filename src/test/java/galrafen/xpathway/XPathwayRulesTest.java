/*
 * Checks the rules the jobs rest on: XmlTools root paths, the order and indexes of XMLjTreeModel
 * children, the whitespace and node-kind cleanup applied on load, and the rows of the properties
 * table. The pure-DOM tests parse with a plain JDK parser, while the cleanup and properties tests
 * go through the controller.
 */
package galrafen.xpathway;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The rules the jobs rest on: paths, the tree model's order, the model's cleanup and the
 * properties table.
 */
public class XPathwayRulesTest extends XPathwayTestBase {

	/**
	 * Uses the default factory settings, so the parser is neither namespace aware nor validating.
	 */
	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
	}

	@Test
	public void rootPathIndexesOnlyRepeatedNamesOfOneType() throws Exception {
		// In r the children are a, b and a with x='1', and that second a holds text t and a
		// comment. Only names that repeat among siblings get an index, so both a elements get one
		// and b does not. The document itself yields the empty string.
		Document d = parse("<!DOCTYPE r [<!ELEMENT r ANY>]><r><a/><b/><a x='1'>t<!--c--></a></r>");
		Element r = d.getDocumentElement();
		Node a2 = r.getChildNodes().item(2);
		assertEquals("", XmlTools.getRootPathString(d));
		assertEquals("/r", XmlTools.getRootPathString(r));
		assertEquals("/r/a[1]", XmlTools.getRootPathString(r.getFirstChild()));
		assertEquals("/r/b", XmlTools.getRootPathString(r.getChildNodes().item(1)));
		assertEquals("/r/a[2]", XmlTools.getRootPathString(a2));
		assertEquals("/r/a[2]/@x", XmlTools.getRootPathString(a2.getAttributes().item(0)));
		assertEquals("/r/a[2]/text()", XmlTools.getRootPathString(a2.getFirstChild()));
		assertEquals("/r/a[2]/comment()", XmlTools.getRootPathString(a2.getLastChild()));

		// The processing-instruction() test ignores the target, so the three PIs count as one name
		// and are numbered 1 to 3 even though two targets differ.
		NodeList pis = parse("<r><?a one?><?b two?><?a three?></r>").getDocumentElement().getChildNodes();
		for (int i = 0; i < 3; i++)
			assertEquals("/r/processing-instruction()[" + (i + 1) + "]", XmlTools.getRootPathString(pis.item(i)));
	}

	@Test
	public void treeModelPutsAttributesBeforeChildNodes() throws Exception {
		// Children are the attributes first, then the child nodes: 2 + 2 = 4. getIndexOfChild
		// returns -1 for a node that is not a child of the given parent.
		Element a = parse("<a x='1' y='2'><b/><c/></a>").getDocumentElement();
		XMLjTreeModel m = new XMLjTreeModel(a.getOwnerDocument());
		assertEquals(4, m.getChildCount(a));
		assertEquals("x", ((Node) m.getChild(a, 0)).getNodeName());
		assertEquals("y", ((Node) m.getChild(a, 1)).getNodeName());
		assertEquals("b", ((Node) m.getChild(a, 2)).getNodeName());
		assertEquals("c", ((Node) m.getChild(a, 3)).getNodeName());
		assertEquals(1, m.getIndexOfChild(a, a.getAttributeNode("y")));
		assertEquals(3, m.getIndexOfChild(a, a.getLastChild()));
		assertEquals(-1, m.getIndexOfChild(a.getFirstChild(), a.getLastChild()));
	}

	@Test
	public void cleanupRemovesWhitespaceAndOptionalNodeKinds() throws Exception {
		// a holds b, a comment, a PI and d separated by whitespace-only text. After loading only
		// those four remain, while the lone space inside b is kept.
		String xml = "<a> <b> </b> <!--c--> <?p?> <d>x</d> </a>";
		load(xml);
		Element a = ctrl.model.getDoc().getDocumentElement();
		assertEquals(4, a.getChildNodes().getLength());
		assertEquals(" ", a.getFirstChild().getTextContent());

		// Menu items toggle, so the second click on Remove Comments restores the default before
		// processing instructions are tested.
		item(ctrl.view.parserMenu, "Remove Comments").doClick();
		load(xml);
		a = ctrl.model.getDoc().getDocumentElement();
		assertEquals(3, a.getChildNodes().getLength());
		assertEquals(Node.PROCESSING_INSTRUCTION_NODE, a.getChildNodes().item(1).getNodeType());

		item(ctrl.view.parserMenu, "Remove Comments").doClick();
		item(ctrl.view.parserMenu, "Remove Processing Instructions").doClick();
		load(xml);
		a = ctrl.model.getDoc().getDocumentElement();
		assertEquals(3, a.getChildNodes().getLength());
		assertEquals(Node.COMMENT_NODE, a.getChildNodes().item(1).getNodeType());
	}

	@Test
	public void propertiesShowDocumentRowsDashForNullAndCutValues() throws Exception {
		// Builds 150 'z' characters, and the table shows only the first 100.
		String longText = new String(new char[150]).replace('\0', 'z');
		load("<a>" + longText + "</a>");
		JTable t = part("propertiesTable");
		ctrl.updateProperties(ctrl.model.getDoc());
		assertEquals("Type", t.getValueAt(0, 0));
		// The node-type code appears in parentheses; 9 is the DOM's DOCUMENT_NODE.
		assertEquals("Document (9)", t.getValueAt(0, 1));
		assertEquals("XML Version", t.getValueAt(1, 0));
		ctrl.updateProperties(ctrl.model.getDoc().getDocumentElement());
		assertEquals("Prefix", t.getValueAt(2, 0));
		// A null property, here the unprefixed element's prefix, is shown as "-".
		assertEquals("-", t.getValueAt(2, 1));
		assertEquals("Text Content", t.getValueAt(10, 0));
		assertEquals(longText.substring(0, 100), t.getValueAt(10, 1));
	}
}
