/*
 * Holds a boolean setting with a label and an optional tooltip, and shows it as a check box menu
 * item. Subclasses supply apply. When the box changes, its state is copied into the value and
 * apply runs, before item listeners are told.
 */
package galrafen.xpathway.config;

import java.awt.event.ItemEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;

public abstract class BoolConfigOption implements ConfigOption<Boolean> {

	String display=null;
	protected boolean val=false;
	String tooltip=null;
	public BoolConfigOption(String display,boolean defaultVal,String toolTip)
	{
		this.display=display;
		val=defaultVal;
		tooltip=toolTip;
	}
	
	@Override
	public void addAsComponent(JComponent aComponent) {
	}
	@Override
	public void addAsMenuitem(JMenu aMenu) {
		JCheckBoxMenuItem mi;
		// The check box starts checked or unchecked to match the current value.
		aMenu.add(mi=new JCheckBoxMenuItem(this.display,this.getValue())
		{
			private static final long serialVersionUID = 0L;

			// keep the option value in sync with the check box and apply it
			@Override
			protected void fireItemStateChanged(ItemEvent event) {
				
				// The value is stored before apply is called, so apply sees the new state.
				BoolConfigOption.this.setValue(getState());
				BoolConfigOption.this.apply();
				super.fireItemStateChanged(event);
			}
		});
		// A tooltip is set only when it is non-null and non-empty.
		if(tooltip!=null && tooltip.length()>0)
			mi.setToolTipText(tooltip);
	}

	

	@Override
	public Boolean getValue() {
		return this.val;
	}

	@Override
	public void setValue(Boolean val) {
		this.val=val;
	}

	@Override
	public abstract void apply();
	

}
