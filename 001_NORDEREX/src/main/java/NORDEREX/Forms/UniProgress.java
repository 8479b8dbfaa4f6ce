/*
 * A non-modal dialog that shows a progress bar with a line of text below it, owned by either a
 * JDialog or a JFrame. Code that runs a long task keeps a reference to it and calls
 * updateProgress, either with new text and a value or with a value alone. getText returns whatever
 * text was last shown. The user cannot close the dialog, so the code that opened it must hide or
 * dispose it.
 */
package NORDEREX.Forms;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class UniProgress extends javax.swing.JDialog {

    /** What the dialog shows */
    public enum progOptions {
        /** a progress bar and a line of text */
        BARANDTEXT
    }

    /** Creates new form UniProgress */
    public UniProgress(JDialog owner, String title, progOptions options) {
        // The false argument makes the dialog non-modal, so setVisible returns at once and the
        // caller can go on to push updates.
        super(owner, title, false);
        initComponents();
    }

    /** Creates new form UniProgress */
    public UniProgress(JFrame owner, String title, progOptions options) {
        super(owner, title, false);
        initComponents();
    }

    /**
     * initComponents sets no range, so the bar keeps JProgressBar's default range of 0 to 100 and
     * prog is a percentage. The bar's model clamps values outside that range, so 150 shows as 100.
     */
    public void updateProgress(String progString, int prog) {
        progressLabel.setText(progString);
        progressBar.setValue(prog);
    }

    /**
     * The label keeps the text from the last two-argument call.
     */
    public void updateProgress(int prog) {
        progressBar.setValue(prog);
    }

    public String getText() {
        return progressLabel.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        progressBar = new javax.swing.JProgressBar();
        progressLabel = new javax.swing.JLabel();

        // The close button is ignored, so a running task's dialog cannot be dismissed by the user.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        // With no string set, the painted string is the percent complete, for example "40%" after
        // updateProgress(40).
        progressBar.setStringPainted(true);

        // A single space gives the label a text height, so pack reserves a row for it before the
        // first update.
        progressLabel.setText(" ");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(progressBar, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .addComponent(progressLabel, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progressLabel)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    // End of variables declaration//GEN-END:variables
}
