/*
 * Keeps an application up to date over HTTP and uploads a chosen file with progress feedback.
 * readXML (or checkVersion, which wraps it) fetches update.xml from the update URL and stores the
 * parsed document and its version text in static fields. getFiles then downloads every listed file
 * into a local folder and records each name with its destination subfolder. copyFiles backs up the
 * installed copies, copies the downloads into place and restores the backup on failure. Downloads
 * and uploads report start, progress and completion to registered listeners through
 * fireDownloadEvent, and all state is static, so every caller in the JVM shares it.
 */
package NORDEREX;

import NORDEREX.Forms.UniProgress;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import java.util.Base64;

import utils.BrowserProxyInfo;
import utils.DownloadEvent;
import utils.IDownloadListener;
import utils.ProxyUtils;

public class Main {
    /**
     * Parsed update.xml from the last readXML; getFiles reads its file elements from here, so
     * readXML must have run first.
     */
    private static Document configDoc = null;
    /**
     * Base URL and local folder used by downloadFile; getAutoUpdater and getFiles set both before
     * any download.
     */
    private static String remoteURL = null;
    private static String localURL = null;
    /**
     * Base64 of user:password from the last checkProxy call that carried credentials.
     */
    private static String encodedPassword = null;
    /**
     * Maps each downloaded file name to its dest attribute, where an empty string means the
     * application folder; getFiles fills it and copyFiles walks it.
     */
    private static Hashtable downloadedFiles=new Hashtable();
    /**
     * Last non-blank version text read; stays null until a readXML finds one, and keeps its
     * previous value if the element is blank.
     */
    private static String latestVersion;
    /**
     * Folder the upload chooser last showed, so the next chooser opens there.
     */
    public static File lastUploadPath=null;
    /**
     * Constructor for the object
     */
    public Main() {
    }
    /**
     * Listeners receive DownloadEvent type 0 at start, type 1 after each chunk and type 2 at the
     * end.
     */
    protected static EventListenerList listenerList = new EventListenerList();

    public static void addDownloadEventListener(IDownloadListener listener)
    {
        listenerList.add(IDownloadListener.class, listener);
    }

    public static void removeDownloadEventListener(IDownloadListener listener)
    {
        listenerList.remove(IDownloadListener.class, listener);
    }

    public static void fireDownloadEvent(DownloadEvent e)
    {
        // The array alternates class and listener, so index i holds the registered type and i+1
        // the listener itself, hence the step of two.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2)
        {
            if (listeners[i] == IDownloadListener.class)
            {
                ((IDownloadListener)listeners[i+1]).downloadEventOccured(e);
            }
        }
    }

    /**
     * Reads the update.xml file
     *
     * @param versionId      The current version Id
     * @param remoteURL      The Update URL
     * @param proxyParms     Proxy details
     * @return               True if there is a newer version on the server
     * @exception Exception  A problem occurred during the check
     */
    public static boolean checkVersion(
            String versionId,
            String remoteURL,
            String[] proxyParms) throws Exception {
        boolean result = false;

        readXML(remoteURL, proxyParms);
        // Any case-insensitive difference counts as an update, so a server version of 1.2 against
        // a local 1.3 also returns true.
        if (latestVersion.equalsIgnoreCase(versionId) == false) {
            result = true;
        }
        return result;
    }

    /**
     * Reads the update.xml file
     *
     * @param remoteURL      The Update URL
     * @param proxyParms     Proxy details
     * @exception Exception  A problem occurred during the check
     */
    public static void readXML(
            String remoteURL,
            String[] proxyParms) throws Exception {
        final String xmlFile = remoteURL + "update.xml";
        final URL versionURL = new URL(xmlFile);
        final URLConnection URLConn = versionURL.openConnection();
        // Caching is turned off and no-cache headers are sent so the version check reads the
        // server's current file rather than a cached copy.
        URLConn.setDefaultUseCaches(false);
        URLConn.setUseCaches(false);
        URLConn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
        URLConn.setRequestProperty("Pragma", "no-cache");
        checkProxy(proxyParms, URLConn);
        URLConn.connect();
        // The cast expects an http or https URL; a 401 reply is reported as a ConnectException
        // before any body is read.
        HttpURLConnection httpConnection = (HttpURLConnection)URLConn;
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ConnectException("HTTP Authorization failure");
        }

