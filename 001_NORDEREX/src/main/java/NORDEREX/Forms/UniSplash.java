/*
 * Borderless splash window that shows the program's icon and description while a background thread
 * checks for a newer version and can hand over to an external updater. The constructor parses the
 * "~"-separated program string, removes an old autoupdater.jar from the local folder, starts the
 * update thread, then packs and centers the window. The thread reports progress through
 * updateProgress and a download listener, and asks the user before updating. On consent it
 * launches the updater as a separate process and exits; otherwise, or on any error, it hides the
 * splash.
 */
package NORDEREX.Forms;

import NORDEREX.Main;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import utils.DownloadEvent;
import utils.IDownloadListener;

public class UniSplash extends javax.swing.JFrame {

    /**
     * First "~" field of the program string; it drives the title and the icon path.
     */
    private static String programName = null;
    /**
     * Optional settings file, set only when the program string ends in ".xml". It is static, so an
     * instance without one keeps any value an earlier instance set.
     */
    private static String settingsFile = "";

    /** Creates new form UniSplash */
    public UniSplash(java.awt.Frame parent, String progName, final String remotePath, final String localPath, final String[] proxySettings, final String versionID) {
        programName = progName.split("~")[0];
        // A string ending in ".xml" must have at least three "~" fields, the third being the
        // settings file, which is then cut from the display text. Example: "Order~Sales
        // tool~cfg.xml" gives programName "Order", settingsFile "cfg.xml" and display text
        // "Order~Sales tool".
        if (progName.endsWith(".xml")) {
            settingsFile = progName.split("~")[2];
            progName = progName.substring(0, progName.indexOf("~" + settingsFile));
        }
        setTitle(programName);
        initComponents();
        // Each remaining "~" becomes an HTML line break, so the example shows "Order" above "Sales
        // tool".
        progName = progName.replaceAll("~", "<br>");        
        programText.setText("<html>" + progName + "</html>");
        // Deletes an updater jar left over from an earlier run before a new one may be fetched.
        File file = new File(localPath + "//autoupdater.jar");
        if(file.exists())
        file.delete();
        
        // The work runs on its own thread, so the constructor returns while the check is still
        // going.
        autoUpdate(this, remotePath, localPath, proxySettings, versionID);
        pack();
        // Centering needs the packed size, so it must follow pack.
        center();
    }

    /**
     * Called from the update thread, not from the event dispatch thread.
     */
    private void updateProgress(int prog, String progString) {
        progressBar.setValue(prog);
        progressLabel.setText(progString);
    }

