/*
 * Builds and drives the Swing main window of an XPath query tool. It has a menu bar, a query combo
 * box with a button, a tabbed area holding the XML source text and an XPath view, and a log pane
 * below. The XPath view holds the document tree, the result list and a node properties table.
 * Every component comes from a getter that creates it on first call; the constructor reaches all
 * of them through initialize(). User actions are forwarded to the controller (evaluate, loadFile,
 * reload, loadURI, updateProperties), and the controller pushes state back through the public
 * methods. highlightedNodes and the one-slot evalroot array are handed by reference to the tree
 * cell renderer, so changing them and repainting the tree changes which nodes are drawn as results
 * or as the evaluation root.
 */
package galrafen.xpathway;

import centerkey.publicdomain.BareBonesBrowserLaunch;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.sf.saxon.om.NamespaceIterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Main frame of the tool. All fields start null and are filled by their getters, except the shared
 * highlight map, the eval-root slot and the query history, which are created with the instance.
 */
public class XPathwayView extends JFrame {

  /**
   * Receives every user action (query, open, reload, example load, tree selection). It is assigned
   * once in the constructor and never replaced.
   */
  private XPathwayController ctrl = null;
  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JMenuBar xpMenuBar = null;
  private JMenu fileMenu = null;
  private JComboBox queryField = null;
  private JButton queryBtn = null;
  private JTabbedPane workTab = null;
  private JPanel topPanel = null;
  private JPanel xmlSourceTab = null;
  private JTextPane xmlSourceText = null;
  private JMenuItem fileOpenMenuItem = null;

  private JMenu fileSampleSubMenu = null;
  private JLabel queryLabel = null;
  private JTree docTree = null;
  private JScrollPane docTreeScrollPane = null;

  JMenu parserMenu = null;
  JMenu queryMenu = null;

  private JPanel xpathTab = null;

  private JPanel logPanel = null;

  private JScrollPane logScrollPane = null;

  private JTextPane logTextPane = null;

  private JPanel logCaptionPanel = null;

  private JButton logClrBtn = null;

  private JPanel topResultPanel = null;

  private JSplitPane resultSplitPane = null;

  private JPanel docTreePanel = null;

  private JSplitPane resPropSplitPane = null;

  private JPanel docTreeCaption = null;

  private JSplitPane workLogSplit = null;

  private JPanel resultPanel = null;

  private JLabel resultCaption = null;

  private JList resultList = null;

  private JLabel logCaption = null;

  private JPanel propertiesPanel = null;

  private JLabel propertiesCaption = null;

  private JLabel docTreeCaptionLabel = null;

  private JButton expandAllBtn = null;

  private JPanel docTreeCaptionBtnPanel = null;

  private JButton expandResultsBtn = null;

  private JButton collapseBtn = null;

  private JScrollPane propertiesScrollPane = null;

  private JTable propertiesTable = null;

  private JLabel resultCountLabel = null;

  private JTextPane resultText = null;

  private JScrollPane xmlSourceScrollPane = null;

  /**
   * Nodes of the current result sequence, each mapped to itself. setResult fills it and
   * setResultError clears it. The same instance is given to the cell renderer in setXmlDoc, so
   * clearing it and repainting the tree removes the marks. setResult also walks its keys to wipe
   * the "Result" user data left by the previous query.
   */
  Hashtable<Node,Node> highlightedNodes = new Hashtable<Node,Node>();
  /**
   * One-element holder for the XPath evaluation root, shared with the cell renderer. Code here
   * writes slot 0 instead of assigning a new array, so the renderer keeps seeing the current root.
   */
  Object[] evalroot = new Object[1];
  /**
   * Recent queries, newest first, limited to ten entries by addQueryHistory; it backs the combo
   * box drop-down.
   */
  Vector<String> queryHistory = new Vector<String>(10);
  private JScrollPane resultListScrollPane = null;
  private JTextPane resultErrorLabel = null;

  /**
   * Creates the view for the given controller
   */
  public XPathwayView(XPathwayController controller) {

    super();
    ctrl = controller;
    // Builds the whole component tree through the lazy getters. After construction every field
    // that the public methods touch (logTextPane, docTree, resultList, the labels and so on) is
    // non-null.
    initialize();
  }


  private JMenuItem exitMenuItem = null;

  /**
   * This method initializes xpMenuBar
   *
   * @return javax.swing.JMenuBar
   */
  private JMenuBar getXpMenuBar() {
    // Every getX method below uses the same pattern: create and configure on the first call, then
    // return the cached instance. A second call, such as getTopPanel calling getQueryField twice,
    // therefore adds no duplicate component.
    if (xpMenuBar == null) {
      xpMenuBar = new JMenuBar();
      xpMenuBar.setName("Options");
      // Menus appear left to right in the order they are added: File, Parser, Query, Help.
      xpMenuBar.add(getFileMenu());
      xpMenuBar.add(getParserMenu());
      xpMenuBar.add(getQueryMenu());
      xpMenuBar.add(getHelpMenu());
    }
    return xpMenuBar;
  }

  /**
   * This method initializes fileMenu
   *
   * @return javax.swing.JMenu
   */
  private JMenu getFileMenu() {
    if (fileMenu == null) {
      fileMenu = new JMenu();
      fileMenu.setText("File");
      fileMenu.setMnemonic(KeyEvent.VK_F);
      fileMenu.add(getFileOpenMenuItem());
      fileMenu.add(getFileSampleSubMenu());
      fileMenu.add(getReOpenMenuItem());
      fileMenu.addSeparator();
      fileMenu.add(getExitMenuItem());
    }
    return fileMenu;
  }

