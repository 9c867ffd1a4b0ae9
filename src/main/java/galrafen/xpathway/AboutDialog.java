/*
 * A small About window that shows "XPathway" followed by the controller's VERSION constant, with
 * an OK button that disposes it. The constructor calls initialize, which asks for the content
 * pane. That getter builds the centred label and asks for the button panel, which in turn asks for
 * the button, so the whole tree exists before pack measures it. Each getter builds its part only
 * on its first call and returns the same instance afterwards.
 */
package galrafen.xpathway;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows the program's name and version; its OK button closes it.
 */
public class AboutDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JLabel nameLabel = null;
  private JPanel buttonPanel = null;
  private JButton okButton = null;

  /**
   * Creates the dialog; owner may be null.
   */
  public AboutDialog(Frame owner) {
    // The owner is handed to JDialog unchanged. With a null owner the dialog has no parent window,
    // and the later setLocationRelativeTo(null) centres it on the screen instead.
    super(owner);
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    this.setTitle("About XPathway");
    this.setContentPane(getJContentPane());
    // pack has to run after the content pane is set so that it measures the label and button. It
    // also has to run before positioning, because the centring uses the packed size.
    this.pack();
    this.setLocationRelativeTo(getOwner());
  }

  /**
   * This method initializes jContentPane
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // The null check builds the label and panels only once, so calling this getter again neither
    // rebuilds them nor adds them a second time.
    if (jContentPane == null) {
      nameLabel = new JLabel();
      nameLabel.setText("XPathway " + XPathwayController.VERSION);
      nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
      // This empty border leaves a margin of 20 px above, 10 px below and 40 px on each side of
      // the text, and pack counts it in the window size.
      nameLabel.setBorder(BorderFactory.createEmptyBorder(20, 40, 10, 40));
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(nameLabel, java.awt.BorderLayout.CENTER);
      jContentPane.add(getButtonPanel(), java.awt.BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  /**
   * This method initializes buttonPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      buttonPanel.setLayout(new FlowLayout());
      buttonPanel.add(getOkButton(), null);
    }
    return buttonPanel;
  }

  /**
   * This method initializes okButton
   *
   * @return javax.swing.JButton
   */
  private JButton getOkButton() {
    if (okButton == null) {
      okButton = new JButton();
      okButton.setText("OK");
      okButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // dispose closes the window and releases it, so afterwards the dialog is no longer
          // showing.
          dispose();
        }
      });
    }
    return okButton;
  }
}
