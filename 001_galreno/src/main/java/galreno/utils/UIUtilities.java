/*
 * Static helpers shared by the UI: switching antialiasing hints on a Graphics, reporting the
 * version and a platform-tagged form of it, splitting delimited strings into padded arrays,
 * testing a byte buffer's tail, opening a serial port by name, installing the JIDE look and feel
 * with option pane banner defaults, and moving single files over FTP. Upload and download both
 * obtain their client from PrepareFTP, which connects, logs in and selects binary passive mode.
 * They then log protocol commands to a file in the config folder and report transfer progress to
 * the container's dialog. In finally they close that dialog, the connection and the log.
 */
package galreno.utils;

import com.fazecast.jSerialComm.SerialPort;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.log4j.Logger;

import galreno.config.AppConfig;
import galreno.interfaces.IUVTermContainer;

public class UIUtilities {
    private static String				versionNo		= "04.00.32";

    public static String				productName		= "GalreNo";

    public static String				webPath			= "http://downloads.example/terminal/Software/GalreNo/update/";

    private static Logger logger = Logger.getLogger(UIUtilities.class);

    /**
     * Sets antialiasing to use ClearType. If the given graphics object is not a
     * Graphics2D object, does nothing.
     * 
     * @param g
     *            a graphics context
     * @return a Graphics2D object (if the given graphics context is one) with
     *         antialiasing use hints applied that utilize ClearType encoding
     *         for rendering text.
     */
    public static Graphics setClearType(Graphics g) {
	// Contexts that are not Graphics2D come back untouched, and addRenderingHints merges these two
	// keys into the existing hints rather than replacing them all.
	if (g instanceof Graphics2D) {
	    Graphics2D g2d = (Graphics2D) g;

	    g2d.addRenderingHints(new RenderingHints(
		    RenderingHints.KEY_ANTIALIASING,
		    RenderingHints.VALUE_ANTIALIAS_ON));

	    g2d.addRenderingHints(new RenderingHints(
		    RenderingHints.KEY_TEXT_ANTIALIASING,
		    RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
	}

	return g;
    }

    /**
     * Mirror of setClearType that turns both hints off, returning the same context so calls can be
     * chained.
     */
    public static Graphics removeClearType(Graphics g) {
	if (g instanceof Graphics2D) {
	    Graphics2D g2d = (Graphics2D) g;

	    g2d.addRenderingHints(new RenderingHints(
		    RenderingHints.KEY_ANTIALIASING,
		    RenderingHints.VALUE_ANTIALIAS_OFF));

	    g2d.addRenderingHints(new RenderingHints(
		    RenderingHints.KEY_TEXT_ANTIALIASING,
		    RenderingHints.VALUE_TEXT_ANTIALIAS_OFF));
	}

	return g;
    }

    public static String getVersion() {
	return versionNo;
    }

    public static String getOSType() {
	String returnString = "";
	// Only an os.name equal to Linux, ignoring case, gets "o"; every other system gets "m", so on
	// Linux the result is "o" followed by getVersion().
	if (System.getProperty("os.name").equalsIgnoreCase("Linux")) {
	    returnString = "o";
	} else {
	    returnString = "m";
	}
	returnString += getVersion();
	return returnString;
    }

    /**
     * Creates a String array from a String delimited by a given char, padding
     * the array with empty strings up to the given length.
     * 
     * @param processString -
     *            the string from which the array is required
     * @param delimiter -
     *            the char to use as the delimiter
     * @param length -
     *            the minimum length of the array
     */
    public static String[] formulateArray(String processString, char delimiter,
	    int length) {
	// The -1 limit keeps trailing empty fields; for example, "a,,b," split on ',' gives "a", "",
	// "b", "".
	String[] processArray = processString.split("" + delimiter, -1);
	// need to check length in case the split did not produce enough filler
	// entries
	if (processArray.length > length)
	    length = processArray.length;
	String[] returnArray = new String[length];
	System.arraycopy(processArray, 0, returnArray, 0, processArray.length);

	// Slots past the split fields become empty strings, so callers can index up to length-1
	// without null checks.
	for (int i = processArray.length; i < returnArray.length; i++) {
	    if (returnArray[i] == null) {
		returnArray[i] = "";
	    }
	}
	return returnArray;
    }

    public static boolean streamEndsWith(ByteArrayOutputStream buf,
	    String suffix) {
	// toByteArray copies the whole buffer, and the suffix is encoded as US-ASCII so it is compared
	// byte for byte with the tail; for example, a buffer ending in "ok>" matches ">", and an empty
	// suffix always matches.
	byte[] bytes = buf.toByteArray();
	byte[] suffixBytes = suffix.getBytes(StandardCharsets.US_ASCII);
	// A buffer shorter than the suffix cannot end with it, and this check also keeps the index
	// below from going negative.
	if (bytes.length < suffixBytes.length) {
	    return false;
	}
	for (int i = 0; i < suffixBytes.length; i++) {
	    if (bytes[bytes.length - suffixBytes.length + i] != suffixBytes[i]) {
		return false;
	    }
	}
	return true;
    }

    public static SerialPort initializeSerialPort(String portName,
	    int baudRate) throws Exception {
	SerialPort serialPort = null;
	SerialPort[] ports = SerialPort.getCommPorts();
	// The scan doesn't stop at the first hit, so if several ports report the same system name, the
	// last one is used.
	for (SerialPort port : ports) {
	    if (port.getSystemPortName().equals(portName)) {
		serialPort = port;
	    }
	}
	if (serialPort == null)
	    throw new Exception("Invalid Port - " + portName
		    + " - Please check your Settings");

	logger.debug("Establishing Connection to Port " + portName + "...");
	// Fixed framing of 8 data bits, one stop bit and no parity; only the baud rate comes from the
	// caller.
	serialPort.setComPortParameters(baudRate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
	logger.debug("Connection Parameters Initialized...");
	// An unknown name and a port that fails to open both end in an exception, so a returned port
	// is always open.
	boolean portOpen = serialPort.openPort();
	if (!portOpen)
	    throw new Exception("Unable to Open Port " + portName);
	// Semi-blocking reads with a zero timeout wait with no time limit until at least one byte is
	// available.
	serialPort
		.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
	return serialPort;
    }

    public static void setJIDELAF() throws Exception {
	try {
	    // Installs the system look and feel first, then adds a JIDE extension style chosen by OS
	    // name: VSNET for Windows, the default for names starting with MAC, and Xerto otherwise.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    if (System.getProperty("os.name").startsWith("Windows")) {
		LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_VSNET_WITHOUT_MENU);
	    } else if (System.getProperty("os.name").toUpperCase()
		    .startsWith("MAC")) {
		LookAndFeelFactory.installJideExtension();
	    } else {
		LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_XERTO_WITHOUT_MENU);
	    }
	} catch (Exception exc) {
	    // On any failure above, this falls back to the system look and feel plus JIDE's default
	    // extension.
	    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
	}
	LookAndFeelFactory.UIDefaultsCustomizer uiDefaultsCustomizer = new LookAndFeelFactory.UIDefaultsCustomizer() {
	    /**
	     * Customizes the option pane banner and status bar defaults.
	     */
	    public void customize(UIDefaults defaults) {
		// The theme painter may be absent, in which case the banner colours below are set to null.
		ThemePainter painter = (ThemePainter) UIDefaultsLookup
			.get("Theme.painter");
		defaults.put("OptionPaneUI",
			"com.jidesoft.plaf.basic.BasicJideOptionPaneUI");
		defaults.put("OptionPane.showBanner", Boolean.TRUE);
		defaults.put("OptionPane.bannerIcon",
			GalreNoIconsFactory.getImageIcon("icons/galreno.png"));
		defaults.put("OptionPane.bannerFontSize", 13);
		defaults.put("OptionPane.bannerFontStyle", Font.BOLD);
		defaults.put("OptionPane.bannerMaxCharsPerLine", 60);
		defaults.put("OptionPane.bannerForeground",
			(painter != null) ? painter
				.getOptionPaneBannerForeground() : null);
		defaults.put("OptionPane.bannerBorder", null);
		defaults.put("OptionPane.bannerBackgroundDk",
			(painter != null) ? painter.getOptionPaneBannerDk()
				: null);
		defaults.put("OptionPane.bannerBackgroundLt",
			(painter != null) ? painter.getOptionPaneBannerLt()
				: null);
		defaults.put("OptionPane.bannerBackgroundDirection",
			Boolean.TRUE);
		defaults.put("OptionPane.bannerBackgroundPaint", null);
		defaults.put("OptionPane.buttonAreaBorder",
			BorderFactory.createEmptyBorder(6, 6, 6, 6));
		defaults.put("OptionPane.buttonOrientation", SwingConstants.RIGHT);
		defaults.put("StatusBar.childrenOpaque", Boolean.FALSE);
	    }

	};
	// The customizer is applied once, directly to the current UIManager defaults, after the look
	// and feel is installed.
	uiDefaultsCustomizer.customize(UIManager.getDefaults());
    }

