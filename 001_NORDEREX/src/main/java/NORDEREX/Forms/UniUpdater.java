/*
 * Shows an undecorated progress window that downloads the newest release of a program, copies it
 * into the install folder and then restarts that program. The constructor reads the remote
 * description through Main.readXML, shows the target version, creates a dated update folder under
 * localPath and hands off to performUpdate. performUpdate runs a worker thread that listens to
 * Main's download events to drive the bar and label, fetches the files with Main.getFiles, copies
 * them with Main.copyFiles, relaunches the program and ends the JVM. The static programName and
 * settingsFile are set first in the constructor, because both the icon lookup and the relaunch
 * command read them.
 */
package NORDEREX.Forms;

import NORDEREX.Main;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import utils.DownloadEvent;
import utils.IDownloadListener;

public class UniUpdater extends JFrame {
    /**
     * Lower-cased program name, used both as the icon resource name and in the relaunch command;
     * being static, a later construction overwrites it.
     */
    private static String programName = null;
    /**
     * Passed as the only argument to the relaunched program.
     */
    private static String settingsFile = "";

    private JPanel mainPanel;
    private JLabel picBackground;
    private JLabel picUnibase;
    private JLabel programIcon;
    private JLabel programText;
    private JProgressBar progressBar;
    private JLabel progressLabel;

    public UniUpdater(Frame parent, String progName, String remotePath, String localPath, String proxySettings[], String settingsxml) throws Exception {

        setTitle(progName);
        // Must be set before initComponents, which builds the icon path from it, e.g. "MyApp"
        // gives "/NORDEREX/Images/myapp.png".
        programName = progName.toLowerCase();
        settingsFile = settingsxml;

        initComponents();

        // Has to run before Main.getLatestVersion is read on the next line, and uses the same
        // proxy settings as the download.
        Main.readXML(remotePath , proxySettings);

        // Replaces the placeholder text set in initComponents.
        programText.setText("<html>Updating To...<br></br>" + progName + " " + Main.getLatestVersion() + "</html>");

        // Packing first gives the frame its real size, which center needs for its offsets.
        pack();
        center();

        // The folder is named "update_" plus an eight-digit yyyyMMdd stamp, so every run on the
        // same day uses the same folder.
        File updatePath = new File(localPath + System.getProperty("file.separator") + "update_" + getDateTime() + System.getProperty("file.separator"));
        if (updatePath.exists())
            updatePath.delete();

        updatePath.mkdirs();
        // A separator is appended because File.getPath drops the trailing one given above.
        performUpdate(localPath, remotePath, proxySettings, updatePath.getPath() + System.getProperty("file.separator"));
    }

    private void updateProgress(int prog, String progString){
        progressBar.setValue(prog);
        progressLabel.setText(progString);
    }