        InputStream is = URLConn.getInputStream();
        // Create the document builder factory and don't validate,
    // ignore element content whitespace

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setValidating(false);
    dbf.setIgnoringElementContentWhitespace(true);
    // Don't resolve external entities or load external DTDs
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

    // Parse the XML
    DocumentBuilder parser = dbf.newDocumentBuilder();
    // Warnings and recoverable errors are only printed; fatal errors are rethrown, which makes
    // parse fail.
    parser.setErrorHandler(new ErrorHandler() {
        public void warning(SAXParseException e) { System.err.println("WARNING: " + e.getMessage()); }
        public void error(SAXParseException e) { System.err.println("ERROR: " + e.getMessage());  }
        public void fatalError(SAXParseException e) throws SAXException { System.err.println("FATAL ERROR: " + e.getMessage());  throw e; }
    });

    configDoc = parser.parse(is);
    is.close();

    // The document must contain a version element whose first child is a text node; only the first
    // such element is used.
    Element element = (Element) configDoc.getElementsByTagName("version").item(0);
    if (element.hasChildNodes()) {
        String version = ((Text) element.getFirstChild()).getData().trim();
            if (version.equalsIgnoreCase("") == false) {
                latestVersion = version;
            }
    }
    }

    public static String getLatestVersion(){
        return (latestVersion);
    }

    /**
     * Checks if the user set a proxy to be used
     * using proxyParms, then if not set use the default browser setting
     * @param proxyParms     the proxy settings defined by the user
     */
    private static void checkProxy(String[] proxyParms, URLConnection conn) {
        // A null array leaves the connection and the system properties untouched.
        if (proxyParms != null) {
            String proxyServer = proxyParms[0];
            String proxyPort = proxyParms[1];
            // If either field is blank, the browser's proxy settings are tried instead; with no
            // usable manually configured browser proxy the method returns early, so neither a
            // proxy nor credentials are set.
            if (proxyServer.equals("") || proxyPort.equals("")) {
                BrowserProxyInfo browserInfo = ProxyUtils.getBrowserProxyInfo();
                // Only a manually configured browser proxy (type 1) is used
                if (browserInfo.getType() == 1) {
                    if (browserInfo.getHttpHost() != null && browserInfo.getHttpPort() != -1) {
                        proxyServer = browserInfo.getHttpHost();
                        proxyPort = String.valueOf(browserInfo.getHttpPort());
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            // These are JVM-wide system properties, so the proxy also applies to later HTTP
            // connections in the process.
            System.getProperties().put("http.proxyHost", proxyServer);
            System.getProperties().put("http.proxyPort", proxyPort);
            // Index 2 is the user name and index 3 the password; together they form a Basic
            // Proxy-Authorization header, e.g. user u and password p encode u:p.
            if (!proxyParms[2].equals("")) {
                String password = proxyParms[2] + ":" + proxyParms[3];
                Base64.Encoder encoder = Base64.getEncoder();
                encodedPassword = encoder.encodeToString( password.getBytes());
                conn.setRequestProperty( "Proxy-Authorization", "Basic "+encodedPassword);
            }
        }
    }
    /**
     * Streams remoteURL + fileName to localURL + fileName, both of which the caller sets first. It
     * fires type 0 before the loop, type 1 after each chunk with the running byte count, and type
     * 2 at the end.
     */
    private static void downloadFile(String fileName,String[] proxyParms) throws Exception {

        URL fileURL = new URL(remoteURL + fileName);
        final URLConnection URLConn = fileURL.openConnection();
        URLConn.setDefaultUseCaches(false);
        URLConn.setUseCaches(false);
        URLConn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
        URLConn.setRequestProperty("Pragma", "no-cache");
       checkProxy(proxyParms, URLConn);
       URLConn.connect();
        HttpURLConnection httpConnection = (HttpURLConnection)URLConn;
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ConnectException("HTTP Authorization failure");
        }
         // Get the Content Length (ie file size)
        int totalLength = URLConn.getContentLength();
       final InputStream is = URLConn.getInputStream();
       DownloadEvent e=new DownloadEvent(0,totalLength,0,fileName,new URL(remoteURL));
       fireDownloadEvent(e);
       // Create a filestream for output purposes
       checkInside(localURL, fileName);
       FileOutputStream destFile = new FileOutputStream(localURL+fileName);
        byte b[] = new byte[10240];
        int length = 0;
        int received = 0;
        // read returns -1 only at end of stream, so every chunk is counted and written, including
        // a zero-length one.
        while ((length = is.read(b)) > -1) {

            received+=length;
            e=new DownloadEvent(1,totalLength,received,fileName,new URL(remoteURL));
            fireDownloadEvent(e);
            destFile.write(b, 0, length);

        }

        if (is != null) {
            is.close();
        }
        if (destFile != null) {
            destFile.close();
        }
        e=new DownloadEvent(2,totalLength,received,fileName,new URL(remoteURL));
        fireDownloadEvent(e);
    }
    /**
     * Posts the file as multipart form data with a prefix field, an optional deployURL field and
     * the file under the name upload, then returns the first line of the server's reply. It fires
     * only type 0 and type 2 itself, both sized from the local file length.
     */
    private static String uploadFile(String remoteURL,String filePrefix,String deployURL,File uploadFile,String[] proxyParms)
    throws Exception
    {
        final URL webURL=new URL(remoteURL);
        String boundary=MultiPartPost.createBoundary();
        int totalLength=(int)uploadFile.length();
        DownloadEvent e=new DownloadEvent(0,totalLength,0,uploadFile.getName(),webURL);
        fireDownloadEvent(e);
        HttpURLConnection URLConn=MultiPartPost.createConnection(webURL);
        URLConn.setRequestProperty("Content-Type", MultiPartPost.getContentType(boundary));
        checkProxy(proxyParms, URLConn);


        MultiPartPost out=new MultiPartPost(URLConn.getOutputStream(), boundary);
        out.writeField("prefix",filePrefix);
        if(deployURL!=null)
        {
            out.writeField("deployURL",deployURL);
        }
        out.writeFile("upload", null, uploadFile, true);
        out.close();

        BufferedInputStream in = new BufferedInputStream(URLConn.getInputStream());
        int count;
        String returnmsg="";
        // Any read or decode failure yields an empty string rather than an exception.
        try {
            // the whole reply: available() may count none of it before it arrives
            byte[] readbuffer = in.readAllBytes();
            count = readbuffer.length;
           // The reply is decoded as ISO-8859-1 and cut at the first CRLF; e.g. OK\r\nmore returns
           // OK, and a reply without CRLF is returned whole.
           String msg=new String(readbuffer,0,count,"ISO-8859-1");
           int lineEnd=msg.indexOf("\r\n");
           returnmsg=lineEnd>=0?msg.substring(0,lineEnd):msg;

        } catch(Exception exs) {returnmsg="";}
        in.close();

        e=new DownloadEvent(2,totalLength,totalLength,uploadFile.getName(),webURL);
        fireDownloadEvent(e);
        return(returnmsg);
    }

    /**
     * Fetches any URL into a new temporary file whose suffix is the URL's file extension and
     * returns that file; it fires no download events and leaves deleting the file to the caller.
     */
    public static File downloadWebFile(String urlPath,String[] proxyParms) throws Exception
    {
        URL fileURL = new URL(urlPath);
        final URLConnection URLConn = fileURL.openConnection();
        URLConn.setDefaultUseCaches(false);
        URLConn.setUseCaches(false);
        URLConn.setRequestProperty("Cache-Control", "max-age=0,no-cache");
        URLConn.setRequestProperty("Pragma", "no-cache");
       checkProxy(proxyParms, URLConn);
       URLConn.connect();
        HttpURLConnection httpConnection = (HttpURLConnection)URLConn;
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new ConnectException("HTTP Authorization failure");
        }

        final InputStream is = URLConn.getInputStream();

        // Now write to a temp file
        File tempFile = File.createTempFile("Acme","."+getFileNameExt(new File(fileURL.getPath()).getName()));
        // For .../report.pdf the temp file ends in .pdf; for a name without a dot, the whole name
        // becomes the suffix.
        FileOutputStream destFile = new FileOutputStream(tempFile);
        byte b[] = new byte[20480];
        int length = 0;
        int received=0;
        while ((length = is.read(b)) > 0) {
            received+=length;
            destFile.write(b, 0, length);
        }
        if (is != null) {
            is.close();
        }
        if (destFile != null) {
            destFile.close();
        }
        return(tempFile);
    }
    /**
     * Throws unless basePath + relativePath, after canonicalising . and .. segments, resolves
     * under basePath. The separator appended to base keeps /opt/app2/x from passing for base
     * /opt/app, and an empty base is checked against the working directory.
     */
    private static void checkInside(String basePath, String relativePath) throws IOException
    {
        String base = new File(basePath.equals("") ? "." : basePath).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String target = new File(basePath + relativePath).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("Invalid file path: " + relativePath);
        }
    }
    private static String getFileNameExt(String fileName)
    {
        String returnExt="";
        // Uses the last dot, so archive.tar.gz gives gz; with no dot, the full name is returned.
        int dotplace= fileName.lastIndexOf('.');
        if(dotplace>=0)
        {
            returnExt=fileName.substring(dotplace + 1, fileName.length());
        } else {
            returnExt=fileName;
        }
        return returnExt;

    }
    /**
     * Downloads the autoupdater.jar file
     *
     * @param remotePath     The Update URL
     * @param localPath      The Local Application Path
     * @param proxyParms     Proxy details
     * @exception Exception  A problem occurred during the download
     */
    public static void getAutoUpdater(String remotePath, String localPath,String[] proxyParms)throws Exception{
        // Sets the shared URLs so that downloadFile writes autoupdater.jar into localPath,
        // removing any old copy first.
        remoteURL=remotePath;
        localURL=localPath;
        File file = new File(localURL+"autoupdater.jar");
        if (file.exists()) {
            file.delete();
        }
        downloadFile("autoupdater.jar",proxyParms);
    }
    public static void getFiles(String remotePath, String localPath,String[] proxyParms)throws Exception
    {
        remoteURL=remotePath;
        localURL=localPath;
        // Needs configDoc from an earlier readXML; each file element's name is fetched from
        // remotePath, and its dest is kept for copyFiles.
        NodeList nodes = configDoc.getElementsByTagName("file");
        int count=nodes.getLength();
        if(count==0)return;
        for(int i=0;i<count;i++)
        {

            Element node=(Element) nodes.item(i);
            String name=node.getAttribute("name");
            String directory=node.getAttribute("dest");
            // The entry is recorded before the download, so a download that fails still leaves its
            // entry in the map.
            downloadedFiles.put(name,directory);
            downloadFile(name,proxyParms);
        }

    }
    /**
     * Reads each new file from remotePath as a local folder, which is the folder getFiles
     * downloaded into, after saving the installed copy under localPath/Backup. On any failure the
     * backup tree is copied back over localPath and a new exception is thrown; in either case the
     * backup and download folders are then deleted.
     */
    public static void copyFiles(String remotePath, String localPath)throws Exception
    {
        System.out.println("copying...");
        String backupPath=localPath + "Backup" + System.getProperty("file.separator");

        File backupDir=new File(backupPath);
        if(backupDir.exists()==false)backupDir.mkdirs();

        try
        {
            System.out.println("copying..." + downloadedFiles.keys());
            // Names and destinations are paired by advancing both enumerations in step over the
            // same unchanged table.
            Enumeration names=downloadedFiles.keys();
            Enumeration dests=downloadedFiles.elements();

            while(names.hasMoreElements())
            {
                String name=(String)names.nextElement();
                String dir=(String)dests.nextElement();
                // Backup the existing file if there is one
                File appFile=null;
                File destFile=null;
                // An empty dest means the application folder itself; otherwise dest is a
                // subfolder, e.g. dest lib and name a.jar give localPath/lib/a.jar and
                // localPath/Backup/lib/a.jar.
                if(dir.equals(""))
                {
                    checkInside(localPath, name);
                    checkInside(backupPath, name);
                    appFile=new File(localPath + name);
                    destFile=new File(backupPath + name);
                } else {
                    dir+=System.getProperty("file.separator");
                    checkInside(localPath, dir + name);
                    checkInside(backupPath, dir + name);
                    appFile=new File(localPath + dir + name);
                    File checkDir=new File(backupPath+dir);
                    if(!checkDir.exists())checkDir.mkdirs();

                    destFile=new File(backupPath + dir + name);
                }

                // Only files already installed are backed up and removed; new files have nothing
                // to save.
                if(appFile.exists())
                {
                    copyFile(appFile,destFile);
                    appFile.delete();
                    appFile=null;
                    destFile=null;
                }

                if(dir.equals(""))
                {
                    destFile=new File(localPath + name);
                    // Sources sit flat in remotePath by name, whatever their dest.
                    appFile=new File(remotePath + name);
                } else {
                    destFile=new File(localPath + dir+name);
                    destFile.getParentFile().mkdirs();
                    appFile=new File(remotePath + name);
                }
                if(destFile.exists())destFile.delete();
                System.out.println("appfile=" + appFile);
                System.out.println("destfile=" + destFile);
                copyFile(appFile,destFile);
            }
        }catch(Exception exc)
        {
            // Restoring copies the saved files back; files that were newly added are left in
            // place.
            copyDirectory(backupDir,new File(localPath));
            throw (new Exception("Unable to copy files - " + exc.getMessage()+ "- Reverting to Backup"));
        }
        finally{
            // Both folders are removed whether the copy succeeded or failed.
            boolean result=deleteDirectory(backupDir);
            result=false;
            if(result!=false)
            {
                JOptionPane.showMessageDialog(null, "Unable to delete Backup Directory\n please delete Manually", "AutoUpdater", JOptionPane.ERROR_MESSAGE);
            }
            result=deleteDirectory(new File(remotePath));
            result=false;
            if(result!=false)
            {
                JOptionPane.showMessageDialog(null, "Unable to delete Download Directory\n please delete Manually", "AutoUpdater", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    /**
     * Recursively copies each file of sourceDir to the same relative path under destDir,
     * overwriting existing files.
     */
    private static void copyDirectory(File sourceDir,File destDir)throws Exception
    {
        File[] files=sourceDir.listFiles();
        for (int i=0; i < files.length; i++)
        {
            File sourceFile=files[i];
            if(sourceFile.isDirectory())
            {
                File newDir=new File(destDir+System.getProperty("file.separator")+sourceFile.getName()+System.getProperty("file.separator"));
                copyDirectory(sourceFile,newDir);
            } else {
                File destFile=new File(destDir.getPath() + System.getProperty("file.separator") + sourceFile.getName());
                copyFile(sourceFile,destFile);
            }
        }
    }
    /**
     * Copies bytes in chunks of about 1 MB and truncates any existing destFile; finally closes the
     * streams even when a read or write throws.
     */
    private static void copyFile(File appFile,File destFile)throws Exception
    {
       System.out.println("sappfile=" + appFile);
       System.out.println("sdestfile=" + destFile);
        FileInputStream in=null;
        FileOutputStream out=null;
        try
        {
            in=new FileInputStream(appFile);
            out=new FileOutputStream(destFile);
            byte buf[] = new byte[1024000];
            int len;
            while ((len = in.read(buf)) > -1)
            {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }catch(Exception exc)
        {throw exc;}
        finally{

            if(in!=null)in.close();
            if(out!= null)out.close();
        }
    }
    /**
     * Deletes the tree depth first, since a directory can only be deleted once it is empty;
     * returns whether path itself was deleted, which is false when it did not exist.
     */
    private static boolean deleteDirectory(File path)
    {
        if( path.exists() )
        {
            File[] files=path.listFiles();
            for(int i=0; i < files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return(path.delete());
    }

    /**
     * Lets the user pick one file, shows a progress dialog while uploadFile sends it, and returns
     * the server's reply line, or the string failed if the chooser is cancelled. parent must be a
     * JDialog or a JFrame, because it is cast to one to own the progress dialog.
     */
    public static String getUploadFile(String remoteURL, String prefix, String fileFilter, String deploymentURL, String []proxySettings,Component parent) throws Exception
    {
        JFileChooser fs = new JFileChooser();
        fs.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fs.setAcceptAllFileFilterUsed(true);
        fs.setMultiSelectionEnabled(false);
        if (fileFilter != null)
        {
            // Filters are separated by the character u00fc, and each entry is pattern,name:
            // *.txt,Text passes *.txt and Text to UploadFileFilter, while a bare *.log gets the
            // name Files.
            String []filterList = fileFilter.split(String.valueOf('\u00fc'));
            for (int i = 0; i < filterList.length; i++)
            {
                String []filterargs = filterList[i].split(",");
                String filterName = "Files";
                if (filterargs.length >= 2)
                {
                    filterName = filterargs[1];
                }
                UploadFileFilter filter = new UploadFileFilter(filterargs[0], filterName);
                fs.addChoosableFileFilter(filter);
            }
        }
        if (lastUploadPath != null)
        {
            fs.setCurrentDirectory(lastUploadPath);
        }
        UniProgress dlg=null;
        IDownloadListener listener=null;

        int retval = fs.showOpenDialog(parent);
        String returnString="failed";
        if (retval == JFileChooser.APPROVE_OPTION)
        {
            try
            {
                File uploadFile=fs.getSelectedFile();
                // Remembered so the next call starts in the same folder.
                lastUploadPath=fs.getCurrentDirectory();
                if(parent instanceof JDialog)
                {
                    dlg=new UniProgress((JDialog)parent,"Upload Progress...",UniProgress.progOptions.BARANDTEXT);
                }else {
                    dlg=new UniProgress((JFrame)parent,"Upload Progress...",UniProgress.progOptions.BARANDTEXT);
                }
                dlg.setLocationRelativeTo(parent);
                dlg.setVisible(true);
                final UniProgress dlgProg=dlg;
                // Add progress event handler
                listener=new IDownloadListener()
                    {
                        public void downloadEventOccured(DownloadEvent e)
                        {
                            int type=e.getType();
                            if (type == 0)
                            {
                                dlgProg.updateProgress("Uploading - " + e.getFileName(), 0);
                            } else if (type == 1)
                            {
                                double dprogress = e.getAlreadyDownloaded();
                                // Percentage of the total, e.g. 5120 of 20480 bytes gives 25.
                                double newprogress = (dprogress / e.getTotalSize()) * 100;
                                dlgProg.updateProgress((int)newprogress);
                            } else if (type == 2)
                            {
                                    dlgProg.updateProgress(dlgProg.getText() + " Complete",100);
                            }
                        }
                    };
                // The listener goes on the static list, so it also receives events from any other
                // transfer running at the same time until finally removes it.
                Main.addDownloadEventListener(listener);
                    // show total progress
                    dlg.updateProgress("Preparing for Upload...",0);
                    String returnFileName=Main.uploadFile(remoteURL,prefix,deploymentURL,uploadFile,proxySettings);
                    // A reply line that begins with Upload Failed is raised as an exception
                    // carrying that text.
                    if(returnFileName.startsWith("Upload Failed"))
                    {
                        throw new Exception(returnFileName);
                    }
                    returnString=returnFileName;

            } catch(Exception exc) {
                throw(exc);
            } finally {
                // Runs on success and on failure, so the dialog closes and the listener stops
                // receiving events.
                if(dlg!=null)dlg.dispose();
                Main.removeDownloadEventListener(listener);
            }
        }
        return(returnString);
    }
}
