/*
 * Modal, borderless about box showing the program's icon, its name and version, and a clickable
 * logo that opens a web page in the default browser. The constructor stores the program name in
 * static state before building the widgets, because the icon path is derived from it, then sets
 * the name and version text and packs again. The OK button disposes the dialog, since there is no
 * title bar to close it.
 */
package NORDEREX.Forms;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;

public class UniAboutDialog extends javax.swing.JDialog {

    /**
     * Static so that initComponents can build the icon path from it; each new dialog overwrites
     * it.
     */
    private static String programName = null;
    /** Creates new form UniAboutDialog */
    public UniAboutDialog(Frame parent, String progName, String version) {
        super(parent, true);
        // Must come before initComponents, which reads programName to load the icon.
        programName = progName;
        initComponents();
        // The HTML label puts the name in bold on one line and the version on the next.
        jLabel5.setText("<html><b>" + progName + "</b><br>" + version + "</html>");
        // A raised bevel outlines the window, which has no frame of its own.
        getRootPane().setBorder(BorderFactory.createRaisedBevelBorder());
        setLocationRelativeTo(parent);
        // Packs again so the size fits the label text set above.
        pack();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        picBackground = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setLayout(null);

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        mainPanel.add(jButton1);
        jButton1.setBounds(145, 300, 70, 20);

        // Style 3 is Font.BOLD combined with Font.ITALIC.
        jLabel5.setFont(new java.awt.Font("Arial", 3, 18));
        jLabel5.setForeground(new java.awt.Color(255, 255, 255));
        mainPanel.add(jLabel5);
        jLabel5.setBounds(185, 30, 190, 100);

        // The icon resource is named after the lowercased program name, e.g. "Order" loads
        // /NORDEREX/Images/order.png.
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/" + programName.toLowerCase() + ".png")));
        mainPanel.add(jLabel2);
        jLabel2.setBounds(30, 20, 150, 150);

        jLabel3.setForeground(new java.awt.Color(255, 255, 255));
        jLabel3.setText("<html>© Copyright Northwind Works™ 2008</html>");
        mainPanel.add(jLabel3);
        jLabel3.setBounds(50, 270, 250, 30);

        jLabel1.setBackground(java.awt.SystemColor.window);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/UNIBASE logo-transparent-310x155.png"))); // NOI18N
        jLabel1.setText("jLabel1");
        jLabel1.setFocusable(false);
        jLabel1.setToolTipText("click here to navigate to our website...");
        // A hand cursor while hovering marks the logo as clickable. A click opens the site through
        // the JDIC Desktop API, and any failure is ignored, so the click simply does nothing.
        jLabel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent me) {
                jLabel1.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
            }
            public void mouseExited(java.awt.event.MouseEvent me) {
                jLabel1.setCursor(java.awt.Cursor.getDefaultCursor());
            }
            public void mouseClicked(java.awt.event.MouseEvent me) {
                try {
                    java.net.URL url = new java.net.URL("http://www.northwind-works.example");
                    org.jdesktop.jdic.desktop.Desktop.browse(url);
                } catch (java.lang.Exception e) {
                }
            }
        });
        mainPanel.add(jLabel1);
        jLabel1.setBounds(20, 110, 300, 220);

        // Added last, so under the null layout it paints beneath every earlier component; the
        // negative offset shows a section of the larger image behind the panel.
        picBackground.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/blueBackround.jpg")));
        picBackground.setText("jLabel2");
        mainPanel.add(picBackground);
        picBackground.setBounds(-100, -150, 640, 540);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.PREFERRED_SIZE, 332, GroupLayout.PREFERRED_SIZE)
        );
        pack();
    }//GEN-END:initComponents

    /**
     * The only way to close the dialog from inside it; dispose releases the window.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        this.dispose();
}//GEN-LAST:event_jButton1ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel picBackground;
    // End of variables declaration//GEN-END:variables
}