    /**
     * Returns a connected, logged-in client in binary passive mode, or throws; it never returns
     * null, and the caller owns the connection and must disconnect it.
     */
    public static FTPClient PrepareFTP(final IUVTermContainer container,
	    String host, String user, String password, String source, String dest)
	    throws Exception {
	FTPClient client = new FTPClient();
	// The listener is attached before connecting, so every later transfer on this client reports
	// progress.
	CopyStreamListener cpListener = new CopyStreamListener() {
	    public void bytesTransferred(CopyStreamEvent event) {
		// Forwards the event's totals to the three-argument overload below.
		bytesTransferred(event.getTotalBytesTransferred(),
			event.getBytesTransferred(), event.getStreamSize());
	    }

	    public void bytesTransferred(long totalBytesTransferred,
		    int bytesTransferred, long streamSize) {
		// Builds a running message such as "Transferred 2048 bytes of 10000" and pushes it to the
		// container's progress dialog.
		container.updateProgress(new ProgressEvent(container,
			"Transferred " + String.valueOf(totalBytesTransferred)
				+ " bytes of " + String.valueOf(streamSize), -1));
	    }
	};
	client.setCopyStreamListener(cpListener);
	System.out.println("connecting to " + host);
	client.connect(host);
	int returnCode = client.getReplyCode();
	// A connect reply that is not a positive completion means the server refused, so the socket is
	// closed before throwing.
	if (!FTPReply.isPositiveCompletion(returnCode)) {
	    client.disconnect();
	    throw new Exception("FTP - Server Refused Connection.");
	}
	System.out.println("Login with " + user);
	if (!client.login(user, password)) {
	    client.logout();
	    client.disconnect();
	    throw new Exception("FTP - Unable to login to Server");
	}
	System.out.println("Logged in");
	// Binary type sends file bytes unchanged, and passive mode has the client open the data
	// connections.
	client.setFileType(FTP.BINARY_FILE_TYPE);
	client.enterLocalPassiveMode();
	return client;
    }

