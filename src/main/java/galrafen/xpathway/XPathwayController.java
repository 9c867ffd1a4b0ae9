/*
 * Coordinates a Swing XPath tool. It builds the data model and the view, attaches both option sets
 * to their menus, and lists the bundled example files. A load first puts the raw text into the
 * view's source pane, then has the model parse it, then resets the view's tree, result and
 * evaluation root to the new document. Each query first copies the boolean options into fields,
 * then runs against a chosen node or the whole document using the model's namespace context.
 * Selecting a tree node fills a property table.
 */
package galrafen.xpathway;

import galrafen.xpathway.config.BoolConfigOption;
import galrafen.xpathway.config.ConfigOption;
import galrafen.xpathway.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathEvaluator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XPathwayController {
	static final String VERSION = "1.01";

	XDataModel model;
	XPathwayView view;

	boolean autoexpandtree = true;
	boolean xpath10compat = false;
	boolean alwaysshowcontent = false;

	/**
	 * Each option's apply copies its val into the matching field. The defaults here (true, false,
	 * false) match the field initializers, so the fields are right before the first applyAll.
	 */
	Configuration config = new Configuration(new ConfigOption[]{
            new BoolConfigOption("Autoexpand Results", true, "Expand document "
                                    + "tree, to show all results after each query") {
		public void apply () {
			autoexpandtree = val;
		}
	},
	new BoolConfigOption("XPath 1.0 compatibility mode", false, "Saxon XPath 1.0 compatibility mode") {
		public void apply () {
			xpath10compat = val;
		}},
	new BoolConfigOption ("Results: Always show textual representation", false, "If disabled, only atomic values and node values are shown.") {
		public void apply () {
			alwaysshowcontent = val;
		}
	}
	} );

	public XPathwayController() throws ParserConfigurationException { 
		model = new XDataModel(this);
		view = new XPathwayView (this);
		view.setTitle ( view.getTitle() + " " + VERSION );
		model.config.addToMenu( view.parserMenu );
		// Runs after the view exists because it adds entries to the view's example menu.
		initExampleFiles ();
		config.addToMenu( view.queryMenu );
	}

	private void initExampleFiles () {
		// find examples, add to example menu
		try {
			// If the examples folder is missing, getResource yields null and getFile throws a
			// NullPointerException. That exception is caught below and printed.
			String respath = this.getClass().getClassLoader()
							.getResource( "examples/" ).getFile();
			if (respath != null) {
				// for JAR
				if (respath.contains( ".jar!" )) {
					// Example: "file:/opt/app.jar!/examples/" has ".jar!" at the dot. Adding 4
					// keeps ".jar", giving "file:/opt/app.jar", and removing "file:" leaves
					// "/opt/app.jar".
					respath = respath.substring( 0, 4+respath.indexOf( ".jar!" ) );
					respath = respath.replace( "file:", "" );

					System.out.println ( "JAR NAME: " + respath );

					JarFile jdir = new JarFile( URI.create( respath ).getPath() );
					Enumeration<JarEntry> e = jdir.entries();
					while (e.hasMoreElements()) {
						JarEntry je = e.nextElement();
						// Only file entries under examples/ are added, each as a jar URL such as
						// "jar:file:/opt/app.jar!/examples/a.xml".
						if (je.getName().startsWith( "examples/" )
								&& je.isDirectory() == false) {
							view.addExampleFile ( "jar:file:" + respath + "!/" + je.getName() );
						}
					}
					jdir.close();
					return;
				}
				// normal: directory
				File dir = new File ( URI.create( respath ).getPath() );
				// listFiles returns null for an unreadable directory. The resulting
				// NullPointerException is caught and printed.
				for (File f : dir.listFiles()) {
					view.addExampleFile(f.toURI().toString());
				}
			} else {
				System.out.println ( "huh, no examples found in ressources." );
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public void start () {
		view.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		view.logClear();
		view.logMessage( "" );
		view.setVisible( true );
		
	}

	void console (Object o) {
		view.logMessage( o.toString() );
	}

	void error (Object o) {
		view.logError( o.toString() );
	}

	void loadFile (String aFile) {
		try {
			File f = new File ( aFile );
			// The file is read twice: once as text for display in the default charset, and once
			// parsed by the model. Every failure goes to the log through error.
			view.setXMLSource( new String ( Files.readAllBytes( f.toPath() ) ) );
			model.loadFile( aFile );
			afterLoad();
		} catch (SAXException e) {
			error(e);
		} catch (IOException e) {
			error(e);
		} catch (ParserConfigurationException e) {
			error(e);
		}
	}

	void loadURI (String aURI) {
		try {
			console ( "reload URI: " + aURI );
			
			URL url = new URL ( aURI );
			// The type of getContent depends on the URL's content handler. For any type other than
			// String or InputStream, the source pane keeps its old text, but the model still loads
			// the URI.
			Object c = url.getContent();
			
			if (c instanceof String) {
				view.setXMLSource( (String) c );
				
			} else if (c instanceof java.io.InputStream) {
				StringBuffer sb = new StringBuffer ();
				char[] buf = new char[1024]; 
				int len; 
				try (InputStreamReader is = new InputStreamReader ( 
						(InputStream) c, "UTF-8" )) {
					// read returns -1 at end of stream, which ends the loop.
					while ((len = is.read(buf))>0) { 
						sb.append(buf, 0, len);
					}
				}
				view.setXMLSource( sb.toString() );
			}
			
			model.loadURL( aURI );
			afterLoad();
		} catch (SAXException e) {
			error(e);
		} catch (IOException e) {
			error(e);
		} catch (ParserConfigurationException e) {
			error(e);
		}
	}

	/**
	 * Clears the old result and resets the evaluation root so nothing from the previous document
	 * stays in use.
	 */
	private void afterLoad () {
		view.setXmlDoc( model.getDoc() );
		view.setResult( null, null, false );
		view.setEvalRoot(model.getDoc());
		view.docTreeCollapse();
		view.setReOpenEnabled(true);
	}

	public boolean evaluate (String query, Object rootnode) {
		boolean success = false;

		// An empty query or a missing document returns false without changing the view.
		if (query == null ||  query.equals ("") || model.getDoc() == null)
			return false;
		
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		
		// Reapplied on every query, so menu changes take effect on the next evaluation.
		config.applyAll();

		try {
			
			xpath.setNamespaceContext(model.getNamespaceContext());
			// The compatibility flag only reaches Saxon's evaluator. Other XPath implementations
			// from the factory never see it.
			if (xpath instanceof XPathEvaluator) {
				((XPathEvaluator) xpath).setBackwardsCompatible(xpath10compat);
			}
			// A null root means the whole document is queried. The result is requested as a node
			// set.
			Object result = xpath.evaluate(query,
					rootnode==null ? model.getDoc() : rootnode, 
							XPathConstants.NODESET);
			
			view.setResult( result, query, alwaysshowcontent );
			view.addQueryHistory( query );
			
			if (autoexpandtree)
				view.docTreeExpandResult();

			// Set only after the result, history and tree expansion have all been updated without
			// an exception.
			success = true;
		} 

		catch (IllegalArgumentException e) {
			String errmsg = e.getMessage();

			if (errmsg != null) {
				error("Query: " + errmsg);
				view.setResultError(query, errmsg, null);
			}
			else {
				error("Query: Ill.Argmuent Error - " + query);
				view.setResultError(query, "Argument Error", null);
			}
		} 
		
		catch (XPathExpressionException e) {
			String errmsg = e.getMessage();
			
			// Some expression errors carry their message only on the cause. Newlines are stripped
			// so the error fits on one log line.
			if (errmsg == null && e.getCause() != null) {
				errmsg = e.getCause().getMessage();
			}

			if (errmsg != null) {
				errmsg = errmsg.replace("\n", "" );
				error("Query: " + errmsg);
				view.setResultError(query, errmsg, null);
			}
			else {
				error("Query: Expression Error - " + query);
				view.setResultError(query, "Expression Error", null);
			}
		}
		return success;
	}

	public void updateProperties (Object treenode) {
		if (treenode instanceof Node) {
			try {
				Node n = ((Node)treenode );
				short nt = n.getNodeType();
				String NodeName = XmlTools.getNodeTypeName(nt, false);

				Object[][] d ;
				// Document nodes get document-level fields such as version and encodings instead
				// of path, prefix and text content.
				if (nt != Node.DOCUMENT_NODE) {
					d = new Object[][] 
							  {  { "Path", XmlTools.getRootPathString(n) },
							  { "Type", NodeName + " (" + nt + ")" },
							  { "Prefix", n.getPrefix() }, 
							  { "Local Name", n.getLocalName() },
							  { "Name", n.getNodeName() },
							  { "Value", n.getNodeValue() } ,
							  { "#Attributes", n.getAttributes()!= null ? n.getAttributes().getLength() : "0" },
							  { "#Child Nodes", n.getChildNodes()!= null ? n.getChildNodes().getLength() : "0" },
							  { "Namespace URI", n.getNamespaceURI() },
							  { "Base URI", n.getBaseURI() },
							  { "Text Content", n.getTextContent() }
					  } ;
				} else {
					Document doc = (Document) n;

					d = new Object[][] {
							  { "Type", NodeName + " (" + nt + ")" },
							  { "XML Version", doc.getXmlVersion() } ,
							  { "XML Encoding", doc.getXmlEncoding() } ,
							  { "Document URI", doc.getDocumentURI() } ,
							  { "Input Encoding", doc.getInputEncoding() },
							  { "Local Name", n.getLocalName() },
							  { "Name", n.getNodeName() },
							  { "Value", n.getNodeValue() } ,
							  { "#Attributes", n.getAttributes()!= null ? n.getAttributes().getLength() : "0" },
							  { "#Child Nodes", n.getChildNodes()!= null ? n.getChildNodes().getLength() : "0" },
							  { "Namespace URI", n.getNamespaceURI() },
							  { "Base URI", n.getBaseURI() },
					} ;
				}
				
				// Nulls show as "-". Strings longer than 100 characters keep only their first 100,
				// so a 250-character text content displays 100 characters.
				for (int i=0; i<d.length; i++) {
					if (d[i][1] == null){
						d[i][1] = "-";
						
					} else if (d[i][1] instanceof String && ((String)d[i][1]).length()>100){
						d[i][1] =((String)d[i][1]).substring(0,100);
					}
				}
				
				view.displayPropertiesTable(d);
			}
			catch (Exception e) {
				e.printStackTrace();
				view.displayPropertiesTable(null);
			}
		} else {
			view.displayPropertiesTable(null);
		}
	}

	public static void main(String[] args) {
		// The controller and its Swing view are built and shown on the event dispatch thread.
		SwingUtilities.invokeLater( new Runnable () {
			@Override
			public void run() {
				try {
					XPathwayController ctrl = new XPathwayController ();
					ctrl.start ();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}
		} );
	}

	/**
	 * Force Reload of currently open URL
	 *  */
	public void reload() {
		// The document's base URI is reloaded through loadURI. With no document or no base URI,
		// nothing happens.
		if (model.getDoc() != null && model.getDoc().getBaseURI() != null) {
			this.loadURI( model.getDoc().getBaseURI() );
		}
	}
}
