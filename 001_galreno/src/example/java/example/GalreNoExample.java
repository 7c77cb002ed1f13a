/*
 * Command-line driver for the library: the first argument picks a mode, and the other arguments
 * are read by position with no count check. One Properties object is shared by the Terminal and by
 * the settings each mode writes. The Terminal's host stream is standard output, so any command it
 * sends is printed. The class is also its own IUVTermContainer, so FTP transfers report back
 * through the callbacks below.
 */
package example;

import galreno.interfaces.IEmulationService;
import galreno.interfaces.IUVTermContainer;
import galreno.ui.ButtonPanel;
import galreno.ui.Terminal;
import galreno.utils.ProgressEvent;
import galreno.utils.UIUtilities;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import services.NEXO_Serial;
import services.SbgPOS_Client;

/**
 * Does the caller's part of the GalreNo library:
 *   hotlist                                  a hotlist ButtonPanel; clicks go to standard output
 *   laf                                      setJIDELAF, then a message with the banner icon
 *   nexo PORT AMOUNT TYPE TXID               an EFT request through NEXO_Serial (eftDevice = PORT)
 *   sbgpos HOST AMOUNT TYPE TXID [TIMEOUT]   an EFT request through SbgPOS_Client (commsHost = HOST)
 *   upload|download HOST USER PASSWORD SOURCE DEST   FTP transfer, printing its progress events
 */
public class GalreNoExample implements IUVTermContainer {

    public static void main(String[] args) throws Exception {
	Properties properties = new Properties();
	Terminal terminal = new Terminal(properties, System.out);
	GalreNoExample container = new GalreNoExample();
	if (args[0].equals("hotlist")) {
	    UIUtilities.setJIDELAF();
	    JFrame frame = new JFrame("GalreNo Hotlist");
	    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame.add(new ButtonPanel(new String[] { "1\u00fc1\u00fc20\u00fc1\u00fcSales\u00fcSALES",
		    "21\u00fc1\u00fc20\u00fc1\u00fcStock\u00fcSTOCK", "1\u00fc2\u00fc40\u00fc1\u00fcLog Off\u00fcOFF" }, terminal));
	    frame.setSize(800, 120);
	    frame.setVisible(true);
	} else if (args[0].equals("laf")) {
	    UIUtilities.setJIDELAF();
	    JOptionPane.showMessageDialog(null, "Look and feel installed", UIUtilities.productName,
		    JOptionPane.INFORMATION_MESSAGE);
	} else if (args[0].equals("nexo") || args[0].equals("sbgpos")) {
	    IEmulationService service;
	    if (args[0].equals("nexo")) {
		// The port goes into the Properties that the terminal already holds, and it is set before
		// the service is built with that terminal.
		properties.setProperty("eftDevice", args[1]);
		service = new NEXO_Serial(terminal);
	    } else {
		properties.setProperty("commsHost", args[1]);
		service = new SbgPOS_Client(terminal);
	    }
	    service.sendData(args[2] + '\u00fd' + args[3] + '\u00fd' + args[4] + '\u00fd' + (args.length > 5 ? args[5] : ""));
	    // Blocks until the reply is in; the reply is then read and printed, and the device is
	    // released, in that order.
	    service.waitData();
	    System.out.println(service.getData());
	    service.destroy();
	} else if (args[0].equals("upload")) {
	    UIUtilities.UploadFTP(container, args[1], args[2], args[3], args[4], args[5]);
	} else if (args[0].equals("download")) {
	    UIUtilities.DownloadFTP(container, args[1], args[2], args[3], args[4], args[5]);
	}
    }

    /**
     * Prints each transfer step; a progress of -1 marks a step whose progress is indeterminate.
     */
    public void updateProgress(ProgressEvent event) {
	System.out.println("progress " + event.getProgress() + ": " + event.getMessage());
    }

    /**
     * Only the message is printed; the indeterminate flag and the count are ignored.
     */
    public void openProgressDialog(String msg, boolean bindeterminate, int iterminate) {
	System.out.println(msg);
    }

    public void closeProgressDialog() {
	System.out.println("Transfer ended");
    }

    /**
     * These session, status, tab, title, help, image, debug and layout callbacks do nothing here.
     */
    public void closeSession(Terminal terminal, boolean closeTab) {
    }

    public void openSession(Terminal terminal) {
    }

    public void updateStatus(Terminal uvcon, String status) {
    }

    public void updateTab(Terminal uvcon, String text) {
    }

    public void updateTitle(Terminal uvcon, String title) {
    }

    public void showHelp(String helpId) {
    }

    public void showImageViewer(String[] imagePath) {
    }

    public void updateDebug(String data, int type) {
    }

    public void reloadLayout() {
    }
}
