/*
 * Keeps an ordered list of options and passes apply and menu-building calls to each one in the
 * order they were added.
 */
package galrafen.xpathway.config;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class Configuration {

	Vector<ConfigOption> options=null;
	public Configuration()
	{
		options=new Vector<ConfigOption>();
	}
	public Configuration(ConfigOption[] opt)
	{
		// The list is sized to the array; a null array throws a NullPointerException here.
		options=new Vector<ConfigOption>(opt.length);
		for(int i=0;i< opt.length;i++)
		{
			this.addOption(opt[i]);
		}
	}
	public void applyAll()
	{
		Iterator<ConfigOption> i=this.options.iterator();
		while(i.hasNext())
			i.next().apply();
	}
	public void addOption(ConfigOption anOption)
	{
		// Duplicates are not checked, so an option added twice is applied twice and shows twice in
		// the menu.
		this.options.add(anOption);
	}
	public void addToMenu(JMenu aMenu)
	{
		Iterator<ConfigOption> i=this.options.iterator();
		while(i.hasNext())
		{
			i.next().addAsMenuitem(aMenu);
		}
	}
	public void addToComponent(JComponent aComponent)
	{
	}
}
