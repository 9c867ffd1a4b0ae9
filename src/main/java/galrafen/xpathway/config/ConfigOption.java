/*
 * Contract for a typed setting that holds a value, applies it and places itself in a menu or
 * component.
 */
package galrafen.xpathway.config;

import javax.swing.JComponent;
import javax.swing.JMenu;

public interface ConfigOption<CfgType> {

	public void setValue(CfgType val);
	public CfgType getValue();
	public void apply();
	public void addAsMenuitem(JMenu aMenu);
	public void addAsComponent(JComponent aComponent);
}