  /**
   * This method initializes queryField
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getQueryField() {
    if (queryField == null) {
      queryField = new JComboBox();
      queryField.setPreferredSize(new java.awt.Dimension(250,20));
      queryField.setModel(new DefaultComboBoxModel());
      queryField.setFocusCycleRoot(true);
      queryField.setRequestFocusEnabled(true);
      queryField.setNextFocusableComponent(getQueryBtn());
      // An editable combo box lets the user type an expression; pressing Enter in the editor fires
      // the "comboBoxEdited" action.
      queryField.setEditable(true);
      queryField.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Choosing an entry from the history drop-down fires "comboBoxChanged" instead, so it
          // only fills the editor. The query runs on Enter or the Query button.
          if ("comboBoxEdited".equals(e.getActionCommand())) {
            // Reads the editor text rather than the selected item, so typed text that is not in
            // the history is evaluated. The query runs against whatever node is currently in the
            // evaluation-root slot.
            ctrl.evaluate(queryField.getEditor().getItem().toString(), getEvalRoot());
            // Index 1 is the XPath tab, as fixed by the order of the tabs in getWorkTab.
            workTab.setSelectedIndex(1);
          }
        }
      });
    }
    return queryField;
  }

  /**
   * This method initializes queryBtn
   *
   * @return javax.swing.JButton
   */
  private JButton getQueryBtn() {
    if (queryBtn == null) {
      queryBtn = new JButton();
      queryBtn.setHorizontalAlignment(SwingConstants.RIGHT);
      queryBtn.setMnemonic(KeyEvent.VK_Q);
      queryBtn.setText("Query");
      queryBtn.setHorizontalTextPosition(SwingConstants.CENTER);
      queryBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Same action as pressing Enter in the query field: evaluate the editor text against the
          // current root, then show the XPath tab.
          ctrl.evaluate(queryField.getEditor().getItem().toString(), getEvalRoot());
          workTab.setSelectedIndex(1);
        }
      });
    }
    return queryBtn;
  }

  /**
   * This method initializes workTab
   *
   * @return javax.swing.JTabbedPane
   */
  private JTabbedPane getWorkTab() {
    if (workTab == null) {
      workTab = new JTabbedPane();
      workTab.setTabPlacement(JTabbedPane.BOTTOM);
      // Tab indexes follow insertion order: 0 is Source and 1 is XPath. The query listeners select
      // the XPath tab by index 1, so adding a tab in front would break them.
      workTab.addTab("Source", null, getXmlSourceTab(), null);
      workTab.addTab("XPath", null, getXpathTab(), null);
    }
    return workTab;
  }

  /**
   * This method initializes topPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getTopPanel() {
    if (topPanel == null) {
      queryLabel = new JLabel();
      queryLabel.setText("XPath Expression");
      queryLabel.setDisplayedMnemonic(KeyEvent.VK_X);
      queryLabel.setHorizontalAlignment(SwingConstants.CENTER);
      queryLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      queryLabel.setMinimumSize(new java.awt.Dimension(108,16));
      queryLabel.setMaximumSize(new java.awt.Dimension(120,16));
      queryLabel.setPreferredSize(new java.awt.Dimension(110,16));
      // Links the label to the combo box, so the label's mnemonic moves keyboard focus into the
      // query field.
      queryLabel.setLabelFor(getQueryField());
      queryLabel.setAlignmentX(5.0F);
      topPanel = new JPanel();
      topPanel.setLayout(new BorderLayout());
      // Row layout: label on the west, query field in the centre, button on the east, and the
      // result summary strip underneath.
      topPanel.add(getQueryField(), java.awt.BorderLayout.CENTER);
      topPanel.add(getQueryBtn(), java.awt.BorderLayout.EAST);
      topPanel.add(queryLabel, java.awt.BorderLayout.WEST);
      topPanel.add(getTopResultPanel(), java.awt.BorderLayout.SOUTH);
    }
    return topPanel;
  }

  /**
   * This method initializes xmlSourceTab
   *
   * @return javax.swing.JPanel
   */
  private JPanel getXmlSourceTab() {
    if (xmlSourceTab == null) {
      xmlSourceTab = new JPanel();
      xmlSourceTab.setLayout(new BorderLayout());
      xmlSourceTab.add(getXmlSourceScrollPane(), java.awt.BorderLayout.CENTER);

    }
    return xmlSourceTab;
  }

  /**
   * This method initializes xmlSourceText
   *
   * @return javax.swing.JTextPane
   */
  private JTextPane getXmlSourceText() {
    if (xmlSourceText == null) {
      xmlSourceText = new JTextPane();
      // Placeholder text that stays until setXMLSource replaces it.
      xmlSourceText.setText("No XML loaded");
      xmlSourceText.setAutoscrolls(false);
      xmlSourceText.setEditable(false);
    }
    return xmlSourceText;
  }

  /**
   * Absolute path of the last file chosen in the Open dialog, used to preselect that file the next
   * time. It stays null until a file has been approved.
   */
  String fileOpenPath = null;
  private JMenu helpMenu = null;
  private JMenuItem parserInfoFakeMenuItem = null;
  private JButton setRootButton = null;
  private JPanel docTreeBtnPanelSep = null;
  private JMenuItem reOpenMenuItem = null;
  private JMenuItem aboutMenuItem = null;
  private JMenuItem queryInfoFakeMenuItem = null;
  /**
   * This method initializes fileOpenMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getFileOpenMenuItem() {
    if (fileOpenMenuItem == null) {
      fileOpenMenuItem = new JMenuItem();
      fileOpenMenuItem.setText("Open...");
      // Alt+O opens the file dialog, in addition to the O mnemonic inside the File menu.
      fileOpenMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK, false));
      fileOpenMenuItem.setMnemonic(KeyEvent.VK_O);
      fileOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // A new chooser is built on every click; only fileOpenPath carries the previous location
          // over.
          JFileChooser fdlg= new JFileChooser();
          if (fileOpenPath != null) {
            fdlg.setSelectedFile(new File(fileOpenPath));
          }
          fdlg.setAcceptAllFileFilterUsed(true);
          // The filter shows .xml and .rdf files, matched case-insensitively, and directories so
          // the user can still navigate. The accept-all filter stays selectable as well.
          fdlg.setFileFilter(new FileFilter() {

            public String getDescription() {
              return "XML-Files (.xml|.rdf)";
            }
            public boolean accept(File f){
              if (f.getName().toLowerCase().endsWith(".xml") ||
                  f.getName().toLowerCase().endsWith(".rdf") ||
                      f.isDirectory()) {
                return true;
              }
              return false;
            }});
          // A null parent means the dialog is not tied to this frame.
          int returnVal = fdlg.showOpenDialog(null);
          if (returnVal == JFileChooser.APPROVE_OPTION){
            // The path is remembered before the file is handed to the controller.
            fileOpenPath = fdlg.getSelectedFile().getAbsolutePath();
            ctrl.loadFile(fdlg.getSelectedFile().getAbsolutePath());
            // Puts focus back in the query field so the user can type an expression straight away.
            queryField.requestFocusInWindow();
          }
        }
      });
    }
    return fileOpenMenuItem;
  }

  /**
   * This method initializes fileSampleSubMenu
   *
   * @return javax.swing.JMenu
   */
  private JMenu getFileSampleSubMenu() {
    // Starts empty; addExampleFile appends one item per example.
    if (fileSampleSubMenu == null) {
      fileSampleSubMenu = new JMenu();
      fileSampleSubMenu.setText("Examples...");
      fileSampleSubMenu.setMnemonic(java.awt.event.KeyEvent.VK_S);

    }
    return fileSampleSubMenu;
  }

  /**
   * This method initializes tree
   *
   * @return javax.swing.JTree
   */
  private JTree getDocTree() {
    if (docTree == null) {
      docTree = new JTree();
      docTree.setShowsRootHandles(false);
      docTree.setLargeModel(true);
      docTree.setAutoscrolls(true);
      // The tree has no model until setXmlDoc installs one for a loaded document. largeModel lets
      // the tree skip caching row sizes for big documents.
      docTree.setModel(null);
      docTree.setScrollsOnExpand(true);
      docTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
        public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
          // getSelectionPath() is null when the selection is cleared. The resulting exception is
          // caught: Set Root is disabled, and the properties table is left as it was.
          try {
            Object n = docTree.getSelectionPath().getLastPathComponent();
            // Only element and document nodes can become the evaluation root. Any other selection,
            // including non-Node objects, disables Set Root.
            if (n instanceof Node &&
                ( ((Node)n).getNodeType() == Node.ELEMENT_NODE ||
                  ((Node)n).getNodeType() == Node.DOCUMENT_NODE ))  {
              setRootButton.setEnabled(true);
            } else {
              setRootButton.setEnabled(false);
            }
            // Every non-null selection goes to the controller, whatever its type.
            ctrl.updateProperties(n);
          } catch (Exception e1) {
            setRootButton.setEnabled(false);
          }
        }
      });
    }
    return docTree;
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    // Initial window size in pixels; the split panes' divider positions below are chosen relative
    // to it.
    this.setSize(641, 675);
    this.setJMenuBar(getXpMenuBar());
    this.setContentPane(getJContentPane());
    this.setTitle("XPathway");
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getTopPanel(), java.awt.BorderLayout.NORTH);
      jContentPane.add(getWorkLogSplit(), java.awt.BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes docTreeScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getDocTreeScrollPane() {
    if (docTreeScrollPane == null) {
      docTreeScrollPane = new JScrollPane();
      // Keeps the tree at least 150×200 pixels, so the split pane cannot squeeze it away.
      docTreeScrollPane.setMinimumSize(new java.awt.Dimension(150,200));
      docTreeScrollPane.setViewportView(getDocTree());
    }
    return docTreeScrollPane;
  }

  /**
   * This method initializes parserMenu
   *
   * @return javax.swing.JMenu
   */
  private JMenu getParserMenu() {
    if (parserMenu == null) {
      parserMenu = new JMenu();
      parserMenu.setName("Parser Config");
      parserMenu.setMnemonic(java.awt.event.KeyEvent.VK_P);
      parserMenu.setText("Parser");
      parserMenu.add(getParserInfoFakeMenuItem());
      // Holds the informational item followed by a separator. This class adds no option items
      // here; the field is package-private and so reachable from the rest of the package.
      parserMenu.addSeparator();
    }
    return parserMenu;
  }

  /**
   * This method initializes queryMenu
   *
   * @return javax.swing.JMenu
   */
  private JMenu getQueryMenu() {
    if (queryMenu == null) {
      queryMenu = new JMenu();
      queryMenu.setText("Query");
      queryMenu.add(getQueryInfoFakeMenuItem());
      queryMenu.addSeparator();
    }
    return queryMenu;
  }

  /**
   * This method initializes xpathTab
   *
   * @return javax.swing.JPanel
   */
  private JPanel getXpathTab() {
    if (xpathTab == null) {
      xpathTab = new JPanel();
      xpathTab.setLayout(new BorderLayout());
      xpathTab.add(getResultSplitPane(), java.awt.BorderLayout.CENTER);
    }
    return xpathTab;
  }

  /**
   * This method initializes logPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getLogPanel() {
    if (logPanel == null) {
      logPanel = new JPanel();
      logPanel.setLayout(new BorderLayout());
      // Caps the log height at 150 pixels and starts it 30 pixels tall, so the work area above
      // keeps most of the space.
      logPanel.setMaximumSize(new java.awt.Dimension(0,150));
      logPanel.setMinimumSize(new java.awt.Dimension(64,30));
      logPanel.setPreferredSize(new java.awt.Dimension(64,30));
      logPanel.add(getLogScrollPane(), java.awt.BorderLayout.CENTER);
      logPanel.add(getLogCaptionPanel(), java.awt.BorderLayout.NORTH);
    }
    return logPanel;
  }

  /**
   * This method initializes logScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getLogScrollPane() {
    if (logScrollPane == null) {
      logScrollPane = new JScrollPane();
      logScrollPane.setBorder(null);
      logScrollPane.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      // No horizontal scroll bar, so long log lines have to fit the pane's width.
      logScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      logScrollPane.setAutoscrolls(true);
      logScrollPane.setViewportView(getLogTextPane());
    }
    return logScrollPane;
  }

  /**
   * This method initializes logTextPane
   *
   * @return javax.swing.JTextPane
   */
  private JTextPane getLogTextPane() {
    if (logTextPane == null) {
      logTextPane = new JTextPane();
      // Read-only for the user; text changes only through logMessage, logError and logClear.
      logTextPane.setEditable(false);
    }
    return logTextPane;
  }

  /**
   * This method initializes logCaptionPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getLogCaptionPanel() {
    if (logCaptionPanel == null) {
      logCaption = new JLabel();
      logCaption.setText("Log");
      logCaption.setLabelFor(getLogTextPane());
      logCaptionPanel = new JPanel();
      logCaptionPanel.setLayout(new BorderLayout());
      logCaptionPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
      logCaptionPanel.add(getLogClrBtn(), java.awt.BorderLayout.EAST);
      logCaptionPanel.add(logCaption, java.awt.BorderLayout.WEST);
    }
    return logCaptionPanel;
  }

  /**
   * This method initializes logClrBtn
   *
   * @return javax.swing.JButton
   */
  private JButton getLogClrBtn() {
    if (logClrBtn == null) {
      logClrBtn = new JButton();
      logClrBtn.setText("Clear");
      logClrBtn.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
      // Negative top and bottom insets and a 10-point font make the button fit inside the caption
      // bar. The tree caption buttons use the same trick.
      logClrBtn.setMargin(new java.awt.Insets(-2, 0, -2, 0));
      logClrBtn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      logClrBtn.setDefaultCapable(false);
      logClrBtn.setToolTipText("Clears the Log");
      logClrBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          logClear();
        }
      });
    }
    return logClrBtn;
  }

  /**
   * This method initializes topResultPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getTopResultPanel() {
    if (topResultPanel == null) {
      resultCountLabel = new JLabel();
      // Initial count text; setResult and setResultError rewrite it.
      resultCountLabel.setText("0 Elements");
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setVgap(0);
      borderLayout.setHgap(0);
      topResultPanel = new JPanel();
      topResultPanel.setLayout(borderLayout);
      topResultPanel.add(resultCountLabel, java.awt.BorderLayout.EAST);
      // getResultText copies topResultPanel's background colour, so topResultPanel must be created
      // above before this call; otherwise getBackground would run on null.
      topResultPanel.add(getResultText(), java.awt.BorderLayout.CENTER);
      topResultPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 3, 5));
    }
    return topResultPanel;
  }

  /**
   * This method initializes resultSplitPane
   *
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getResultSplitPane() {
    if (resultSplitPane == null) {
      resultSplitPane = new JSplitPane();
      resultSplitPane.setContinuousLayout(true);
      resultSplitPane.setOneTouchExpandable(false);
      // Resize weight 1 gives any extra width to the document tree on the left, while the result
      // and properties side keeps its width. The divider starts 370 pixels from the left.
      resultSplitPane.setResizeWeight(1D);
      resultSplitPane.setDividerLocation(370);
      resultSplitPane.setLeftComponent(getDocTreePanel());
      resultSplitPane.setRightComponent(getResPropSplitPane());
    }
    return resultSplitPane;
  }

  /**
   * This method initializes docTreePanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getDocTreePanel() {
    if (docTreePanel == null) {
      docTreeCaptionLabel = new JLabel();
      docTreeCaptionLabel.setText("Document Tree");
      docTreeCaptionLabel.setLabelFor(getDocTree());
      docTreeCaption = new JPanel();
      docTreeCaption.setLayout(new BorderLayout());
      docTreeCaption.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
      docTreeCaption.add(docTreeCaptionLabel, java.awt.BorderLayout.CENTER);
      docTreeCaption.add(getDocTreeCaptionBtnPanel(), java.awt.BorderLayout.EAST);
      docTreePanel = new JPanel();
      docTreePanel.setLayout(new BorderLayout());
      docTreePanel.setMinimumSize(new Dimension(150,200));
      docTreePanel.add(docTreeCaption, java.awt.BorderLayout.NORTH);
      docTreePanel.add(getDocTreeScrollPane(), java.awt.BorderLayout.CENTER);
    }
    return docTreePanel;
  }

  /**
   * This method initializes resPropSplitPane
   *
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getResPropSplitPane() {
    if (resPropSplitPane == null) {
      resPropSplitPane = new JSplitPane();
      resPropSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
      // Resize weight 1 sends any extra height to the result list on top, so the properties table
      // keeps its height. The divider starts at 260 pixels.
      resPropSplitPane.setDividerLocation(260);
      resPropSplitPane.setContinuousLayout(true);
      resPropSplitPane.setResizeWeight(1D);
      resPropSplitPane.setBottomComponent(getPropertiesPanel());
      resPropSplitPane.setTopComponent(getResultPanel());
    }
    return resPropSplitPane;
  }

  /**
   * This method initializes workLogSplit
   *
   * @return javax.swing.JSplitPane
   */
  private JSplitPane getWorkLogSplit() {
    if (workLogSplit == null) {
      workLogSplit = new JSplitPane();
      workLogSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
      workLogSplit.setDividerLocation(500);
      // Resize weight 1 gives extra height to the tabs, keeping the log pane small. The divider
      // starts at 500 pixels.
      workLogSplit.setResizeWeight(1D);
      workLogSplit.setBottomComponent(getLogPanel());
      workLogSplit.setTopComponent(getWorkTab());
    }
    return workLogSplit;
  }

  /**
   * This method initializes resultPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getResultPanel() {
    if (resultPanel == null) {
      // Error and empty-result text pane. It is hidden by default and shown instead of the result
      // list by setResultError, or by setResult when the sequence is empty.
      resultErrorLabel = new JTextPane();
      resultErrorLabel.setText("Result Error");
      resultErrorLabel.setEditable(false);
      resultErrorLabel.setVisible(false);
      resultCaption = new JLabel();
      resultCaption.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
      resultCaption.setOpaque(true);
      resultCaption.setText("XPath Result Sequence");
      resultPanel = new JPanel();
      resultPanel.setLayout(new BorderLayout());
      resultPanel.setBackground(java.awt.Color.white);
      resultPanel.add(resultCaption, java.awt.BorderLayout.NORTH);
      resultPanel.add(resultErrorLabel, java.awt.BorderLayout.WEST);
      resultPanel.add(getResultListScrollPane(), java.awt.BorderLayout.CENTER);
      // The WEST region would otherwise give the error pane only its preferred width. Sizing it to
      // the whole panel lets the message fill the area while the list scroll pane is hidden.
      resultPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
        public void componentResized(java.awt.event.ComponentEvent e) {
          resultErrorLabel.setPreferredSize(resultPanel.getSize());
          resultErrorLabel.setMaximumSize(resultPanel.getSize());
        }
      });
    }
    return resultPanel;
  }

  /**
   * This method initializes resultList
   *
   * @return javax.swing.JList
   */
  private JList getResultList() {
    if (resultList == null) {
      resultList = new JList();
      resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      resultList.setVisible(true);
      resultList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
        public void valueChanged(javax.swing.event.ListSelectionEvent e) {
          // Only Node entries move the tree; strings and other atomic items in the result are
          // ignored here.
          if (resultList.getSelectedValue() instanceof Node) {
            Node n = (Node) resultList.getSelectedValue();
            try {
              try {
                // Expands the parent's path so the node's own row becomes visible. If that throws
                // NullPointerException, the node's own path is expanded instead.
                docTree.expandPath(new TreePath(XmlTools.getRootPath(XmlTools.getParent(n))));
              } catch (NullPointerException npe) {
                docTree.expandPath(new TreePath(XmlTools.getRootPath(n)));
              }
              // Selecting the path also fires the tree selection listener, which updates Set Root
              // and the properties table for this node.
              docTree.setSelectionPath(new TreePath(XmlTools.getRootPath(n)));
              docTree.scrollPathToVisible(new TreePath(XmlTools.getRootPath(n)));
            } catch (NullPointerException e1) {
              // nothing
            }
          }
        }
      });
      resultList.addFocusListener(new java.awt.event.FocusAdapter() {
        public void focusLost(java.awt.event.FocusEvent e) {
          // Clears the selection when focus leaves, so picking the same entry again later fires a
          // new selection event and moves the tree again.
          resultList.setSelectedIndices(new int[0]);
        }
      });
    }
    return resultList;
  }

  /**
   * This method initializes propertiesPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getPropertiesPanel() {
    if (propertiesPanel == null) {
      propertiesCaption = new JLabel();
      propertiesCaption.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
      propertiesCaption.setLabelFor(getPropertiesTable());
      propertiesCaption.setText("Node Properties");
      propertiesPanel = new JPanel();
      propertiesPanel.setLayout(new BorderLayout());
      propertiesPanel.add(propertiesCaption, java.awt.BorderLayout.NORTH);
      propertiesPanel.add(getPropertiesScrollPane(), java.awt.BorderLayout.CENTER);
    }
    return propertiesPanel;
  }

  /**
   * This method initializes expandAllBtn
   *
   * @return javax.swing.JButton
   */
  private JButton getExpandAllBtn() {
    if (expandAllBtn == null) {
      expandAllBtn = new JButton();
      expandAllBtn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      expandAllBtn.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
      expandAllBtn.setMargin(new java.awt.Insets(-2, 0, -2, 0));
      expandAllBtn.setText("Exp.All");
      expandAllBtn.setDefaultCapable(false);
      expandAllBtn.setToolTipText("Expand all Nodes");
      expandAllBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          docTreeExpandAll();
        }
      });
    }
    return expandAllBtn;
  }

  /**
   * This method initializes docTreeCaptionBtnPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getDocTreeCaptionBtnPanel() {
    if (docTreeCaptionBtnPanel == null) {
      FlowLayout flowLayout = new FlowLayout();
      flowLayout.setHgap(0);
      // Buttons are packed to the right with no gaps, in the order Set Root, a spacer, Exp.All,
      // Exp.Results, Collapse.
      flowLayout.setAlignment(FlowLayout.RIGHT);
      flowLayout.setVgap(0);
      docTreeCaptionBtnPanel = new JPanel();
      docTreeCaptionBtnPanel.setLayout(flowLayout);
      docTreeCaptionBtnPanel.add(getSetRootButton(), null);
      docTreeCaptionBtnPanel.add(getDocTreeBtnPanelSep(), null);
      docTreeCaptionBtnPanel.add(getExpandAllBtn(), null);
      docTreeCaptionBtnPanel.add(getExpandResultsBtn(), null);
      docTreeCaptionBtnPanel.add(getCollapseBtn(), null);
    }
    return docTreeCaptionBtnPanel;
  }

  /**
   * This method initializes expandResultsBtn
   *
   * @return javax.swing.JButton
   */
  private JButton getExpandResultsBtn() {
    if (expandResultsBtn == null) {
      expandResultsBtn = new JButton();
      expandResultsBtn.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      expandResultsBtn.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
      expandResultsBtn.setMargin(new java.awt.Insets(-2, 0, -2, 0));
      expandResultsBtn.setText("Exp.Results");
      expandResultsBtn.setDefaultCapable(false);
      expandResultsBtn.setToolTipText("Expand all Nodes from the result sequence");
      expandResultsBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          docTreeExpandResult();
        }
      });
    }
    return expandResultsBtn;
  }

  /**
   * This method initializes collapseBtn
   *
   * @return javax.swing.JButton
   */
  private JButton getCollapseBtn() {
    if (collapseBtn == null) {
      collapseBtn = new JButton();
      collapseBtn.setFont(new Font("Dialog", Font.PLAIN, 10));
      collapseBtn.setMnemonic(KeyEvent.VK_UNDEFINED);
      collapseBtn.setMargin(new Insets(-2, 0, -2, 0));
      collapseBtn.setText("Collapse");
      collapseBtn.setDefaultCapable(false);
      collapseBtn.setToolTipText("Collapse all Nodes");
      collapseBtn.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          docTreeCollapse();
        }
      });
    }
    return collapseBtn;
  }

  /**
   * This method initializes propertiesScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getPropertiesScrollPane() {
    if (propertiesScrollPane == null) {
      propertiesScrollPane = new JScrollPane();
      propertiesScrollPane.setViewportView(getPropertiesTable());
    }
    return propertiesScrollPane;
  }

  /**
   * This method initializes propertiesTable
   *
   * @return javax.swing.JTable
   */
  private JTable getPropertiesTable() {
    if (propertiesTable == null) {
      propertiesTable = new JTable();
      // An empty model stays until displayPropertiesTable installs one built from a node's
      // properties.
      propertiesTable.setModel(new DefaultTableModel());
      propertiesTable.setRowSelectionAllowed(false);
    }
    return propertiesTable;
  }

  /**
   * This method initializes resultText
   *
   * @return javax.swing.JTextPane
   */
  private JTextPane getResultText() {
    if (resultText == null) {
      resultText = new JTextPane();
      resultText.setText("(No Result Sequence)");
      // Relies on topResultPanel already existing; see getTopResultPanel.
      resultText.setBackground(topResultPanel.getBackground());
      resultText.setBorder(null);
      resultText.setEditable(false);
    }
    return resultText;
  }

  /**
   * This method initializes resultListScrollPane
   *
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getResultListScrollPane() {
    if (resultListScrollPane == null) {
      resultListScrollPane = new JScrollPane();
      resultListScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      resultListScrollPane.setEnabled(true);
      resultListScrollPane.setViewportView(getResultList());
    }
    return resultListScrollPane;
  }

  /**
   * This method initializes exitMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getExitMenuItem() {
    if (exitMenuItem == null) {
      exitMenuItem = new JMenuItem();
      exitMenuItem.setText("Exit");
      exitMenuItem.setToolTipText("Bye, bye...");
      exitMenuItem.setBorder(null);
      // Alt+X closes the program through this item.
      exitMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK, false));
      exitMenuItem.setMnemonic(KeyEvent.VK_X);
      exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Ends the JVM immediately, without asking for confirmation or saving anything.
          System.exit(0);
        }
      });
    }
    return exitMenuItem;
  }

  /**
   * This method initializes helpMenu
   *
   * @return javax.swing.JMenu
   */
  private JMenu getHelpMenu() {
    if (helpMenu == null) {
      helpMenu = new JMenu();
      helpMenu.setText("Help");
      helpMenu.setMnemonic(java.awt.event.KeyEvent.VK_H);
      helpMenu.add(getAboutMenuItem());
      helpMenu.addSeparator();
      // Each external link becomes a menu item that opens its address in the system browser; see
      // getExtLink.
      helpMenu.add(getExtLink("Whats new in XPath 2.0", "http://www.xml.com/pub/a/2002/03/20/xpath2.html"));
      helpMenu.addSeparator();
      helpMenu.add(getExtLink("W3C: XPath 2.0 Recommendation", "http://www.w3.org/TR/xpath20/"));
      helpMenu.add(getExtLink("W3C: XPath 2.0 Functions and Operators", "http://www.w3.org/TR/xquery-operators/"));
      helpMenu.addSeparator();
      helpMenu.add(getExtLink("Saxonica XPath 2.0 Overview", "http://www.saxonica.com/documentation/expressions/intro.html"));
      helpMenu.add(getExtLink("Saxonica Functions Reference", "http://www.saxonica.com/documentation/functions/intro.html"));
    }
    return helpMenu;
  }

  /**
   * This method initializes parserInfoFakeMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getParserInfoFakeMenuItem() {
    if (parserInfoFakeMenuItem == null) {
      parserInfoFakeMenuItem = new JMenuItem();
      // A disabled item used only as a note at the top of the Parser menu.
      parserInfoFakeMenuItem.setText("These options take effect after (re)loading a file");
      parserInfoFakeMenuItem.setEnabled(false);
    }
    return parserInfoFakeMenuItem;
  }

  private JMenuItem getExtLink(String name, String url) {
    // The anonymous listener can only capture final locals, so the url is copied into a final
    // variable. No instance is cached: each call builds a new item, with the address as its
    // tooltip.
    final String urlcopy = url;
    JMenuItem menuItem = new JMenuItem();
    menuItem.setToolTipText(url);
    menuItem.setText(name);
    menuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        BareBonesBrowserLaunch.openURL(urlcopy);
      }
    });
    return menuItem;

  }

  /**
   * This method initializes setRootButton
   *
   * @return javax.swing.JButton
   */
  private JButton getSetRootButton() {
    if (setRootButton == null) {
      setRootButton = new JButton();
      setRootButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
      setRootButton.setMnemonic(java.awt.event.KeyEvent.VK_UNDEFINED);
      setRootButton.setMargin(new java.awt.Insets(-2, 0, -2, 0));
      setRootButton.setText("Set Root");
      setRootButton.setDefaultCapable(false);
      // Starts disabled. The tree listener enables it only while an element or document node is
      // selected, so a selection path exists whenever the click handler runs.
      setRootButton.setEnabled(false);
      setRootButton.setToolTipText("Set Evaluation Root for XPath-Expressions");
      setRootButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // Makes the selected tree node the evaluation root; setEvalRoot repaints the tree so the
          // renderer marks the new root.
          setEvalRoot(docTree.getSelectionPath().getLastPathComponent());
        }
      });
    }
    return setRootButton;
  }

  /**
   * This method initializes docTreeBtnPanelSep
   *
   * @return javax.swing.JPanel
   */
  private JPanel getDocTreeBtnPanelSep() {
    if (docTreeBtnPanelSep == null) {
      docTreeBtnPanelSep = new JPanel();
      docTreeBtnPanelSep.setLayout(new GridBagLayout());
      // A 5-pixel-wide empty panel that separates Set Root from the expand and collapse buttons.
      docTreeBtnPanelSep.setPreferredSize(new java.awt.Dimension(5,0));
    }
    return docTreeBtnPanelSep;
  }

  /**
   * This method initializes reOpenMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getReOpenMenuItem() {
    if (reOpenMenuItem == null) {
      reOpenMenuItem = new JMenuItem();
      reOpenMenuItem.setText("Reopen");
      reOpenMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.ALT_MASK, false));
      // Starts disabled; the controller switches it on through setReOpenEnabled.
      reOpenMenuItem.setEnabled(false);
      reOpenMenuItem.setMnemonic(java.awt.event.KeyEvent.VK_R);
      reOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          ctrl.reload();
        }
      });
    }
    return reOpenMenuItem;
  }

  /**
   * This method initializes aboutMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getAboutMenuItem() {
    if (aboutMenuItem == null) {
      aboutMenuItem = new JMenuItem();
      aboutMenuItem.setText("About");
      aboutMenuItem.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // A null owner means the dialog is not attached to this frame.
          AboutDialog ad = new AboutDialog(null);
          ad.setVisible(true);
        }
      });

    }
    return aboutMenuItem;
  }

  /**
   * This method initializes queryInfoFakeMenuItem
   *
   * @return javax.swing.JMenuItem
   */
  private JMenuItem getQueryInfoFakeMenuItem() {
    if (queryInfoFakeMenuItem == null) {
      queryInfoFakeMenuItem = new JMenuItem();
      // A disabled item used only as a note at the top of the Query menu.
      queryInfoFakeMenuItem.setText("These options take effect with the next query");
      queryInfoFakeMenuItem.setEnabled(false);
    }
    return queryInfoFakeMenuItem;
  }

  private JScrollPane getXmlSourceScrollPane() {
    if (xmlSourceScrollPane == null) {
      xmlSourceScrollPane = new JScrollPane();
      xmlSourceScrollPane.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
      xmlSourceScrollPane.setViewportView(getXmlSourceText());
    }
    return xmlSourceScrollPane;
  }

  public void logMessage(String msg) {
    // Appends by rewriting the whole text, so each call costs time proportional to the log length.
    // Every message is preceded by a newline: the first message after a clear gives "\n" + msg, so
    // the log starts with an empty line.
    logTextPane.setText(logTextPane.getText() + "\n" + msg);
  }

  public void logError(String msg) {
    // Same append scheme as logMessage, with "ERROR: " put in front of the message.
    logTextPane.setText(logTextPane.getText() + "\nERROR: " + msg);
  }

  public void logClear() {
    // Empties the log; the next message will again start with an empty line.
    logTextPane.setText("");
  }

  /**
   * For each highlighted result node, builds its path from the root and expands the parent's path,
   * which makes the node's own row visible. A node without a parent path expands itself. Nodes for
   * which path building throws NullPointerException are skipped, and the view finally scrolls to
   * the current selection.
   */
  public void docTreeExpandResult() {
    Enumeration en = highlightedNodes.keys();
    while (en.hasMoreElements()) {
      try {
        TreePath tp = new TreePath(XmlTools.getRootPath(en.nextElement()));
        if (tp.getParentPath() != null) {
          docTree.expandPath(tp.getParentPath());
        } else {
          docTree.expandPath(tp);
        }
      } catch (NullPointerException e) {
      }
    }
    docTree.scrollPathToVisible(docTree.getSelectionPath());
  }

  public void docTreeExpandAll() {
    int i = 0;
    // getRowCount is read again on each pass, because expanding a row inserts its children as new
    // rows below it. Example: a root with two childless children starts at 1 row; expanding row 0
    // makes 3 rows, and rows 1 and 2 are then visited, so every node ends up expanded.
    while (i<docTree.getRowCount()) {
      docTree.expandRow(i++);
    }
    docTree.scrollPathToVisible(docTree.getSelectionPath());
  }

  public void setXMLSource(String xml) {
    xmlSourceText.setText(xml);
    // Putting the caret at offset 0 after setText keeps the view at the top of the document
    // instead of at the caret's end position.
    xmlSourceText.setSelectionStart(0);
    xmlSourceText.setSelectionEnd(0);
  }

  public void docTreeCollapse() {
    // Collapses from the bottom up, so collapsing a row never shifts the indexes of rows still to
    // be visited. The walk ends with the root at row 0.
    for (int i=docTree.getRowCount(); i>=0; i--) {
      docTree.collapseRow(i);
    }
    TreeModel treeModel = docTree.getModel();
    // Before any document is loaded the tree has no model, so there is nothing to expand.
    if (treeModel == null) return;
    Object root = treeModel.getRoot();
    // A two-element path from the root to one child. Expanding it also re-expands the root, so the
    // final view shows the root, its children and their children.
    Object[] path = new Object[2];
    path[0] = root;
    for (int i=0; i<treeModel.getChildCount(root); i++) {
      path[1] = treeModel.getChild(root, i);
      docTree.expandPath(new TreePath(path));
    }
  }

  public void displayPropertiesTable(Object[][] props) {
    // A null array hides the table. Otherwise a new model with "Name" and "Value" columns replaces
    // the old one.
    if (props != null) {
      DefaultTableModel dtm = new DefaultTableModel(props, new Object[] {"Name", "Value"}) {
        private static final long serialVersionUID = 3928206572137024405L;

        @Override
        public boolean isCellEditable(int x, int y) {
          // The first argument is the row and the second the column. Column 0 (the property name)
          // is read-only and the value column can be edited, but edits stay in this table model;
          // nothing here passes them on.
          if (y==0) return false;
          return true;
        }
      };
      propertiesTable.setModel(dtm);
      // Makes the table visible again after an earlier null call hid it.
      propertiesTable.setVisible(true);
    } else {
      propertiesTable.setVisible(false);
    }
    propertiesTable.repaint();
  }

  public void setXmlDoc(Node document) {
    // Each load builds a new tree model and a new renderer for the document.
    XMLjTreeModel xmltree = new XMLjTreeModel(document);
    docTree.setModel(xmltree);
    // Resets the evaluation root to the new document root, in place inside the shared array,
    // before the renderer is built.
    evalroot[0] = document;
    // The renderer receives the same highlight map and eval-root array objects, so later changes
    // made through setResult and setEvalRoot reach it.
    XMLjTreeCellRenderer xmlrenderer = new XMLjTreeCellRenderer(highlightedNodes, evalroot);
    docTree.setCellRenderer(xmlrenderer);
  }

  public void setResultError(String query, String error, String longError) {
    // Drops the highlighting and repaints, so the tree no longer marks nodes from the last
    // successful query.
    highlightedNodes.clear();
    docTree.repaint();
    resultList.setModel(new DefaultListModel());
    resultListScrollPane.setVisible(false);
    // Swaps the empty list for the error pane. The short error goes into the red summary line, and
    // the long error, or a fallback naming the query, goes into the pane.
    resultErrorLabel.setVisible(true);
    resultCountLabel.setText("Error");
    resultText.setForeground(Color.red);
    resultText.setText(error);
    if (longError != null) {
      resultErrorLabel.setText(longError);
    } else {
      resultErrorLabel.setText("Error for " + query);
    }
  }

  public void setResult(Object result, String query, boolean showcontent) {
    // Removes the "Result" position data from the nodes of the previous query first, so positions
    // from different queries never pile up on one node.
    Enumeration<Node> e = highlightedNodes.keys();
    while (e.hasMoreElements()) {
      e.nextElement().setUserData("Result", null, null);
    }
    highlightedNodes.clear();
    resultCountLabel.setText("0 Elements");
    resultText.setForeground(Color.black);
    resultText.setText("(no result sequence)");
    resultList.setModel(new DefaultListModel());
    resultListScrollPane.setEnabled(true);
    resultListScrollPane.setVisible(true);
    resultErrorLabel.setVisible(false);
    // A null result leaves the cleared state: zero count, placeholder text and an empty list.
    if (result == null) return;
    int c = 0;
    String resString = "( ";
    // Saxon returns an all-node sequence as a NodeList; it is shown as the list of its nodes.
    if (result instanceof NodeList) {
      List<Node> nodes = new Vector<Node>();
      for (int i = 0; i < ((NodeList)result).getLength(); i++) {
        nodes.add(((NodeList)result).item(i));
      }
      result = nodes;
    }
    if (result instanceof List) {
      List reslist = (List)result;
      ListIterator i = reslist.listIterator();
      while (i.hasNext()) {
        Object o = i.next();
        if (o instanceof Node) {
          Node n = (Node)o;
          Vector<Integer> resultpos = null;
          // Hashtable.put returns the previous value; a non-null value means the node already
          // appeared earlier in this same sequence, so its existing position vector is extended
          // instead of replaced.
          if (highlightedNodes.put(n, n) != null) {
            resultpos = (Vector<Integer>) n.getUserData("Result");
          }
          if (resultpos == null) {
            resultpos = new Vector<Integer>();
          }
          // Positions are 0-based indexes into the whole sequence, counting non-node items too.
          // Example: a node at items 0 and 2 ends up with [0, 2].
          resultpos.add(Integer.valueOf(c));
          n.setUserData("Result", resultpos, null);
          if (showcontent) {
            String content = XmlTools.getTextContent(n);
            // Text content longer than 50 characters is cut to its first 50 followed by "...".
            if (content.length() > 50) {
              content = content.substring(0, 50) + "...";
            }
            resString += "\"" + content + "\", ";
          } else {
            resString += XmlTools.getNodeTypeName(n.getNodeType(), false) + ", ";
          }
        } else if (o instanceof String) {
          resString += "\"" + o.toString() + "\", ";
        } else if (o instanceof NamespaceIterator.NamespaceNodeImpl) {
          NamespaceIterator.NamespaceNodeImpl nni = (NamespaceIterator.NamespaceNodeImpl) o;
          resString += nni.getStringValue() + ", ";
        } else  {
          resString += o.toString() + ", ";
        }
        // c counts every item in the sequence, nodes and atomic values alike.
        c++;
      }
      // Removes the trailing ", " before closing the parenthesis. Example: two strings a and b
      // give ( "a", "b" ).
      if (resString.endsWith(", ")) {
        resString = resString.substring(0, resString.length() - 2);
      }
      resString += " )";
      // The list shows the same List object that was walked here, so list indexes match the
      // positions stored in the nodes' user data.
      resultList.setModel(new XPathResultListModel(reslist));
      resultList.setCellRenderer(new XPathResultListCellRenderer(this, showcontent));
    }
    // Singular wording for exactly one item; 0 and anything above 1 use "Elements".
    if (c == 1) {
      resultCountLabel.setText("1 Element");
    } else {
      resultCountLabel.setText(c + " Elements");
    }
    resultText.setForeground(Color.black);
    // The summary line is capped at 500 characters followed by "...".
    if (resString.length() > 500) resString = resString.substring(0, 500) + "...";
    resultText.setText(resString);
    // An empty sequence leaves c at 0 and the list model empty. With a null query the empty state
    // is shown without the message.
    if (c == 0 && query != null) {
      resultListScrollPane.setVisible(false);
      resultErrorLabel.setVisible(true);
      resultErrorLabel.setText("Emtpy Result Sequence for " + query);
    }
    // Repaints so the renderer picks up the new highlight map contents.
    docTree.repaint();
  }

  public void selectTreeElement(Object o) {
    // For a Node, selects its path from the root with expandsSelectedPaths on, so every ancestor
    // opens and the row becomes visible. Any other value, including null, clears the selection,
    // which makes the tree listener disable Set Root.
    if (o!=null && o instanceof Node) {
      Object[] opath = XmlTools.getRootPath(o);
      docTree.setExpandsSelectedPaths(true);
      docTree.setSelectionPath(new TreePath(opath));
    } else {
      docTree.clearSelection();
    }
  }

  public void addQueryHistory(String q) {
    // Removes every existing copy of the query through the iterator, the only safe way to delete
    // while iterating, so the query appears once, at the front.
    Iterator i = queryHistory.iterator();
    while (i.hasNext()) {
      String s = (String)i.next();
      if (q.equals(s)) {
        i.remove();
      }
    }
    // Example: with history [b, a], adding a gives [a, b]. A new query on a full list of ten
    // briefly makes eleven entries, and the next step drops the oldest.
    queryHistory.add(0, q);
    if (queryHistory.size() > 10) {
      queryHistory.remove(10);
    }
    updateQueryHistory();
  }

  private void updateQueryHistory() {
    // Sets a fresh model each time so the drop-down shows the reordered history; the new model
    // starts with its first entry, the newest query, selected.
    queryField.setModel(new DefaultComboBoxModel(queryHistory));
    queryField.repaint();
  }

  public void setEvalRoot(Object n) {
    // Makes sure the slot exists, then writes the node into index 0.
    if (evalroot == null) {
      evalroot = new Object[1];
    }
    evalroot[0] = n;
    // No type check is made here. invalidate and repaint make the renderer redraw with the new
    // root marked.
    docTree.invalidate();
    docTree.repaint();
  }
  public Object getEvalRoot() {
    // The document after setXmlDoc, the node chosen with Set Root afterwards, and null before any
    // document is loaded.
    return evalroot[0];
  }

  public void setReOpenEnabled(boolean en) {
    // Switches the Reopen item, which starts disabled.
    reOpenMenuItem.setEnabled(en);
  }

  public void addExampleFile(String uri) {
    final String uri2 = uri;
    final File f = new File(uri);
    JMenuItem exampleItem = new JMenuItem();
    // The label is the last path element, e.g. "samples/books.xml" is shown as "books.xml". The
    // tooltip keeps the full string, and a click passes the original string to loadURI. Each call
    // appends a new item with no duplicate check.
    exampleItem.setText(f.getName());
    exampleItem.setToolTipText(uri2);
    exampleItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        ctrl.loadURI(uri2);
      }
    });
    fileSampleSubMenu.add(exampleItem);
  }

} //  @jve:decl-index=0:visual-constraint="83,27"
