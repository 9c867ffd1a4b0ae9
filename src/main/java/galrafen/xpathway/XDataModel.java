/*
 * Parses XML from a local file or a URL into a DOM, optionally strips whitespace-only text,
 * comments and processing instructions, and resolves namespace prefixes for XPath over the result.
 * Each load first runs every option in config, which either sets a DocumentBuilderFactory feature
 * or one of the three remove flags, and then builds a fresh DocumentBuilder so the new factory
 * settings take effect. The parsed document then passes through load(), which stores it, collects
 * its prefix declarations and strips nodes as the flags say. The class serves as its own
 * NamespaceContext, answering from the collected prefixes first and from the document node after
 * that.
 */
package galrafen.xpathway;

import galrafen.xpathway.config.BoolConfigOption;
import galrafen.xpathway.config.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XDataModel implements javax.xml.namespace.NamespaceContext
{

	/**
	 * Receives parser diagnostics, load failures and status messages.
	 */
	private XPathwayController ctrl;

	private Document doc = null;

	/** Prefixes declared anywhere in the document, with their URIs; set up by initNamespaces(). */
	private HashMap<String, String> namespaces = new HashMap<String, String>();

	/**
	 * Set only by the option objects' apply() and read by load(), so they stay false until
	 * config.applyAll() has run once.
	 */
	boolean removeWhitespaceText = false;
    boolean removeComments = false;
    boolean removePI = false;
    
	protected XPath xpath; // expressions evaluated on this doc

	/**
	 * Shared by every load; the features set on it carry over to each builder it makes later.
	 */
	protected DocumentBuilderFactory domFactory;

	protected DocumentBuilder builder;

	private ErrorHandler parserErrorHandler;

	public XDataModel(XPathwayController controller)
			throws ParserConfigurationException
	{
		ctrl = controller;

		javax.xml.xpath.XPathFactory factory = javax.xml.xpath.XPathFactory
				.newInstance();
		xpath = factory.newXPath();

		domFactory = DocumentBuilderFactory.newInstance();
		// Entity features are set once here and never changed by the options, so every builder
		// made later keeps external general and parameter entities turned off.
		domFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		// This first builder has no error handler; loadFile and loadURL replace it before parsing.
		builder = domFactory.newDocumentBuilder();
		// Errors and fatal errors go to ctrl.error, with fatal ones prefixed "FATAL! ", and
		// warnings go to ctrl.console. No method rethrows, so recoverable errors such as validity
		// errors are only reported and parsing goes on.
		parserErrorHandler = new ErrorHandler()
		{
			public void error(SAXParseException exception)
					throws SAXException
			{
				ctrl.error(exception.getMessage());
			}

			public void fatalError(SAXParseException exception)
					throws SAXException
			{
				ctrl.error("FATAL! " + exception.getMessage());
			}

			public void warning(SAXParseException exception)
					throws SAXException
			{
				ctrl.console(exception.getMessage());
			}
		};

	}

	public void loadFile(String localFile) throws SAXException, IOException,
			ParserConfigurationException
	{
		// Options must be applied before the builder is created, because a DocumentBuilder takes
		// the factory settings at creation and a builder made earlier would keep the old ones.
		config.applyAll();
		builder = domFactory.newDocumentBuilder();
		builder.setErrorHandler(parserErrorHandler);

		// Any failure is caught and reported with a "LoadFile: " prefix and does not reach the
		// caller. If parsing throws, doc keeps its previous value and load() is not run.
		try {
			doc = builder.parse(new java.io.File(localFile));
			load(doc);
		}
		catch (Exception e)
		{
			ctrl.error("LoadFile: " + e.getMessage());
		}

	}

	public void loadURL(String url) throws SAXException, IOException,
			ParserConfigurationException
	{
		config.applyAll();
		builder = domFactory.newDocumentBuilder();
		builder.setErrorHandler(parserErrorHandler);
		try
		{
			URL u = new URL(url);
			// The URL is passed as the system id, so relative references resolve against it. The
			// stream is closed by try-with-resources as soon as parsing ends.
			try (InputStream is = u.openStream()) {
				doc = builder.parse(is, url);
			}
			load(doc);
		}
		catch (Exception e)
		{
			ctrl.error("LoadURI: " + e.getMessage());
		}
	}

	/**
	 * recursively remove whitespace nodes
	 * that contain only whitespace
	 * @param n node to remove whitespaces from
	 */
	private void removeWhitespacesRec(Node n)
	{
		// An element whose only child is a text node keeps it even if it is pure whitespace, so
		// <a> </a> stays unchanged, while in <a> <b/> </a> both whitespace nodes are removed.
		if (n.getChildNodes().getLength() == 1 &&
			n.getChildNodes().item(0).getNodeType()==Node.TEXT_NODE)
			return;
		else
		{
			// Nodes are collected first and removed after the loop, because removing them inside
			// the loop would shift the live child list and skip the next sibling.
			Vector<Node> deleteList = new Vector<Node>(n.getChildNodes().getLength());
			for (int i=0;i<n.getChildNodes().getLength();i++)
			{
				// The pattern matches empty and whitespace-only text. Every other child, including
				// non-blank text, is recursed into.
				if (n.getChildNodes().item(i).getNodeType()==Node.TEXT_NODE &&
					n.getChildNodes().item(i).getNodeValue().matches("^\\s*$"))
							deleteList.add(n.getChildNodes().item(i));
				else
					removeWhitespacesRec(n.getChildNodes().item(i));
			}
			for (Iterator<Node> di=deleteList.iterator();di.hasNext();)
				n.removeChild(di.next());
		}
	}
	/**
	 * Removes every descendant of the given type at any depth. A matched node is not descended
	 * into, and removal waits until after the loop for the same reason as in removeWhitespacesRec.
	 */
	private void removeNodeType(Node n, short nodeType) {
		Vector<Node> deleteList = new Vector<Node>();
		for (int i=0;i<n.getChildNodes().getLength();i++) {
			Node m=n.getChildNodes().item(i);
			if (m.getNodeType()==nodeType) {
				deleteList.add(m);
			}
			else removeNodeType(m, nodeType);
		}
		for (Iterator<Node> di=deleteList.iterator();di.hasNext();)
			n.removeChild(di.next());
	}
	/**
	 * Prefixes are collected before any stripping. The flags are those set by the most recent
	 * applyAll, so when a document built elsewhere is passed in before any file or URL load,
	 * nothing is stripped.
	 */
	public void load(Document doc)
	{
		this.doc = doc;
		initNamespaces();
		ctrl.console("File loaded.");
		if (this.removeWhitespaceText)
		{
			removeWhitespacesRec(doc);
		}
		if (this.removeComments)
		{
			removeNodeType(doc, Node.COMMENT_NODE);
		}
		if (this.removePI)
		{
			removeNodeType(doc, Node.PROCESSING_INSTRUCTION_NODE);
		}
	}

	protected void initNamespaces()
	{
		// Elements come in document order, so where a prefix is declared twice the first stands.
		namespaces.clear();
		// The "*" wildcard returns every element of the document in document order.
		NodeList elements = doc.getElementsByTagName("*");
		for (int i = 0; i < elements.getLength(); i++)
		{
			NamedNodeMap attrs = elements.item(i).getAttributes();
			for (int j = 0; j < attrs.getLength(); j++)
			{
				String name = attrs.item(j).getNodeName();
				// Only prefixed declarations are stored, with the first six characters removed, so
				// xmlns:foo="u" maps foo to u. A default xmlns declaration is not stored and is
				// resolved by the document node instead.
				if (name.startsWith("xmlns:"))
					namespaces.putIfAbsent(name.substring(6), attrs.item(j).getNodeValue());
			}
		}
	}

	/**
	 * Returns the model itself, so lookups always use whichever document is current.
	 */
	public NamespaceContext getNamespaceContext()
	{
		return this;
	}

	/**
	 * True once any document has been parsed, loaded or set.
	 */
	public boolean isDocLoaded()
	{
		if (doc != null) return true;
		return false;
	}

	public Document getDoc()
	{
		return doc;
	}

	/**
	 * Unlike load(), this does not rebuild the prefix map or strip nodes, so prefixes from the
	 * previous document still resolve.
	 */
	public void setDoc(Document doc)
	{
		this.doc=doc;
	}
	
	// configuration Section
	Configuration config = new Configuration(new BoolConfigOption[]
	{
			new BoolConfigOption("Namespace Aware", true,
					"Only works on a validating parser")
			{

				// Each option's apply() copies its current val into the factory or a flag, and
				// this one is on by default.
				public void apply()
				{
					domFactory.setNamespaceAware(val);
				}
			},
			new BoolConfigOption("Validating Parser", true,
					"Validate XML content during parsing")
			{

				public void apply()
				{
					domFactory.setValidating(val);
				}
			},
			new BoolConfigOption("Ignore Element Whitespace", true,
					"Ignore ignorable whitespace in element content")
			{

				public void apply()
				{
					domFactory.setIgnoringElementContentWhitespace(val);
				}
			},
			new BoolConfigOption("Remove Interim Whitespace", true,
					"Remove whitespace between elements")
			{

				public void apply()
				{
					// This option, Remove Comments and Remove Processing Instructions only set a
					// flag that load() reads after parsing, instead of a factory feature.
					removeWhitespaceText=val;
				}
			},
			new BoolConfigOption("Coalescing (CDATA to Text)", false,
					"convert CDATA to Text")
			{

				public void apply()
				{
					domFactory.setCoalescing(val);
				}
			},
			new BoolConfigOption("Expand Entity References", true,
					"")
			{

				public void apply()
				{
					domFactory.setExpandEntityReferences(val);
				}
			},
			new BoolConfigOption("XInclude Aware", false,
					"process XInclude")
			{

				public void apply()
				{
					domFactory.setXIncludeAware(val);
				}
			},
			new BoolConfigOption("Remove Comments", false,
				"")
			{

				public void apply()
				{
					removeComments=val;
				}
			},
			new BoolConfigOption("Remove Processing Instructions", false,
					"")
			{

				public void apply()
				{
					removePI=val;
				}
			}
	});

	public Configuration getConfig()
	{
		return config;
	}

	/**
	 * The new configuration takes effect on the next loadFile or loadURL, when its options are
	 * applied.
	 */
	public void setConfig(Configuration config)
	{
		this.config = config;
	}

	/* NamespaceContext methods */
	public String getNamespaceURI(String prefix)
	{
		// A prefix declared anywhere in the document resolves through initNamespaces(); any other,
		// such as the default namespace, goes to the document node. With no document loaded this
		// throws NullPointerException.
		if (namespaces.containsKey(prefix))
			return namespaces.get(prefix);
		return doc.lookupNamespaceURI(prefix);
	}

	public String getPrefix(String namespaceURI)
	{
		// Delegates to the document node, so it throws NullPointerException when no document is
		// loaded.
		return doc.lookupPrefix(namespaceURI);
	}

	public Iterator getPrefixes(String namespaceURI)
	{
		// Do not rely on this
		return null;
	}

}