    /**
     * Centers on the screen's center point, e.g. a center of (960, 540) and width 383 give x = 960
     * - 191 = 769.
     */
    private void center() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Point center = ge.getCenterPoint();
        int x = center.x - getWidth() / 2;
        int y = center.y - getHeight() / 2;
        setLocation(x, y);
        validate();
    }

    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private void initComponents() {

        mainPanel = new JPanel();
        progressBar = new JProgressBar();
        programIcon = new JLabel();
        programText = new JLabel();
        progressLabel = new JLabel();
        picUnibase = new JLabel();
        picBackground = new JLabel();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setUndecorated(true);

        mainPanel.setBackground(new Color(255, 255, 255));
        // With no layout manager every child needs explicit bounds, and children added earlier are
        // painted above those added later.
        mainPanel.setLayout(null);

        progressBar.setOpaque(true);
        progressBar.setStringPainted(true);
        mainPanel.add(progressBar);
        progressBar.setBounds(10, 230, 360, 19);
        mainPanel.add(programIcon);
        programIcon.setBounds(10, 10, 150, 140);
        programIcon.setIcon(new ImageIcon(getClass().getResource("/NORDEREX/Images/" + programName + ".png")));

        // Style 3 is Font.BOLD | Font.ITALIC.
        programText.setFont(new Font("Arial", 3, 18));
        programText.setForeground(new Color(255, 255, 255));
        programText.setText("<html>Updating to...<br>Unijack v1.2</html>");
        mainPanel.add(programText);
        programText.setBounds(190, 20, 160, 140);

        progressLabel.setForeground(new Color(255, 255, 255));
        progressLabel.setText("Starting update...");
        mainPanel.add(progressLabel);
        progressLabel.setBounds(10, 250, 360, 14);

        picUnibase.setBackground(new Color(255, 255, 255));
        picUnibase.setIcon(new ImageIcon(getClass().getResource("/NORDEREX/Images/UNIBASE logo-transparent-310x155.png")));
        mainPanel.add(picUnibase);
        picUnibase.setBounds(90, 50, 340, 250);

        // Added last so it is painted beneath every other label; the slight negative x hides its
        // left edge.
        picBackground.setIcon(new ImageIcon(getClass().getResource("/NORDEREX/Images/blueBackround.jpg")));
        mainPanel.add(picBackground);
        picBackground.setBounds(-3, 0, 390, 290);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel's preferred size is 383 by 285 and it may grow without limit in both
        // directions.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE));

        layout.setVerticalGroup( layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE));
        pack();
    }

    public static void main(String[] arg){
        String[] array = null;

        if (array != null){
            array = arg[3].split("~");
        }
    }

    private void performUpdate(final String localPath, final String remotePath, final String proxySettings[], final String updatePath) {

        // The download, copy and relaunch run on a separate thread, so the constructor returns as
        // soon as the thread starts.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Registered before Main.getFiles so that events from that download reach this
                    // listener.
                    Main.addDownloadEventListener(new IDownloadListener() {
                        public void downloadEventOccured(DownloadEvent e) {
                            int type = e.getType();
                            // Type 0 starts a file, type 1 reports progress and type 2 marks a
                            // file finished; other types are ignored.
                            if (type == 0) {
                                progressLabel.setText("Downloading - " + e.getFileName());
                            }
                            else {
                                if (type == 1) {
                                    double dprogress = e.getAlreadyDownloaded();
                                    // Computed in doubles to avoid integer division, e.g. 512 of
                                    // 2048 bytes gives 25.0, shown as 25.
                                    double newprogress = (dprogress / e.getTotalSize()) * 100;

                                    progressBar.setValue((int) newprogress);
                                    progressBar.invalidate();
                                } else if (type == 2) {
                                    progressBar.setValue(100);
                                    // Turns "Downloading - name" into "Downloading - name
                                    // Complete".
                                    progressLabel.setText(progressLabel.getText() + " Complete");
                                }
                            }
                        }

                    });
                    Main.getFiles(remotePath, updatePath, proxySettings);

                    updateProgress(0, "Installing Updates...");

                    // Follows the previous call immediately, so only this text is normally seen.
                    updateProgress(0, "Creating Directory...");

                    String backupPath = localPath + "Backup" + System.getProperty("file.separator");
                    File backupDir = new File(backupPath);
                    if(!backupDir.exists())
                        backupDir.mkdirs();

                    // Copies everything fetched into the update folder over the install folder.
                    Main.copyFiles(updatePath, localPath);

                    updateProgress(100, "Update Complete.");

                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    // The modal dialog blocks until dismissed; the return still runs the finally
                    // block, so the relaunch follows an error too.
                    return;
                }
                finally {
                    // Relaunch the program and exit the updater, whether or not the update succeeded
                    try {
                        // Outside Linux the program is started as a jar from the working
                        // directory, e.g. "java -jar myapp.jar settings.xml".
                        if (!System.getProperty("os.name").equalsIgnoreCase("Linux"))
                            Runtime.getRuntime().exec("java -jar " + programName + ".jar " + settingsFile);
                        else {
                            // On Linux a fixed start script inside a folder named after the
                            // program is used instead.
                            String cmd = "/usr/local/UnibaseSolutions/" + programName + "/start " + settingsFile;
                            Runtime.getRuntime().exec(cmd);
                        }
                    } catch (Exception e) {
                        JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    // Ends the updater's JVM even when the relaunch failed.
                    System.exit(0);
                }
            }
        });
        thread.start();
    }
}
