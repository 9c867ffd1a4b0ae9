/*
 * Renders each DOM node in a JTree as a panel of small fields: the base renderer's icon, the node
 * name in bold, a coloured type tag, the node value, the namespace URI and, for collapsed nodes, a
 * one-line attribute summary. The background shows selection and highlighting, and yellow is
 * blended with the selection colour when both apply. The node equal to evalroot[0] gets a red
 * border. Values that are not DOM nodes fall back to the default rendering.
 */
package galrafen.xpathway;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLjTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Only the keys matter, since a non-null value marks a node as highlighted. The table and
	 * array are kept by reference, so changes the caller makes show on the next repaint, and
	 * evalroot must have at least one element.
	 */
	Hashtable highlighted=null;
	Object[] evalroot;
	
	public XMLjTreeCellRenderer(Hashtable selected, Object[] evalroot)
	{
		highlighted=selected;
		this.evalroot=evalroot;
	}

	/**
	 * Create a composite component consisting of a node name, its
	 * node type and node content.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object valueObj,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus)
	{

		Node n=null;
		if (valueObj instanceof Node)
		{
			n=(Node)valueObj;

		// The base renderer gets empty text and selection and focus set to false, so it adds only
		// the icon and leaves the selection colour to the panel.
		Component c=super.getTreeCellRendererComponent(tree, "", false, expanded, leaf, row,
				false);

		JPanel p = new JPanel(new java.awt.FlowLayout(
				java.awt.FlowLayout.LEFT, 2, 0));
		p.setBorder(null);

		Object ho=highlighted.get(n);
		boolean highlight=(ho!=null);
		boolean isroot=valueObj.equals(evalroot[0]);

		if (isroot)
		{
			p.setBorder(javax.swing.BorderFactory
					.createLineBorder(Color.red));
		}
		if (sel)
		{
			if (highlight)
			{
				// Each channel is the average of yellow and the selection colour. For example,
				// yellow (255,255,0) and a selection colour of (184,207,229) give (219,231,114).
				p.setBackground(new Color(
						(Color.yellow.getRed() + backgroundSelectionColor
								.getRed()) / 2,
						(Color.yellow.getGreen() + backgroundSelectionColor
								.getGreen()) / 2,
						(Color.yellow.getBlue() + backgroundSelectionColor
								.getBlue()) / 2));
			}
			else
				p.setBackground(backgroundSelectionColor);
		}
		else	
		{
			if (highlight)
			{
				p.setBackground(Color.yellow);
			}
			else
				p.setBackground(backgroundNonSelectionColor);
		}
		p.add(c);

		// node name
		if (n.getNodeName() != null && n.getNodeName().length() > 0
				&& !n.getNodeName().equals("#text"))
		{
			JTextField nodename = new JTextField(n.getNodeName());
			nodename.setBackground(c.getBackground());
			nodename.setBorder(null);
			nodename.setFont(nodename.getFont().deriveFont(Font.BOLD));
			p.add(nodename);

		}
		String s = "";
		Color scolor=Color.DARK_GRAY;
		int sfont = Font.ITALIC;
		// Elements get no tag. Unlisted types show their numeric type code in light grey.
		switch (n.getNodeType())
		{
			case Node.ELEMENT_NODE:
				break;
			case Node.ATTRIBUTE_NODE:
				s += "Attr";
				scolor=Color.RED;
				break;
			case Node.TEXT_NODE:
				s += "Text ";
				break;
			case Node.CDATA_SECTION_NODE:
				s += "CData";
				break;
			case Node.ENTITY_REFERENCE_NODE:
				s += "EntityRef";
				break;
			case Node.ENTITY_NODE:
				s += "Entity";
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				s += "ProcIn";
				scolor=Color.LIGHT_GRAY;
				break;
			case Node.COMMENT_NODE:
				s += "Comment";
				scolor=Color.LIGHT_GRAY;
				break;
			case Node.DOCUMENT_NODE:
				s += "Doc";
				scolor=Color.BLUE;
				break;
			case Node.DOCUMENT_TYPE_NODE:
				s += "DocType";
				scolor=Color.BLUE;
				break;
			case Node.DOCUMENT_FRAGMENT_NODE:
				s += "DocFrag";
			scolor=Color.BLUE;
				break;
			case Node.NOTATION_NODE:
				s += "Notation";
				break;
			default:
				s += n.getNodeType();
				scolor=Color.LIGHT_GRAY;
		}
 		if (s.length()>0)
		{
			JTextField typename = new JTextField(s);
			typename.setBackground(c.getBackground());
			typename.setBorder(null);
			typename.setFont(typename.getFont().deriveFont(sfont));
			typename.setForeground(scolor);
			p.add(typename);
		}

		// node value
		s = n.getNodeValue();
		if (s != null && s.length() > 0)
		{
			JTextField tf = new JTextField(s);
			tf.setBackground(c.getBackground());
			tf.setBorder(null);
			tf.setFont(tf.getFont().deriveFont(Font.BOLD));
			tf.setForeground(new Color(0xCC, 0x00, 0x00));
			p.add(tf);

		}
		// namespace
		s = n.getNamespaceURI();
		if (s != null && s.length() > 0)
		{
			JTextField tf = new JTextField("ns:" + s);
			tf.setBackground(c.getBackground());
			tf.setBorder(null);
			tf.setFont(tf.getFont().deriveFont(Font.ITALIC));
			tf.setForeground(Color.BLUE);
			p.add(tf);
		}

		// attributes
		NamedNodeMap nAttr = n.getAttributes();
		// The summary appears only while the node is collapsed. Text over 50 characters is cut to
		// 47 plus "...", so it never exceeds 50.
		if (!expanded && nAttr != null && nAttr.getLength() > 0)
		{
			s = "";
			for (int i = 0; i < nAttr.getLength(); i++)
			{
				// Without Namespace Aware the local name is null, so the full name is shown.
				s += (nAttr.item(i).getLocalName() != null ? nAttr.item(i).getLocalName()
						: nAttr.item(i).getNodeName()) + "="
						+ nAttr.item(i).getNodeValue() + " ";
			}
			if (s.length()>50) s=s.substring(0,47)+"...";
			if (s != null && s.length() > 0)
			{
				JTextField tf = new JTextField(s);
				tf.setBackground(c.getBackground());
				tf.setBorder(null);
				tf.setFont(tf.getFont().deriveFont(Font.ITALIC));
				tf.setForeground(Color.RED);
				p.add(tf);
			}
		}

		return p;

		}
		else
			return super.getTreeCellRendererComponent(tree, valueObj, sel, expanded,
					leaf, row, hasFocus);
	}
}
