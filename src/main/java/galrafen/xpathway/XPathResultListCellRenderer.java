/*
 * Draws each XPath result in a JList as one panel: the position number at the top left, the type
 * name at the top right, the content in the middle and, for DOM nodes, the path from the root
 * along the bottom. The content comes from toString for atomic values, from the string value for
 * Saxon namespace nodes, and for DOM nodes from their own value, their name, or their whole text
 * content when showcontent is set. The type name is chosen by an ordered chain of instanceof
 * tests, with the simple class name as the fallback. The same panel instance is returned for every
 * cell, so each call resets the labels it shows.
 */
package galrafen.xpathway;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.math.BigDecimal;
import java.math.BigInteger;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.xml.namespace.QName;

import net.sf.saxon.om.NamespaceIterator;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.DateValue;
import net.sf.saxon.value.DayTimeDurationValue;
import net.sf.saxon.value.TimeValue;

import org.w3c.dom.Node;

/**
 * One instance draws every cell, so whatever one call leaves in the labels stays until a later
 * call changes it.
 */
public class XPathResultListCellRenderer extends JPanel implements
		ListCellRenderer
{

	private static final long serialVersionUID = 1L;

	private JLabel numberLabel = null;

	private JLabel contentLabel = null;

	private JLabel typeLabel = null;

	XPathwayView view = null;

	/**
	 * Fixed at construction and used for every cell drawn by this renderer.
	 */
	boolean showcontent = false;

	private JLabel pathLabel = null;

	public XPathResultListCellRenderer(XPathwayView view, boolean showcontent)
	{
		super();
		// Builds the labels and layout first. initialize() does not read view or showcontent, so
		// assigning them afterwards is fine.
		initialize();
		this.view = view;
		this.showcontent = showcontent;

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// The path label spans both columns of row 2, below the content.
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridwidth = 2;
		gridBagConstraints11.ipady = 0;
		gridBagConstraints11.insets = new Insets(0, 0, 2, 0);
		gridBagConstraints11.gridy = 2;
		pathLabel = new JLabel();
		pathLabel.setText("Path");
		pathLabel.setOpaque(false);
		pathLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints2.fill = GridBagConstraints.NONE;
		gridBagConstraints2.insets = new Insets(3, 0, 0, 5);
		gridBagConstraints2.gridy = 0;
		typeLabel = new JLabel();
		typeLabel.setText("Type");
		typeLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		typeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// The content spans both columns of row 1 and takes all extra width and height, so it
		// stays centred while the number and type keep the top corners.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.ipadx = 0;
		gridBagConstraints1.ipady = 1;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTH;
		gridBagConstraints1.gridy = 1;
		contentLabel = new JLabel();
		contentLabel.setText("Value");
		contentLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		contentLabel.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.weighty = 0.0;
		gridBagConstraints.insets = new Insets(3, 5, 0, 0);
		gridBagConstraints.gridy = 0;
		numberLabel = new JLabel();
		numberLabel.setText("1");
		numberLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		this.setLayout(new GridBagLayout());
		// The preferred height of 50 sets the row height in the list.
		this.setPreferredSize(new Dimension(130, 50));
		this.setSize(new Dimension(130, 57));
		this.setBorder(javax.swing.BorderFactory.createLineBorder(
				SystemColor.control, 1));
		this.add(numberLabel, gridBagConstraints);
		this.add(contentLabel, gridBagConstraints1);
		this.add(typeLabel, gridBagConstraints2);
		this.add(pathLabel, gridBagConstraints11);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		// Selected and focused cells share the selection background, and all other cells get a
		// fixed light grey.
		if (isSelected)
		{
			this.setBackground(list.getSelectionBackground());
		}
		else if (cellHasFocus)
		{
			this.setBackground(list.getSelectionBackground());
		}
		else
			this.setBackground(new Color(0xE9, 0xE9, 0xE9));

		// Atomic results such as numbers and strings keep this toString text.
		String content = value.toString();

		if (value instanceof NamespaceIterator.NamespaceNodeImpl)
		{
			NamespaceIterator.NamespaceNodeImpl nni = (NamespaceIterator.NamespaceNodeImpl) value;
			content = nni.getStringValue();
			// Namespace nodes show no path.
			pathLabel.setVisible(false);
		}
		else if (value instanceof Node)
		{
			// showcontent shows the text content of the whole subtree; otherwise the node's own
			// value, or its name for nodes without a value such as elements. Values are wrapped in
			// „ and “ quotes. A document node shows the text content of its root element.
			if (showcontent)
			{
				content = "" + '\u201e' + XmlTools.getTextContent((Node) value)
						+ '\u201c';
			}
			else
			{
				if (((Node) value).getNodeValue() != null)
					content = '\u201e' + ((Node) value).getNodeValue() + '\u201c';
				else
					content = ((Node) value).getNodeName();
			}
			// If building the path throws, the trace goes to standard output and pathLabel keeps
			// the text and visibility from the cell drawn before.
			try
			{
				String path = XmlTools.getRootPathString((Node) value);
				pathLabel.setText(path);
				pathLabel.setToolTipText(path);
				pathLabel.setVisible(true);
			}
			catch (Exception e)
			{
				System.out.println(e);
				e.printStackTrace();
			}
		}
		else
			pathLabel.setVisible(false);

		// The simple class name is the fallback for unlisted types. The first matching test wins,
		// so CDATASection is checked before its supertype Text, Text before CharacterData, and the
		// Node test comes after the specific DOM interfaces.
		String type = value.getClass().getSimpleName();
		if (value instanceof Float)
			type = "xs:float";
		else if (value instanceof Boolean)
			type = "xs:boolean";
		else if (value instanceof Double)
			type = "xs:double";
		else if (value instanceof Float)
			type = "xs:float";
		else if (value instanceof QName)
			type = "xs:QName";
		else if (value instanceof BigDecimal)
			type = "xs:decimal"; // Java:BigDecimal
		else if (value instanceof BigInteger)
			type = "xs:integer"; // Java:BigInteger
		else if (value instanceof org.w3c.dom.Attr)
			type = "Attribute"; // Java:Attribute
		else if (value instanceof org.w3c.dom.CDATASection)
			type = "CDATA"; // Java:CDATASection
		else if (value instanceof org.w3c.dom.Text)
			type = "Text"; // Java:Text
		else if (value instanceof org.w3c.dom.CharacterData)
			type = "CharData"; // Java:CharacterData
		else if (value instanceof org.w3c.dom.Document)
			type = "Document"; // Java:Document
		else if (value instanceof org.w3c.dom.Element)
			type = "Element"; // Java:Element
		else if (value instanceof org.w3c.dom.Entity)
			type = "Entity"; // Java:Entity
		else if (value instanceof org.w3c.dom.Node)
			type = "Node"; // Java:Node
		else if (value instanceof DateValue)
			type = "xs:date";
		else if (value instanceof DateTimeValue)
			type = "xs:dateTime";
		else if (value instanceof TimeValue)
			type = "xs:time";
		else if (value instanceof DayTimeDurationValue)
			type = "xs:dayTimeDuration";
		else if (value instanceof NamespaceIterator.NamespaceNodeImpl)
			type = "namespace";
		else if (value instanceof String)
			type = "xs:string";
		typeLabel.setText(type);
		// The displayed number is one-based, so index 0 shows "1".
		numberLabel.setText("" + (index + 1));
		// The content is set last, after the type and number, and holds whichever text the node or
		// value branch chose.
		contentLabel.setText(content);
		return this;

	}

}
