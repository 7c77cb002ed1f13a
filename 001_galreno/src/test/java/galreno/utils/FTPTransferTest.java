/*
 * Starts one Apache FtpServer for the whole class, with a single user whose home is a prepared
 * folder under target, and an ftplet that refuses uploads into /out. A dynamic proxy serves as the
 * container and collects progress events. A polling thread records the text of each message dialog
 * and disposes it, so the tests can compare the texts in order. One test checks a successful round
 * trip and the saved site, and the other checks one message for each kind of failure.
 */
package galreno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import galreno.config.AppConfig;
import galreno.interfaces.IUVTermContainer;
import galreno.ui.Terminal;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UploadFTP and DownloadFTP against an FTP server on this machine's port 21 (as the code
 * connects to it). Their message dialogs are read and closed by the test.
 */
public class FTPTransferTest {
    private static FtpServer server;
    private static File target = new File(System.getProperty("basedir"), "target");
    private static File root = new File(target, "ftp-root");
    private List<ProgressEvent> events = new ArrayList<ProgressEvent>();
    /**
     * Synchronized because the closer thread adds to this list while the test thread reads it.
     */
    private List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() throws Exception {
	// The folder is wiped and refilled on each run, so files left by an earlier upload cannot make
	// the checks pass.
	FileUtils.deleteQuietly(root);
	new File(root, "in").mkdirs();
	new File(root, "out/archive").mkdirs();
	FileUtils.writeStringToFile(new File(root, "out/archive/2025.txt"), "old report", StandardCharsets.UTF_8);
	FileUtils.writeStringToFile(new File(root, "out/report.txt"), "monthly report", StandardCharsets.UTF_8);
	FtpServerFactory factory = new FtpServerFactory();
	ListenerFactory listener = new ListenerFactory();
	listener.setPort(21);
	factory.addListener("default", listener.createListener());
	PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
	File userFile = new File(root, "users.properties");
	// The folder was just wiped, so this file starts empty and the user saved below is its only
	// account.
	userFile.createNewFile();
	users.setFile(userFile);
	UserManager userManager = users.createUserManager();
	BaseUser user = new BaseUser();
	user.setName("galreno");
	user.setPassword("secret");
	user.setHomeDirectory(root.getPath());
	// WritePermission lets uploads into /in succeed; only the ftplet below refuses /out.
	user.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
	userManager.save(user);
	factory.setUserManager(userManager);
	// the server refuses uploads into /out
	factory.setFtplets(new HashMap<String, Ftplet>());
	factory.getFtplets().put("readOnlyOut", new DefaultFtplet() {
	    public FtpletResult onUploadStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
		// Only a working directory of exactly /out is refused; uploads anywhere else, including
		// /out/archive, go ahead as usual.
		if (!session.getFileSystemView().getWorkingDirectory().getAbsolutePath().equals("/out"))
		    return FtpletResult.DEFAULT;
		session.write(new DefaultFtpReply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "Read-only folder"));
		// SKIP after the 550 reply stops the server from running the upload, so the client sees
		// the failure.
		return FtpletResult.SKIP;
	    }
	});
	server = factory.createServer();
	server.start();
    }

    @AfterClass
    public static void stopServer() {
	server.stop();
    }

    /** A container that records the progress events it is given. */
    private IUVTermContainer container() {
	// Every interface method returns null, which is fine for the container's void callbacks; only
	// updateProgress calls are recorded.
	return (IUVTermContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class<?>[] { IUVTermContainer.class }, new InvocationHandler() {
		    public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("updateProgress"))
			    events.add((ProgressEvent) args[0]);
			return null;
		    }
		});
    }

    /** Reads and closes each message dialog the transfer opens. */
    private Thread closeDialogs() {
	Thread closer = new Thread() {
	    public void run() {
		while (!isInterrupted()) {
		    for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()) {
			    // Assumes each showing dialog holds a JOptionPane as its first content component,
			    // which the test expects of the transfers' message dialogs.
			    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
			    dialogs.add(String.valueOf(pane.getMessage()));
			    window.dispose();
			}
		    }
		    try {
			// Scans all windows every 50 ms; the test's interrupt ends the loop either at the loop
			// check or during the sleep.
			Thread.sleep(50);
		    } catch (InterruptedException exc) {
			return;
		    }
		}
	    }
	};
	closer.start();
	return closer;
    }

    @Test
    public void uploadAndDownloadTransferTheFileAndSaveTheSite() throws Exception {
	File local = Files.createTempDirectory("ftp").toFile();
	File source = new File(local, "sales.csv");
	FileUtils.writeStringToFile(source, "north,1250.50", StandardCharsets.UTF_8);
	Thread closer = closeDialogs();
	// The destination uses a backslash, yet the file must land in in/sales.csv, so UploadFTP is
	// expected to accept backslash paths.
	UIUtilities.UploadFTP(container(), "127.0.0.1", "galreno", "secret", source.getPath(), "\\in");
	// The local destination ends with a slash, and the remote file's name, report.txt, is kept for
	// the local copy.
	UIUtilities.DownloadFTP(container(), "127.0.0.1", "galreno", "secret", "/out/report.txt", local.getPath() + "/");
	closer.interrupt();

	assertEquals("north,1250.50", FileUtils.readFileToString(new File(root, "in/sales.csv"), StandardCharsets.UTF_8));
	assertEquals("monthly report", FileUtils.readFileToString(new File(local, "report.txt"), StandardCharsets.UTF_8));
	assertEquals("[Upload File Completed Successfully, Download File Completed Successfully]", dialogs.toString());
	assertFalse(events.isEmpty());
	assertTrue(events.get(0).getMessage().startsWith("Transferred "));
	// A successful login is expected to be saved to the real settings file under the user's home,
	// as an ftp.<host>.user entry.
	String settings = FileUtils.readFileToString(new File(AppConfig.getPath(), "galreno.properties"), StandardCharsets.ISO_8859_1);
	assertTrue(settings, settings.contains("ftp.127.0.0.1.user=galreno"));
    }

    @Test
    public void eachFailedTransferShowsItsError() throws Exception {
	Thread closer = closeDialogs();
	// The seven calls map in order to the seven expected messages: a missing remote folder, a
	// missing remote file, a wrong password, an upload refused by the ftplet, a folder given as
	// the file to fetch, a missing local source and a missing local folder.
	UIUtilities.UploadFTP(container(), "127.0.0.1", "galreno", "secret", target + "/../pom.xml", "/missing");
	UIUtilities.DownloadFTP(container(), "127.0.0.1", "galreno", "secret", "/out/none.txt", target + "/");
	UIUtilities.UploadFTP(container(), "127.0.0.1", "galreno", "wrong", target + "/../pom.xml", "/in");
	UIUtilities.UploadFTP(container(), "127.0.0.1", "galreno", "secret", target + "/../pom.xml", "/out");
	UIUtilities.DownloadFTP(container(), "127.0.0.1", "galreno", "secret", "/out/archive", target + "/");
	UIUtilities.UploadFTP(container(), "127.0.0.1", "galreno", "secret", target + "/none.csv", "/in");
	// The last two messages are the local file errors' own texts, each naming the full local path.
	UIUtilities.DownloadFTP(container(), "127.0.0.1", "galreno", "secret", "/out/report.txt", target + "/none/");
	closer.interrupt();
	assertEquals("[FTP - Unable to find directory /missing on Server, FTP - Unable to find file - none.txt on Server, "
		+ "FTP - Unable to login to Server, FTP - Unable to store file - pom.xml on Server, "
		+ "FTP - Unable to retrieve file - archive from Server, " + target + "/none.csv (No such file or directory), "
		+ target + "/none/report.txt (No such file or directory)]", dialogs.toString());
    }
}
