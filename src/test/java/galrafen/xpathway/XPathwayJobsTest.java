/*
 * Runs each user-facing job end to end against a fresh controller supplied by the base class:
 * starting the window, opening, the example files, reopening, querying, errors, history, query and
 * parser options, the document tree, result selection, the log and the About box. Menus are found
 * by their visible text and view fields by reflection, and the assertions read labels, models and
 * the loaded DOM. The Open job blocks on a modal chooser, so that test clicks on a second thread
 * while the test thread polls the open windows.
 */
package galrafen.xpathway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * One test a job, driving the view's own components as a user does.
 */
public class XPathwayJobsTest extends XPathwayTestBase {

	/**
	 * Matches top-level menus by exact text and fails the test with an AssertionError instead of
	 * returning null when none matches.
	 */
	JMenu menu(String name) {
		JMenuBar bar = ctrl.view.getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (name.equals(bar.getMenu(i).getText()))
				return bar.getMenu(i);
		}
		throw new AssertionError("no menu " + name);
	}

	/**
	 * Evaluates with the JDK's XPath engine against the loaded document, using the model as the
	 * NamespaceContext, so a prefix such as p resolves as it does in the application. It returns
	 * the first matching node, or null when nothing matches.
	 */
	Node node(String xpath) throws Exception {
		javax.xml.xpath.XPath x = javax.xml.xpath.XPathFactory.newInstance().newXPath();
		x.setNamespaceContext(ctrl.model);
		return (Node) x.evaluate(xpath, ctrl.model.getDoc(), javax.xml.xpath.XPathConstants.NODE);
	}

	@Test
	public void startShowsWindowWithMenusTabsAndLog() throws Exception {
		ctrl.start();
		assertTrue(ctrl.view.isVisible());
		assertEquals("XPathway 1.01", ctrl.view.getTitle());
		for (String label : new String[] { "Open...", "Examples...", "Reopen", "Exit" })
			item(menu("File"), label);
		JMenu parser = menu("Parser");
		assertFalse(parser.getItem(0).isEnabled());
		// The Parser menu holds two leading entries plus nine options. The first entry is
		// disabled, the first option sits at index 2 and the last option at index 10.
		assertEquals(2 + 9, parser.getItemCount());
		assertEquals("Namespace Aware", parser.getItem(2).getText());
		assertEquals("Remove Processing Instructions", parser.getItem(10).getText());
		JMenu query = menu("Query");
		assertEquals(2 + 3, query.getItemCount());
		assertTrue(query.getItem(2) instanceof JCheckBoxMenuItem);
		assertEquals("Results: Always show textual representation", query.getItem(4).getText());
		JMenu help = menu("Help");
		assertEquals("About", help.getItem(0).getText());
		// Counts the Help entries after About whose tooltip is an http link. The null check skips
		// separators, for which getItem returns null.
		int links = 0;
		for (int i = 1; i < help.getItemCount(); i++)
			if (help.getItem(i) != null && help.getItem(i).getToolTipText().startsWith("http://"))
				links++;
		assertEquals(5, links);
		JTabbedPane tabs = part("workTab");
		assertEquals("Source", tabs.getTitleAt(0));
		assertEquals("XPath", tabs.getTitleAt(1));
		assertEquals("Log", text("logCaption"));
	}

	@Test
	public void openLoadsFileIntoSourceAndTree() throws Exception {
		final File f = write("open.xml", DOC);
		// Clicking Open... shows a modal file chooser, and doClick does not return until that
		// chooser closes. Running the click here leaves the test thread free to find and drive the
		// dialog.
		Thread user = new Thread(new Runnable() {
			public void run() {
				item(menu("File"), "Open...").doClick();
			}
		});
		user.start();
		JFileChooser chooser = null;
		// Polls every 50 ms, up to 400 times (about 20 s), for a showing dialog that contains a
		// JFileChooser.
		for (int i = 0; i < 400 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					chooser = find((JDialog) w, JFileChooser.class);
		}
		assertEquals("XML-Files (.xml|.rdf)", chooser.getFileFilter().getDescription());
		final JFileChooser fc = chooser;
		// The chooser is changed on the event thread. approveSelection closes it, which lets the
		// blocked doClick on the user thread return.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		});
		// The join is bounded by the same 20 s as the poll, so a hung dialog cannot stall the test
		// forever.
		user.join(20000);
		assertEquals(DOC, text("xmlSourceText"));
		Document doc = ctrl.model.getDoc();
		assertEquals("lib", doc.getDocumentElement().getNodeName());
		assertSame(doc, this.<JTree>part("docTree").getModel().getRoot());
		assertTrue(log().endsWith("File loaded."));
		assertFalse(log().contains("ERROR"));

		// Loading malformed XML logs an error but keeps the earlier document: assertSame proves
		// the model still holds the same Document object.
		ctrl.loadFile(write("bad.xml", "<lib><open></lib>").getPath());
		assertTrue(log().contains("ERROR: "));
		assertSame(doc, ctrl.model.getDoc());
	}

	@Test
	public void examplesMenuLoadsEachExample() throws Exception {
		JMenu examples = (JMenu) item(menu("File"), "Examples...");
		assertEquals(2, examples.getItemCount());
		for (int i = 0; i < examples.getItemCount(); i++) {
			examples.getItem(i).doClick();
			assertTrue(log().endsWith("File loaded."));
			// Each example's base URI ends with its menu text, so every example item is labelled
			// with its file name.
			assertTrue(ctrl.model.getDoc().getBaseURI().endsWith(examples.getItem(i).getText()));
		}
		assertFalse(log().contains("ERROR"));
	}

	@Test
	public void reopenShowsEditOnDisk() throws Exception {
		File f = load(DOC);
		Document first = ctrl.model.getDoc();
		// Overwrites the same file in the temporary folder, so Reopen reads the edited content
		// from the path loaded last.
		write(f.getName(), DOC.replace("<title>Two</title>", "<title>Three</title>"));
		item(menu("File"), "Reopen").doClick();
		assertNotSame(first, ctrl.model.getDoc());
		assertEquals("Three", node("//book[2]/title").getTextContent());
		assertTrue(text("xmlSourceText").contains("Three"));
	}

	@Test
	public void queryFillsListCountSummaryAndHighlights() throws Exception {
		load(DOC);
		enter("//title");
		JList list = part("resultList");
		assertEquals(2, list.getModel().getSize());
		// Two title elements give the count "2 Elements", and without the textual option each node
		// is shown by its kind.
		assertEquals("2 Elements", text("resultCountLabel"));
		assertEquals("( Element, Element )", text("resultText"));
		Node second = node("//book[2]/title");
		assertSame(second, list.getModel().getElementAt(1));
		assertTrue(ctrl.view.highlightedNodes.containsKey(second));
		JTree tree = part("docTree");
		assertTrue(tree.isVisible(new TreePath(XmlTools.getRootPath(second))));
		// The fourth child (index 3) of the rendered result cell is the label that holds the
		// node's root path, here "/lib/book[2]/title".
		JLabel path = (JLabel) ((java.awt.Container) list.getCellRenderer()
				.getListCellRendererComponent(list, second, 1, false, false)).getComponent(3);
		assertEquals("/lib/book[2]/title", path.getText());

		JComboBox field = part("queryField");
		// A mixed sequence counts every item: one element, the number 2 from count(//title) and
		// the quoted string "x" make "3 Elements". Clicking the query button works like pressing
		// Enter.
		field.getEditor().setItem("(//p:note, count(//title), 'x')");
		this.<JButton>part("queryBtn").doClick();
		assertEquals("3 Elements", text("resultCountLabel"));
		assertEquals("( Element, 2, \"x\" )", text("resultText"));
		// A single atomic value still counts as "1 Element".
		enter("count(//title)");
		assertEquals("1 Element", text("resultCountLabel"));

		// One prefix is declared on the root and another only on an inner element. Both resolve in
		// queries, so prefix lookup also finds declarations below the root.
		load("<root xmlns:top='urn:top'><top:a/><inner xmlns:deep='urn:deep'><deep:b/><deep:b/></inner></root>");
		enter("//deep:b");
		assertEquals("2 Elements", text("resultCountLabel"));
		enter("//top:a");
		assertEquals("1 Element", text("resultCountLabel"));
	}

	@Test
	public void errorsAndEmptyResults() throws Exception {
		// With no document loaded, evaluate returns false. With a document loaded, an empty query
		// returns false too.
		assertFalse(ctrl.evaluate("//title", null));
		load(DOC);
		assertFalse(ctrl.evaluate("", null));
		// On a syntax error the count label reads "Error", the result text repeats the query and
		// the log gets an "ERROR: Query: " line.
		enter("//[");
		assertEquals("Error", text("resultCountLabel"));
		assertTrue(text("resultText").contains("//["));
		assertTrue(log().contains("ERROR: Query: "));
		enter("//missing");
		// A query with no matches puts a message naming the query in the error label and shows a
		// count of 0.
		assertEquals("Emtpy Result Sequence for //missing", text("resultErrorLabel"));
		assertEquals("0 Elements", text("resultCountLabel"));
	}

	@Test
	public void historyKeepsTenDistinctNewestFirst() throws Exception {
		load(DOC);
		// Entering 1 to 12 keeps only the newest ten, 12 down to 3, with 1 and 2 dropped. Entering
		// 5 again moves it to the top instead of adding a copy, giving 5, 12, 11, 10, 9, 8, 7, 6,
		// 4, 3, so index 9 is "3".
		for (int i = 1; i <= 12; i++)
			enter("" + i);
		enter("5");
		ListModel history = this.<JComboBox>part("queryField").getModel();
		assertEquals(10, history.getSize());
		assertEquals("5", history.getElementAt(0));
		assertEquals("12", history.getElementAt(1));
		assertEquals("3", history.getElementAt(9));
	}

	@Test
	public void queryOptionsApplyToNextQuery() throws Exception {
		load(DOC);
		JTree tree = part("docTree");
		TreePath title = new TreePath(XmlTools.getRootPath(node("//book[1]/title")));
		// By default, adding a string to a number fails. After the compatibility-mode toggle the
		// string is converted, so '1' + 1 yields 2.0.
		enter("'1' + 1");
		assertEquals("Error", text("resultCountLabel"));
		item(menu("Query"), "XPath 1.0 compatibility mode").doClick();
		enter("'1' + 1");
		assertEquals("( 2.0 )", text("resultText"));

		// With Autoexpand switched off, the matched title stays hidden in the tree. A second click
		// switches it back on, and the same query expands the path to it.
		item(menu("Query"), "Autoexpand Results").doClick();
		enter("//title");
		assertFalse(tree.isVisible(title));
		item(menu("Query"), "Autoexpand Results").doClick();
		enter("//title");
		assertTrue(tree.isVisible(title));

		assertEquals("( Element, Element )", text("resultText"));
		item(menu("Query"), "Results: Always show textual representation").doClick();
		enter("//title");
		// In textual mode each node is shown by its string value. For "/" that is "One", "Two" and
		// the single space inside p:note; the comment, the PI and the whitespace between elements
		// add nothing.
		assertEquals("( \"One\", \"Two\" )", text("resultText"));
		enter("/");
		assertEquals("( \"OneTwo \" )", text("resultText"));
	}

	@Test
	public void parserOptionsApplyToNextLoad() throws Exception {
		// The first load shows the defaults: an error is logged, yet the document loads, the CDATA
		// section is kept and the element carries its namespace. Each of the three menu clicks
		// flips one of these options before the reload.
		String plain = "<a xmlns:p='urn:p'><p:b><![CDATA[x]]>y</p:b></a>";
		load(plain);
		assertTrue(log().contains("ERROR"));
		assertEquals(Node.CDATA_SECTION_NODE, node("//*[local-name()='b']/node()[1]").getNodeType());
		assertEquals("urn:p", node("//*[local-name()='b']").getNamespaceURI());
		item(menu("Parser"), "Validating Parser").doClick();
		item(menu("Parser"), "Coalescing (CDATA to Text)").doClick();
		item(menu("Parser"), "Namespace Aware").doClick();
		// The log is cleared so that the later check for errors only sees the output of the
		// reload.
		this.<JButton>part("logClrBtn").doClick();
		item(menu("File"), "Reopen").doClick();
		assertFalse(log().contains("ERROR"));
		Node b = node("//*[local-name()='b']");
		assertEquals(1, b.getChildNodes().getLength());
		assertEquals(Node.TEXT_NODE, b.getFirstChild().getNodeType());
		// With namespace awareness off, the p:b element has no namespace URI.
		assertEquals(null, b.getNamespaceURI());
	}

	@Test
	public void documentTreeRowsPropertiesRootAndExpansion() throws Exception {
		load(DOC);
		JTree tree = part("docTree");
		Node book = node("//book[2]");
		TreePath bookPath = new TreePath(XmlTools.getRootPath(book));
		// A collapsed element row lists its name and its attributes ("id=b "), while an expanded
		// row shows only the name. A prefixed element also shows its namespace, and an attribute
		// row shows its name, its kind and its value.
		assertEquals("[book, id=b ]", rowText(tree, book, false));
		assertEquals("[book]", rowText(tree, book, true));
		assertEquals("[p:note, ns:urn:p]", rowText(tree, node("//p:note"), true));
		assertEquals("[id, Attr, b]", rowText(tree, node("//book[2]/@id"), true));

		tree.setSelectionPath(bookPath);
		JTable props = part("propertiesTable");
		assertEquals("Path", props.getValueAt(0, 0));
		assertEquals("/lib/book[2]", props.getValueAt(0, 1));
		// The set-root button makes the selected node the evaluation root, so the relative query
		// "title" then matches only the title inside book[2].
		this.<JButton>part("setRootButton").doClick();
		assertSame(book, ctrl.view.getEvalRoot());
		enter("title");
		assertEquals("1 Element", text("resultCountLabel"));
		assertSame(node("//book[2]/title"), this.<JList>part("resultList").getModel().getElementAt(0));

		// Collapse hides book[2]; expanding the results opens it again because its title was the
		// last result; expanding all reaches book[1]'s title as well.
		this.<JButton>part("collapseBtn").doClick();
		assertFalse(tree.isExpanded(bookPath));
		this.<JButton>part("expandResultsBtn").doClick();
		assertTrue(tree.isExpanded(bookPath));
		this.<JButton>part("collapseBtn").doClick();
		this.<JButton>part("expandAllBtn").doClick();
		assertTrue(tree.isExpanded(new TreePath(XmlTools.getRootPath(node("//book[1]/title")))));
	}

	/**
	 * Renders the node as a row with the given expanded flag and collects the text of the
	 * renderer's text fields, in component order, as a list string.
	 */
	String rowText(JTree tree, Node n, boolean expanded) {
		java.awt.Container p = (java.awt.Container) tree.getCellRenderer()
				.getTreeCellRendererComponent(tree, n, false, expanded, false, 0, false);
		java.util.List<String> s = new java.util.ArrayList<String>();
		for (java.awt.Component c : p.getComponents())
			if (c instanceof javax.swing.JTextField)
				s.add(((javax.swing.JTextField) c).getText());
		return s.toString();
	}

	@Test
	public void selectingResultSelectsTreeNode() throws Exception {
		load(DOC);
		// Collapsing first means the later visibility check proves that selecting a result itself
		// expands the path to the node.
		this.<JButton>part("collapseBtn").doClick();
		ctrl.evaluate("//title", null);
		JList list = part("resultList");
		// Selecting the second list entry selects the matching title in the tree and makes its row
		// visible.
		list.setSelectedIndex(1);
		JTree tree = part("docTree");
		assertSame(node("//book[2]/title"), tree.getSelectionPath().getLastPathComponent());
		assertTrue(tree.isVisible(tree.getSelectionPath()));
	}

	@Test
	public void logShowsMessagesAndErrorsAndClears() throws Exception {
		ctrl.console("hello");
		ctrl.error("broken");
		// Log entries are separated by newlines, and errors carry an "ERROR: " prefix.
		assertTrue(log().endsWith("\nhello\nERROR: broken"));
		this.<JButton>part("logClrBtn").doClick();
		assertEquals("", log());
	}

	@Test
	public void aboutShowsNameAndVersionAndCloses() throws Exception {
		item(menu("Help"), "About").doClick();
		AboutDialog about = null;
		// Searches every window for a showing AboutDialog, since the menu click opens it without
		// handing back a reference.
		for (Window w : Window.getWindows())
			if (w instanceof AboutDialog && w.isShowing())
				about = (AboutDialog) w;
		assertEquals("XPathway 1.01", find(about, JLabel.class).getText());
		find(about, JButton.class).doClick();
		assertFalse(about.isShowing());
	}
}
