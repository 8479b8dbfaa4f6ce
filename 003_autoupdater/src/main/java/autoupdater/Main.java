package autoupdater;

import NORDEREX.Forms.UniUpdater;

import javax.swing.JOptionPane;

public class Main {
    
    public static void main(String[] args) {
        
        // args[2] is proxy settings
        
        String strLocalPath = System.getProperty("user.dir") + System.getProperty("file.separator");
        // Stays null when no proxy argument is given, so the updater receives no proxy fields.
        String[] strSaveProxy = null;
        // The settings file is the last argument; UniSplash leaves out the proxy when it has none.
        int settingsArg = (args.length == 3 && args[2].endsWith(".xml")) ? 2 : 3;
        
        if (args.length > 2 && settingsArg == 3) {
            String[] strProxyParts = args[2].split("~", 4);
            // Four proxy fields; any not supplied stay empty
            strSaveProxy = new String[4];
            for (int i = 0; i < 4; i++) {
                strSaveProxy[i] = "";
            }
            // At most four "~"-separated fields; the last (the password) keeps any further "~".
            System.arraycopy(strProxyParts, 0, strSaveProxy, 0, strProxyParts.length);
            // The library hands the password on in the environment, not in the arguments
            String strEnvPassword = System.getenv("NORDEREX_PROXY_PASSWORD");
            if (strProxyParts.length < 4 && strEnvPassword != null) {
                strSaveProxy[3] = strEnvPassword;
            }
        }
        
        // With fewer than two arguments, reading args[1] throws inside this try and is reported in
        // the error dialog.
        try {
            UniUpdater objUp = new UniUpdater(null, args[1], args[0], strLocalPath, strSaveProxy, args.length > settingsArg ? args[settingsArg] : "");
            objUp.setVisible(true);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Unable to complete Update - " + e.getMessage(), "AutoUpdater", JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
}
