package galrafen.xpathway;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * List model over the items of an XPath result sequence, in sequence order.
 */
public class XPathResultListModel extends AbstractListModel {

	private static final long serialVersionUID = 1L;

	List result;

	public XPathResultListModel(List result) {
		this.result = result;
	}

	public int getSize() {
		return result.size();
	}

	public Object getElementAt(int index) {
		return result.get(index);
	}
}