    private void center() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Point center = ge.getCenterPoint();
        // Offsets the screen center by half the window size, e.g. a center of (960, 540) and a
        // 383x285 window give (769, 398).
        int x = center.x - getWidth() / 2;
        int y = center.y - getHeight() / 2;
        setLocation(x, y);
        validate();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPanel = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        programIcon = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        programText = new javax.swing.JLabel();
        progressLabel = new javax.swing.JLabel();
        picBackground = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(null);
        setUndecorated(true);

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));
        mainPanel.setLayout(null);

        progressBar.setStringPainted(true);
        mainPanel.add(progressBar);
        progressBar.setBounds(10, 230, 360, 21);
        mainPanel.add(programIcon);
        programIcon.setBounds(20, 20, 150, 140);
        // Builds the icon path from the lowercased programName, which the constructor sets first.
        programIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/" + programName.toLowerCase() + ".png")));

        jLabel1.setBackground(java.awt.SystemColor.window);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/UNIBASE logo-transparent-310x155.png"))); // NOI18N
        jLabel1.setText("jLabel1");
        jLabel1.setFocusable(false);
        mainPanel.add(jLabel1);
        jLabel1.setBounds(80, 70, 310, 220);

        programText.setFont(new java.awt.Font("Arial", 3, 15));
        programText.setForeground(new java.awt.Color(255, 255, 255));
        mainPanel.add(programText);
        programText.setBounds(180, 20, 190, 100);

        progressLabel.setForeground(new java.awt.Color(255, 255, 255));
        progressLabel.setText("Starting update...");
        mainPanel.add(progressLabel);
        progressLabel.setBounds(10, 250, 360, 14);

        picBackground.setIcon(new javax.swing.ImageIcon(getClass().getResource("/NORDEREX/Images/blueBackround.jpg")));
        picBackground.setText("jLabel2");
        mainPanel.add(picBackground);
        picBackground.setBounds(-3, 0, 390, 290);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
        );
        pack();
    }//GEN-END:initComponents

    private void autoUpdate(final JFrame parent, final String remotePath, final String localPath, final String[] proxySettings, final String versionID) {
        // The worker registers a download listener, checks the version and, on consent, runs the
        // updater; its last steps hide the splash.
        Thread thread = new Thread(new Runnable() {

            public void run() {
                try {
                    // Registered before checkVersion so that later download events update the bar
                    // and the label.
                    Main.addDownloadEventListener(new IDownloadListener() {

                        public void downloadEventOccured(DownloadEvent e) {
                            int type = e.getType();
                            // event types: 0 = download started, 1 = progress, 2 = complete
                            if (type == 0) {
                                progressLabel.setText("Downloading - " + e.getFileName());
                            } else if (type == 1) {
                                // Widening to long before multiplying keeps large sizes from
                                // overflowing int. For 30,000,000 of 60,000,000 bytes the product
                                // is 3,000,000,000, above int's maximum, and the result is 50.
                                int progress = (int) ((long) e.getAlreadyDownloaded() * 100 / e.getTotalSize());
                                progressBar.setValue(progress);
                            } else if (type == 2) {
                                progressBar.setValue(100);
                                // Appends to the current text, e.g. "Downloading - name Complete".
                                progressLabel.setText(progressLabel.getText() + " Complete");
                            }
                        }
                    });

                    updateProgress(0, "Checking for Updates...");
                    boolean update = Main.checkVersion(versionID, remotePath, proxySettings);
                    updateProgress(100, "Check complete.");
                    if (update) {
                        // A null parent centers the prompt on the screen, and the worker thread
                        // waits here for the answer.
                        int doUpdate = javax.swing.JOptionPane.showConfirmDialog(null,
                                "Update found, do you want to update now?", "Northwind Updater", JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                        if (doUpdate == JOptionPane.YES_OPTION) {
                            updateProgress(0, "Retrieving Program Updater...");
                            Main.getAutoUpdater(remotePath, localPath, proxySettings);
                            // The command is split on spaces at launch, so remotePath, programName
                            // and the settings file each stay one argument only if none of them
                            // contains a space.
                            String commandString = "java -jar autoupdater.jar " + remotePath + " " + programName;
                            // the command for the console, the proxy password masked; the password itself goes in the
                            // updater's environment, as other users can read a process's arguments
                            String loggedCommand = commandString;
                            ProcessBuilder updater = new ProcessBuilder();
                            if (proxySettings != null) {
                                // proxySettings needs four entries: proxy, port and user name
                                // travel as one "~"-joined argument, and the password goes
                                // separately as described above.
                                String proxyArg = proxySettings[0] + "~" + proxySettings[1] + "~" + proxySettings[2];
                                commandString += " " + proxyArg;
                                updater.environment().put("NORDEREX_PROXY_PASSWORD", proxySettings[3]);
                                loggedCommand += " " + proxyArg + "~****";
                            }
                            if(!settingsFile.isEmpty()){
                                commandString += " " + settingsFile;
                                loggedCommand += " " + settingsFile;
                            }

                            System.out.println("command=" + loggedCommand);
                            // The updater starts as an independent process, and this program exits
                            // at once without waiting for it.
                            updater.command(commandString.split(" ")).start();
                            System.exit(0);
                        }
                    }
                    // Reached when there is no update or the user declines; the splash is hidden,
                    // not disposed.
                    parent.setVisible(false);
                } catch (Exception e) {
                    // Any failure in the check, the download or the launch shows its message and
                    // hides the splash.
                    JOptionPane.showMessageDialog(parent, e.getMessage(), "error", JOptionPane.ERROR_MESSAGE);
                    parent.setVisible(false);
                }
            }
        });
        thread.start();
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JLabel picBackground;
    private javax.swing.JLabel programIcon;
    private javax.swing.JLabel programText;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    // End of variables declaration//GEN-END:variables
}
