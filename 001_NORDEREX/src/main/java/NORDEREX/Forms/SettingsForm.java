/*
 * Modal proxy settings dialog: the constructor picks one of three connection modes from the
 * caller's proxy array, then fills or disables the text fields to match. The radio button handlers
 * keep the enabled fields in step with the chosen mode. Apply checks the manual-proxy fields,
 * encodes the choice into the static returnString and hides the dialog. Cancel sets returnString
 * to null and hides it. The server chosen through the Advanced dialog lives in static state read
 * by getServer, so all instances share returnString, currentServer and defaultServer, and a caller
 * reads them after the modal dialog is hidden.
 */
package NORDEREX.Forms;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class SettingsForm extends javax.swing.JDialog {

    /**
     * Result of the last Apply or Cancel: null for a direct connection or a cancel, otherwise a
     * "~"-joined string of proxy, port, user name and password. It is static and the constructor
     * does not reset it, so closing the dialog by its window frame leaves whatever value an
     * earlier use set.
     */
    public static String returnString = null;
    /**
     * Holds the most recent Advanced dialog opened from this form; each press of Advanced replaces
     * it.
     */
    private static Advanced advanced = null;
    /**
     * Server in use, taken from servers[0] on construction and replaced by whatever the Advanced
     * dialog returns; getServer exposes it.
     */
    private static String currentServer;
    /**
     * Fallback server from servers[1], handed to the Advanced dialog together with the current
     * one.
     */
    private static String defaultServer;

    /** Creates new form SettingsForm */
    public SettingsForm(java.awt.Frame parent, String[] proxyParms, String[] servers) {
        // Modal, so a caller's setVisible(true) blocks until Apply or Cancel hides the dialog.
        super(parent, true);
        initComponents();
        // A null array means direct connection. A non-null array must hold at least four entries
        // (proxy, port, user name, password), and an empty proxy entry selects browser settings.
        // Example: {"", "", "bob", "pw"} selects browser mode with only the name and password
        // fields editable.
        if (proxyParms == null) {
            directConnection.setSelected(true);
            proxyField.setEnabled(false);
            portField.setEnabled(false);
            nameField.setEnabled(false);
            passwordField.setEnabled(false);
        } else if (proxyParms[0].equals("")) {
            browserConnection.setSelected(true);
            proxyField.setEnabled(false);
            portField.setEnabled(false);
            nameField.setText(proxyParms[2]);
            passwordField.setText(proxyParms[3]);
        } else {
            proxyConnection.setSelected(true);
            proxyField.setText(proxyParms[0]);
            portField.setText(proxyParms[1]);
            nameField.setText(proxyParms[2]);
            passwordField.setText(proxyParms[3]);
        }
        // servers needs at least two entries: the current server first, then the default.
        currentServer = servers[0];
        defaultServer = servers[1];
        setLocationRelativeTo(parent);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds every widget, wires each radio button and button to its handler and lays them
        // out; the constructor calls it before touching any field.
        buttonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        directConnection = new javax.swing.JRadioButton();
        proxyConnection = new javax.swing.JRadioButton();
        applyButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        proxyField = new javax.swing.JTextField();
        portField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        nameField = new javax.swing.JTextField();
        passwordField = new javax.swing.JPasswordField();
        advancedButton = new javax.swing.JButton();
        browserConnection = new javax.swing.JRadioButton();

        // Grouping makes the three connection choices mutually exclusive, and the constructor
        // always selects one of them.
        buttonGroup.add(directConnection);
        buttonGroup.add(proxyConnection);
        buttonGroup.add(browserConnection);

        // Closing through the window frame disposes the dialog without running either button
        // handler.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Proxy Settings");
        setResizable(false);

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Settings"));

        directConnection.setText("Direct connection to the Internet");
        directConnection.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        directConnection.setMargin(new java.awt.Insets(0, 0, 0, 0));
        directConnection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                directConnectionActionPerformed(evt);
            }
        });

        proxyConnection.setText("Manual proxy configuration:");
        proxyConnection.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        proxyConnection.setMargin(new java.awt.Insets(0, 0, 0, 0));
        proxyConnection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proxyConnectionActionPerformed(evt);
            }
        });

        applyButton.setText("Apply");
        applyButton.setToolTipText("Apply these settings");
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Absolute positioning: the proxy and credential fields are placed by the setBounds calls
        // below, on rows 30 pixels apart.
        jPanel1.setLayout(null);

        jLabel4.setText("HTTP Proxy:");
        jPanel1.add(jLabel4);
        jLabel4.setBounds(10, 10, 70, 20);

        proxyField.setColumns(3);
        jPanel1.add(proxyField);
        proxyField.setBounds(80, 10, 160, 20);

        jPanel1.add(portField);
        portField.setBounds(290, 10, 40, 20);

        jLabel5.setText("Port:");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(250, 10, 40, 20);

        jLabel6.setText("User Name:");
        jPanel1.add(jLabel6);
        jLabel6.setBounds(10, 40, 70, 20);

        jLabel7.setText("Password:");
        jPanel1.add(jLabel7);
        jLabel7.setBounds(10, 70, 70, 20);

        jPanel1.add(nameField);
        nameField.setBounds(80, 40, 250, 20);

        jPanel1.add(passwordField);
        passwordField.setBounds(80, 70, 250, 20);

        advancedButton.setText("Advanced");
        advancedButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                advancedButtonActionPerformed(evt);
            }
        });

        browserConnection.setText("Use default browser settings");
        browserConnection.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        browserConnection.setMargin(new java.awt.Insets(0, 0, 0, 0));
        browserConnection.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browserConnectionActionPerformed(evt);
            }
        });

        // Stacks the three radio buttons, the field panel and the button row vertically; Advanced
        // sits on the left, 106 pixels before Apply and Cancel.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(directConnection, GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
                        .addGap(50, 50, 50))
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(browserConnection, GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
                        .addGap(50, 50, 50))
                    .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(proxyConnection, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
                            .addGroup(mainPanelLayout.createSequentialGroup()
                                .addGap(9, 9, 9)
                                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(mainPanelLayout.createSequentialGroup()
                                        .addComponent(advancedButton)
                                        .addGap(106, 106, 106)
                                        .addComponent(applyButton, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 345, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap())))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(directConnection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(browserConnection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(proxyConnection)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(applyButton)
                    .addComponent(cancelButton)
                    .addComponent(advancedButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }//GEN-END:initComponents

    /**
     * Direct mode needs no proxy or credentials, so all four fields are disabled; applyButton then
     * skips validation because portField is disabled.
     */
    private void directConnectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_directConnectionActionPerformed
        proxyField.setEnabled(false);
        portField.setEnabled(false);
        nameField.setEnabled(false);
        passwordField.setEnabled(false);
    }//GEN-LAST:event_directConnectionActionPerformed

    /**
     * Manual proxy enables all four fields; an enabled portField is how applyButton recognizes
     * this mode and decides to validate.
     */
    private void proxyConnectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_proxyConnectionActionPerformed
        proxyField.setEnabled(true);
        portField.setEnabled(true);
        nameField.setEnabled(true);
        passwordField.setEnabled(true);
    }//GEN-LAST:event_proxyConnectionActionPerformed

    /**
     * Discards the choice by nulling returnString, and hiding the modal dialog releases the
     * caller. A server already changed through Advanced stays changed.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        returnString = null;
        this.setVisible(false);
}//GEN-LAST:event_cancelButtonActionPerformed

    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_applyButtonActionPerformed
        // Validation runs only in manual proxy mode, the only mode in which portField is enabled.
        // Server and port are required, and a user name only when a password was typed. Example:
        // server "host", empty port, password "x" and no name lists "Proxy Port" and "User Name",
        // and the dialog stays open with returnString untouched.
        if (portField.isEnabled()) {
            String msg = "";
            if (proxyField.getText().equals("")) {
                msg = msg + "Proxy Server\r\n";
            }
            if (portField.getText().equals("")) {
                msg = msg + "Proxy Port\r\n";
            }
            if (!String.valueOf(passwordField.getPassword()).equals("")) {
                if (nameField.getText().equals("")) {
                    msg = msg + "User Name\r\n";
                }
            }
            if (!msg.equals("")) {
                String newMsg = "Please complete the following before saving:\r\n" + msg;
                JOptionPane.showMessageDialog(this, newMsg, "Proxy Settings", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (directConnection.isSelected()) {
            returnString = null;
        } else if (browserConnection.isSelected()) {
            String name = nameField.getText();
            String password = String.valueOf(passwordField.getPassword());
            // In browser mode a blank user name turns both name and password into the literal text
            // "null", even if a password was typed. Example: name "" with password "abc" gives
            // "null~null~null~null~", while name "bob" with an empty password gives
            // "null~null~bob~~".
            if (name.equals("")) {
                name = "null";
                password = "null";
            }
            // The literal "null" stands in the proxy and port slots, and this form ends with a
            // trailing "~" that the manual form lacks.
            returnString = "null~null~" + name + "~" + password + "~";
        } else {
            // Manual mode joins the four fields as typed, with no "null" substitution, e.g.
            // "host~8080~~" when no credentials are given.
            returnString = proxyField.getText() + "~" + portField.getText() + "~" + nameField.getText() + "~" + String.valueOf(passwordField.getPassword());
        }
        // Hiding returns control to the caller blocked in setVisible(true), which can then read
        // returnString.
        this.setVisible(false);
}//GEN-LAST:event_applyButtonActionPerformed

    private void advancedButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_advancedButtonActionPerformed
        // The cast relies on the dialog's owner being the Frame the constructor received.
        advanced = new Advanced((java.awt.Frame) this.getParent(), true, defaultServer, currentServer);
        advanced.setVisible(true);
        // The server is read after setVisible returns; any exception from getServer is swallowed
        // and leaves currentServer as it was.
        try {
            currentServer = advanced.getServer();
        } catch (Exception e) {
            //do nothing
        }
}//GEN-LAST:event_advancedButtonActionPerformed

    /**
     * Browser mode disables proxy and port but keeps the credentials editable; with portField
     * disabled, applyButton skips validation.
     */
    private void browserConnectionActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browserConnectionActionPerformed
        proxyField.setEnabled(false);
        portField.setEnabled(false);
        nameField.setEnabled(true);
        passwordField.setEnabled(true);
    }//GEN-LAST:event_browserConnectionActionPerformed

    /**
     * Static, so it can be read after the dialog is gone; returns the constructor's server or the
     * last Advanced choice, even if the dialog was then cancelled.
     */
    public static String getServer() {
        return currentServer;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton advancedButton;
    private javax.swing.JButton applyButton;
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton directConnection;
    private javax.swing.JRadioButton browserConnection;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JTextField nameField;
    /**
     * getPassword returns a char array, which is converted with String.valueOf wherever it is
     * compared or joined.
     */
    private javax.swing.JPasswordField passwordField;
    /**
     * Its enabled state marks manual proxy mode for applyButton.
     */
    private javax.swing.JTextField portField;
    private javax.swing.JRadioButton proxyConnection;
    private javax.swing.JTextField proxyField;
    // End of variables declaration//GEN-END:variables
}
