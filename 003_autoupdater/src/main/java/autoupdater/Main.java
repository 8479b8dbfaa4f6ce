package autoupdater;

import NORDEREX.Forms.UniUpdater;

import javax.swing.JOptionPane;

public class Main {
    
    public static void main(String[] args) {
        
        // args[2] is proxy settings
        
        String strLocalPath = System.getProperty("user.dir") + System.getProperty("file.separator");
        // Stays null when no third argument is given, so the updater receives no proxy fields.
        String[] strSaveProxy = null;
        
        if (args.length > 2) {
            String[] strProxyParts = args[2].split("~");
            // Four proxy fields; any not supplied stay empty
            strSaveProxy = new String[4];
            for (int i = 0; i < 4; i++) {
                strSaveProxy[i] = "";
            }
            // args[2] must hold at most four "~"-separated fields; a fifth field makes this copy
            // throw outside the try.
            System.arraycopy(strProxyParts, 0, strSaveProxy, 0, strProxyParts.length);
        }
        
        // With fewer than two arguments, reading args[1] throws inside this try and is reported in
        // the error dialog.
        try {
            UniUpdater objUp = new UniUpdater(null, args[1], args[0], strLocalPath, strSaveProxy, "");
            objUp.setVisible(true);
        }
        catch (Exception e) {
            JOptionPane.showMessageDialog(null, "Unable to complete Update - " + e.getMessage(), "AutoUpdater", JOptionPane.ERROR_MESSAGE);
        }
        
    }
    
}