    public static void UploadFTP(final IUVTermContainer container, String host,
	    String user, String password, String source, String dest) {
	// The dialog opened here is always closed in the finally block, whatever the outcome.
	container.openProgressDialog("Uploading File...", false, 0);
	FTPClient client = null;
	PrintStream log = null;
	try {
	    client = PrepareFTP(container,host, user, password, source, dest);
	    if (client == null)
		throw new Exception("FTP - Unable to Prepare FTP Client");
	    // Protocol commands are written to upload.log in the config folder; the true flag asks the
	    // listener to suppress login details.
	    client.addProtocolCommandListener(new PrintCommandListener(
		    log = new PrintStream(AppConfig.getPath()
			    + System.getProperty("file.separator")
			    + "upload.log"), true));

	    // Backslashes become forward slashes, so "upload\\data" is sent to the server as
	    // "upload/data".
	    String destPath = dest.replace('\\', '/');

	    // change working directory
	    boolean result = client.changeWorkingDirectory(destPath);
	    // A missing remote directory ends the upload with an error; no directory is created.
	    if (!result)
		throw new Exception(
			"FTP - Unable to find directory " + destPath + " on Server");
	    InputStream input = null;
	    try {
		input = new FileInputStream(source);
		File sourcef = new File(source);
		String sourceFile = sourcef.getName();
		// The file is stored under its base name in the current remote directory, so
		// "/home/u/a.txt" is uploaded as "a.txt".
		if (!client.storeFile(sourceFile, input))
		    throw new Exception("FTP - Unable to store file - " + sourceFile + " on Server");
		// The site is saved and the config written only after a successful store.
		AppConfig.addFTPSite(host, user, password);
		AppConfig.writeConfig();
		JOptionPane.showMessageDialog(null,
			"Upload File Completed Successfully", "Upload File",
			JOptionPane.INFORMATION_MESSAGE);
	    } finally {
		if (input != null) {
		    input.close();
		}
	    }

	} catch (IOException e) {
	    JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
		    JOptionPane.ERROR_MESSAGE);
	    // After this disconnect, isConnected is false, so the finally block does not disconnect
	    // again.
	    if (client != null && client.isConnected()) {
		try {
		    client.disconnect();
		} catch (IOException f) {
		}
	    }
	} catch (Exception exc) {
	    // Non-IO failures, including the directory and store errors thrown above, are printed to
	    // stderr and shown in a dialog.
	    System.err.println(exc.getMessage());
	    JOptionPane.showMessageDialog(null, exc.getMessage(), "Error",
		    JOptionPane.ERROR_MESSAGE);
	} finally {
	    container.closeProgressDialog();
	    // Runs on every path, including success, so the connection and log never outlive the call.
	    if (client != null && client.isConnected()) {
		try {
		    client.disconnect();
		} catch (IOException f) {
		    // do nothing
		}
	    }
	    if (log != null)
		log.close();
	}
    }

    public static void DownloadFTP(final IUVTermContainer container,
	    String host, String user, String password, String source, String dest) {
	// Shares the upload's flow: open the dialog, prepare the client, log to download.log, then
	// clean up in finally.
	container.openProgressDialog("Downloading File...", false, 0);
	FTPClient client = null;
	PrintStream log = null;
	try {
	    // split the sourcefile into sourcePath + sourceFile
	    File sourcef = new File(source);
	    // Splits the remote path with the local File class, so separators follow the local
	    // platform before being normalised; a bare name stays in the login folder.
	    String sourcePath = (sourcef.getParent() == null ? "." : sourcef.getParent())
		    + System.getProperty("file.separator");
	    // For example, "/data/reports/x.csv" gives path "/data/reports/" and name "x.csv", while a
	    // bare "x.csv" gives "./".
	    String sourceFile = sourcef.getName();
	    client = PrepareFTP(container,host, user, password, source, dest);
	    client.addProtocolCommandListener(new PrintCommandListener(
		    log = new PrintStream(AppConfig.getPath()
			    + System.getProperty("file.separator")
			    + "download.log"), true));

	    // get into the sourcePath folder
	    sourcePath = sourcePath.replace('\\', '/');
	    // A missing remote directory ends the download with an error before anything is written
	    // locally.
	    boolean result = client.changeWorkingDirectory(sourcePath);
	    if (!result)
		throw new Exception(
			"FTP - Unable to find directory " + sourcePath + " on Server");
	    System.out.println("Looking for file " + sourceFile);
	    // Listing by name confirms the file exists, so an empty result throws before any local
	    // file is created.
	    FTPFile[] files = client.listFiles(sourceFile);
	    if (files.length == 0)
		throw new Exception(
			"FTP - Unable to find file - " + sourceFile + " on Server");
	    System.out.println("Retrieving file " + sourceFile);
	    // The local path is dest with the name appended directly, so dest must end with a
	    // separator: "/tmp/" plus "x.csv" gives "/tmp/x.csv".
	    OutputStream output = new FileOutputStream(dest + sourceFile);
	    try {
		if (!client.retrieveFile(sourceFile, output))
		    throw new Exception("FTP - Unable to retrieve file - " + sourceFile + " from Server");
	    } finally {
		// Closes the local file whether or not the retrieve succeeded.
		output.close();
	    }
	    // As with upload, the site is remembered only after a successful transfer.
	    AppConfig.addFTPSite(host, user, password);
	    AppConfig.writeConfig();
	    JOptionPane.showMessageDialog(null,
		    "Download File Completed Successfully", "Download File",
		    JOptionPane.INFORMATION_MESSAGE);
	} catch (IOException e) {
	    // IO failures print a stack trace, show the message, and disconnect here, so the finally
	    // block skips its own disconnect.
	    e.printStackTrace();
	    JOptionPane.showMessageDialog(null, e.getMessage(), "Error",
		    JOptionPane.ERROR_MESSAGE);
	    if (client != null && client.isConnected()) {
		try {
		    client.disconnect();
		} catch (IOException f) {
		    // do nothing
		}
	    }
	} catch (Exception exc) {
	    exc.printStackTrace();
	    System.err.println(exc.getMessage());
	    JOptionPane.showMessageDialog(null, exc.getMessage(), "Error",
		    JOptionPane.ERROR_MESSAGE);
	} finally {
	    container.closeProgressDialog();
	    if (client != null && client.isConnected()) {
		try {
		    client.disconnect();
		} catch (IOException f) {
		    // do nothing
		}
	    }
	    if (log != null)
		log.close();
	}
    }
}
