package galrafen.xpathway;

import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Presents a DOM tree to JTree, placing each node's attributes before its child nodes in one
 * shared index range.
 */
public class XMLjTreeModel implements TreeModel { 

	LinkedList<TreeModelListener> listeners = new LinkedList<TreeModelListener>();

	Node root;
	public XMLjTreeModel(Node document) {
		root=document;
	}
	// basics
	/**
	 * Retrieve the attribute or DOM-child at the index position within
	 * value (attributes first) or <code>null</code> if no such object exists.
	 */
	public Object getChild(Object value, int index) {
 		if (!(value instanceof Node))
			return null;
 		Node n=(Node)value;
 		int attrlen=(n.getAttributes()==null) ? 0 : n.getAttributes().getLength();
		// Indexes below attrlen address attributes, higher ones child nodes; e.g. with 2
		// attributes, index 3 is the second child node.
		if (index>=attrlen)
			return n.getChildNodes().item(index - attrlen);
		else
			return n.getAttributes().item(index);
	}

	/**
	 * Retrieve the number of <code>Node</code>-children in the 
	 * list returned from <code>n#getChildNodes()</code> plus the
	 * number of attributes.
	 */
	public int getChildCount(Object value) {
		if (!(value instanceof Node))
			return 0;
 		Node n=(Node)value;
 		int childCount=n.getChildNodes().getLength();
 		int attrCount=(n.getAttributes()==null) ? 0 : n.getAttributes().getLength();
		return childCount+attrCount;
	}

	/**
	 * Retrieve the index position of the child within n or -1 if
	 * child is not a child of n.
	 */
	public int getIndexOfChild(Object value, Object child) {
		if (!(value instanceof Node) || !(child instanceof Node))
			return -1;
 		Node n=(Node)value;
 		Node c=(Node)child;
		NamedNodeMap al=n.getAttributes();
		int attrlen=(al==null) ? 0 : al.getLength();
		// isSameNode compares identity, so an equal but distinct node is not found here.
		if (al!=null) {
			for (int i=0;i<al.getLength();i++)
			{
				if (c.isSameNode(al.item(i)))
					return i;
			}
		}
		NodeList nl=n.getChildNodes();
		for (int i=0;i<nl.getLength();i++) {
			if (c.isSameNode(nl.item(i)))
				return i+attrlen;
		}
		// Returned for a child that is neither an attribute nor a child node of value.
		return -1; 
	}

	/**
	 * Retrieve the root document node.
	 */
	public Object getRoot() {
		return root;
	}

	/**
	 * Returns <code>true</code> is the received object
	 * is an Attribute, a Text or a Comment component.
	 */
	public boolean isLeaf(Object value) {
		// Values that are not Nodes are leaves, matching getChildCount returning 0 for them.
		if (!(value instanceof Node))
			return true;
 		Node n=(Node)value;
		// All other node types, including empty elements, are shown as expandable.
		if ((n.getNodeType()==Node.ATTRIBUTE_NODE)||
			 (n.getNodeType()==Node.TEXT_NODE)||
			 (n.getNodeType()==Node.COMMENT_NODE)||
			 (n.getNodeType()==Node.TEXT_NODE))
			return true;
		return false;
	}


	// modification
	/**
	 * Changes in the JTree object get notified using standard TreeModelEvent's.
	 */
	public void addTreeModelListener(TreeModelListener l) { 
		listeners.add(l);
	}

	/**
	 * Removal of TreeModelListeners. 
	 */
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Message from the JTree because the user has edited a node name in place.
	 */
	public void valueForPathChanged(TreePath path, Object newvalue) {
		ListIterator<TreeModelListener> li=listeners.listIterator();
		while (li.hasNext()) {
			TreeModelListener l=li.next();
		}
	}

}
