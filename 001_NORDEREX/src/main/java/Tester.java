/*
 * Opens a small dialog with one button that tests the upload path. Clicking the button runs
 * Main.getUploadFile on a new thread, with no proxy settings, a fixed prefix and the dialog as
 * parent. The thread then prints the reply, or shows any exception message in an error box.
 */
import NORDEREX.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class Tester {
    public static void main(String args[])
    {
        try {

        String webPath="http://203.0.113.5/ubterm/Software/UVTerm/update/";
        String prodName="UVTerm";
        String localPath="C:\\program files\\Acme Software\\" + prodName + "\\";
        String proxyParms[]=new String[4];
        proxyParms[0]="";
        proxyParms[1]="";
        proxyParms[2]="PROXY_USER";
        proxyParms[3]="PROXY_PASSWORD";
        final JDialog frame=new JDialog();
        JButton button=new JButton("Test Upload");
        button.addActionListener(new ActionListener() {
       public void actionPerformed(ActionEvent e) {
            JButton source=(JButton)e.getSource();
            // A button added to a JDialog's content pane sits under the content pane, the layered
            // pane and the root pane, so four getParent calls reach the dialog itself.
            final JDialog parent=(JDialog)source.getParent().getParent().getParent().getParent();
            final String proxySettings[]=null;
            final String uploadURL="http://upload-server.example/uploads/HelpDesk.aspx";
            // The upload runs off the event dispatch thread, so the button handler returns at
            // once.
            new Thread(new Runnable() {
                public void run()
                {
                    try{
                    String result=Main.getUploadFile(uploadURL,"122209_1",null,null,proxySettings,parent);
                    System.out.println(result);
                    }catch(Exception exc){
                        JOptionPane.showMessageDialog(null,exc.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
                    }
                }
            }).start();
        }
        });
        frame.getContentPane().add(button);
        frame.pack();
        frame.setVisible(true);
        }catch(Exception exc){exc.printStackTrace();}
    }
}
