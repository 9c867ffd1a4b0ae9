/*
 * Shared fixture: each test builds a new controller (the view stays hidden until start is called)
 * and disposes the view afterwards. Files go to a per-test temporary folder. The helpers read
 * private view fields by name through reflection, get their text, type queries into the query
 * field, and find menu items and nested components.
 */
package galrafen.xpathway;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Builds the controller as main does and reaches the view's parts as a user sees them.
 */
public abstract class XPathwayTestBase {

	/** Small valid document: a DOCTYPE, a namespace prefix, a comment and a processing instruction. */
	static final String DOC = "<?xml version=\"1.0\"?>\n"
			+ "<!DOCTYPE lib [<!ELEMENT lib ANY><!ELEMENT book ANY><!ELEMENT title ANY>"
			+ "<!ELEMENT p:note ANY><!ATTLIST lib xmlns:p CDATA #IMPLIED><!ATTLIST book id CDATA #IMPLIED>]>\n"
			+ "<lib xmlns:p=\"urn:p\">\n <!--c-->\n <?pi x?>\n"
			+ " <book id=\"a\"><title>One</title></book>\n"
			+ " <book id=\"b\"><title>Two</title><p:note> </p:note></book>\n</lib>\n";

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	XPathwayController ctrl;

	@Before
	public void buildController() throws Exception {
		ctrl = new XPathwayController();
	}

	@After
	public void disposeView() {
		// Disposing the view stops one test's windows from appearing in Window.getWindows() during
		// the next test, which the Open and About tests search.
		ctrl.view.dispose();
	}

	File write(String name, String xml) throws Exception {
		File f = new File(tmp.getRoot(), name);
		FileOutputStream out = new FileOutputStream(f);
		// Writes UTF-8, which the parser assumes when the XML declaration names no encoding.
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return f;
	}

	File load(String xml) throws Exception {
		// Each load overwrites doc.xml, so Reopen and later loads use the same path.
		File f = write("doc.xml", xml);
		ctrl.loadFile(f.getPath());
		return f;
	}

	@SuppressWarnings("unchecked")
	<T> T part(String name) throws Exception {
		// Looks the field up by name on XPathwayView only, so a renamed field makes this throw
		// NoSuchFieldException; setAccessible lets private fields be read.
		Field f = XPathwayView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(ctrl.view);
	}

	String text(String name) throws Exception {
		Object c = part(name);
		// Anything that is neither a text component nor a JLabel fails with a ClassCastException.
		return c instanceof JTextComponent ? ((JTextComponent) c).getText()
				: ((javax.swing.JLabel) c).getText();
	}

	String log() throws Exception {
		return this.<JTextPane>part("logTextPane").getText();
	}

	/** Types the query into the field's editor and presses Enter there. */
	void enter(String query) throws Exception {
		JComboBox field = part("queryField");
		// The text is placed in the combo box's editor, and posting an action event on the
		// editor's text field fires its listeners just as pressing Enter would.
		field.getEditor().setItem(query);
		((javax.swing.JTextField) field.getEditor().getEditorComponent()).postActionEvent();
	}

	static JMenuItem item(JMenu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			// The null check skips separators, for which getItem returns null.
			if (menu.getItem(i) != null && label.equals(menu.getItem(i).getText()))
				return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + label);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type) {
		// Searches depth-first in component order and returns the first match, or null when
		// nothing matches.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				return (T) k;
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
