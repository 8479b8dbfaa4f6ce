/*
 * A dialog for choosing the update server URL. It opens with the current server in a text field.
 * Default copies the default server into the field, OK stores the field's text and disposes the
 * dialog, and Cancel or the window's close button disposes it without storing anything. The caller
 * reads getServer after the dialog closes. With modal set to true, setVisible blocks until the
 * dispose, so the read can follow it directly.
 */
package NORDEREX.Forms;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class Advanced extends javax.swing.JDialog {

    /**
     * Only the Default button reads this value, and it only writes it into the text field, so it
     * reaches server only if OK is pressed afterwards.
     */
    private String defaultServer;
    /**
     * Starts as the currentServer argument, and okButtonActionPerformed is the only place that
     * overwrites it. After Cancel or a close with the window's X, getServer returns the value
     * passed in.
     */
    private String server;

    /** Creates new form Advanced */
    public Advanced(java.awt.Frame parent, boolean modal, String defaultServer, String currentServer) {
        super(parent, modal);
        this.defaultServer = defaultServer;
        this.server = currentServer;
        // initComponents creates serverField, so it must run before the setText on the next line,
        // which would otherwise dereference a null field.
        initComponents();
        serverField.setText(currentServer);
        // Centres the dialog over the parent frame. With a null parent, Swing centres it on the
        // screen.
        setLocationRelativeTo(parent);
    }

    /** @return the update server chosen with OK, or the one given when cancelled */
    public String getServer() {
        return server;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        serverField = new javax.swing.JTextField();
        defaultButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing with the window's X disposes the dialog without calling okButtonActionPerformed,
        // so it acts the same as Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Advanced");
        setResizable(false);

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Update Server"));

        jLabel1.setText("Server:");

        defaultButton.setText("Default");
        defaultButton.setToolTipText("Use the default update server");
        defaultButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultButtonActionPerformed(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Horizontally, the label sits before a field that starts 300 wide and can stretch. The
        // button row is trailing-aligned, and a stretchable gap after Default pushes OK (fixed at
        // 72) and Cancel (fixed at 82) to the right edge.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(mainPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(serverField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                        .addComponent(defaultButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically there are two baseline-aligned rows, label with field and then the three
        // buttons. The last container gap can grow, so any extra height goes below the buttons.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(serverField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(defaultButton)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The content pane holds only mainPanel, which stretches in both directions to fill it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Packing sizes the dialog to the preferred sizes set above, and setResizable(false) keeps
        // that size.
        pack();
    }//GEN-END:initComponents

    private void defaultButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_defaultButtonActionPerformed
        // Only the field changes here. If the user presses Default and then Cancel, server keeps
        // the value given to the constructor.
        serverField.setText(defaultServer);
    }//GEN-LAST:event_defaultButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The text is taken unchanged, so an empty field makes getServer return an empty string.
        server = serverField.getText();
        // Disposing ends a modal setVisible call in the caller, which can then read getServer.
        this.dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // server is not touched, so the caller gets back the server it passed in.
        this.dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton defaultButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JTextField serverField;
    // End of variables declaration//GEN-END:variables
}
