/*
 * Stand-in for the outside class centerkey.publicdomain.BareBonesBrowserLaunch, which no
 * registry serves. It holds only the member XPathway calls.
 */
package centerkey.publicdomain;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;

public class BareBonesBrowserLaunch {

	/**
	 * Opens the URL in the desktop's browser: through java.awt.Desktop where it supports BROWSE,
	 * else through xdg-open; where both fail the user is told in a message dialog.
	 */
	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			// falls through to xdg-open
		}
		try {
			Runtime.getRuntime().exec(new String[] { "xdg-open", url });
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Could not open a web browser for\n" + url
					+ "\n" + e.getMessage());
		}
	}
}
