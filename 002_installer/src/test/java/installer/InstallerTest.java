/*
 * Drives the installer end to end: the Swing setup through its dialogs and buttons, silent mode in
 * a child JVM under a pseudo-terminal, and InstallObject.RunProcess on a child that writes a lot.
 * The install and shared folders are pointed at a temporary root. A security manager turns
 * System.exit into a recorded status, so the test JVM survives setup ending.
 */
package installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.InstallObject;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextPane;

import obrito.Ui;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Installs into temporary folders; the system files setup writes on its own (the browser step's
 * library and link, the images folder) are removed again when the test made them.
 */
public class InstallerTest {
	/**
	 * Children come before their parent folder, so deleting in this order can empty the vendor
	 * folder before removing it.
	 */
	private static final String[] madeBySetup = { "/usr/lib/libstdc++.so.5.0.6", "/usr/lib/libstdc++.so.5.0",
			"/usr/local/ExampleVendor/images", "/usr/local/ExampleVendor" };
	private final List<String> existed = new ArrayList<String>();
	private final List<Integer> exits = new ArrayList<Integer>();
	private File root;
	private File home = new File(System.getProperty("user.home"));

	@Before
	public void redirect() throws Exception {
		for (String path : madeBySetup) {
			// isSymbolicLink also catches a link whose target is gone, which exists() reports as
			// absent.
			if (new File(path).exists() || Files.isSymbolicLink(new File(path).toPath()))
				existed.add(path);
		}
		root = Files.createTempDirectory("install").toFile();
		Main.InstallDir = new File(root, "ObriTo").getPath();
		Main.SharedDir = new File(root, "Shared").getPath();
		// Clears these folders in the real home, so the shortcut checks only see what this run
		// writes.
		FileUtils.deleteQuietly(new File(home, "Desktop"));
		FileUtils.deleteQuietly(new File(home, ".kde"));
		FileUtils.deleteQuietly(new File(home, ".gnome2"));
		System.setSecurityManager(new SecurityManager() {
			// Allows everything else, so only exits are intercepted.
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				// Only a call coming through System.exit is recorded and blocked; the thrown
				// SecurityException keeps the test JVM running.
				for (StackTraceElement caller : new Throwable().getStackTrace()) {
					if (caller.getClassName().equals("java.lang.System") && caller.getMethodName().equals("exit")) {
						exits.add(status);
						throw new SecurityException("setup ended with " + status);
					}
				}
			}
		});
	}

	@After
	public void restore() {
		// Removed first, so exits outside these tests are no longer intercepted.
		System.setSecurityManager(null);
		// Disposing every frame keeps Screen from finding the previous test's setup window.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
		for (String path : madeBySetup) {
			if (!existed.contains(path))
				new File(path).delete();
		}
		FileUtils.deleteQuietly(root);
	}

	private static MainScreen Screen() throws Exception {
		// Polls up to 100 × 100 ms, that is 10 seconds, for a showing MainScreen.
		for (int i = 0; i < 100; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof MainScreen && frame.isShowing())
					return (MainScreen) frame;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no setup window");
	}

	/**
	 * Concatenates all labels and text panes of the main panel, so a step is recognized by any
	 * text it shows.
	 */
	private static String Text(MainScreen screen) throws Exception {
		StringBuilder text = new StringBuilder();
		for (JLabel label : Ui.Find(screen.MainPanel, JLabel.class))
			text.append(label.getText());
		for (JTextPane pane : Ui.Find(screen.MainPanel, JTextPane.class))
			text.append(pane.getText());
		return text.toString();
	}

	private static String Permissions(File file) throws Exception {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
	}

	private void AssertInstalled() throws Exception {
		File dir = new File(Main.InstallDir);
		for (String name : new String[] { "ObriTo.jar", "logo.png", "pcl6", "pcl2pdfwr", "pcl2pswr", "pdf2pswr", "start" })
			assertTrue(name, new File(dir, name).canExecute());
		assertTrue(new File(dir, "ObriTo.jar").length() > 1000000);
		// The Temp folder must be writable by every user.
		assertEquals("rwxrwxrwx", Permissions(new File(dir, "Temp")));
		assertTrue(new File(Main.SharedDir, "resources/system/commons-io.jar").length() > 0);
		assertTrue(new File(Main.SharedDir, "resources/UI/jide-dock.jar").exists());
		String start = new String(Files.readAllBytes(new File(dir, "start").toPath()), StandardCharsets.UTF_8);
		// The start script changes to the install folder first, then runs the jar, passing its own
		// first argument through.
		assertTrue(start, start.startsWith("cd " + dir.getAbsolutePath() + "/\n") && start.contains(" -jar " + dir.getAbsolutePath() + "/ObriTo.jar $1"));
		String shortcut = new String(Files.readAllBytes(new File(home, "Desktop/ObriTo.desktop").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(shortcut, shortcut.contains("Exec=" + new File(dir, "start").getAbsolutePath()));
		assertEquals("rwxr-xr-x", Permissions(new File(home, "Desktop/ObriTo.desktop")));
		assertTrue(new File(home, ".kde/Autostart/ObriTo.desktop").exists());
		String session = new String(Files.readAllBytes(new File(home, ".gnome2/session-manual").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(session, session.contains(",RestartCommand=" + new File(dir, "start").getAbsolutePath() + "\n"));
		// no /home user here: no shortcut for a user with an empty home
		assertFalse(new File("/Desktop/ObriTo.desktop").exists());
	}

	@Test
	public void theGuiInstallsAndCancelAsksFirst() throws Exception {
		Main.main(new String[0]);
		JDialog question = Ui.AwaitDialog();
		assertTrue(Ui.Message(question).contains("You must be logged on as \"root\""));
		Ui.Click(question, "Yes");
		MainScreen screen = Screen();
		assertTrue(Text(screen).contains("Welcome to the ObriTo Installer."));

		Ui.Click(screen, "Cancel");
		JDialog cancel = Ui.AwaitDialog();
		assertEquals("Are you sure you want to quit?\nSetup may not be complete.", Ui.Message(cancel));
		Ui.Click(cancel, "No");
		assertTrue(exits.isEmpty());

		// Each Continue advances one step, and WaitFor checks for the next step's text before the
		// next click.
		Ui.Click(screen, "Continue");
		File link = new File("/usr/lib/libstdc++.so.5.0");
		Ui.WaitFor("the browser step", () -> Text(screen).contains("a browser") && Files.isSymbolicLink(link.toPath()));
		assertEquals("/usr/lib/libstdc++.so.5.0.6", Files.readSymbolicLink(link.toPath()).toString());
		Ui.Click(screen, "Continue");
		Ui.WaitFor("the directory step", () -> Text(screen).contains(Main.InstallDir));
		// mozilla-installer is expected in the working folder, executable.
		assertEquals("rwxr-xr-x", Permissions(new File(System.getProperty("user.dir"), "mozilla-installer")));
		Ui.Click(screen, "Continue");
		Ui.WaitFor("the finish step", () -> Text(screen).contains("Installation of ObriTo completed Successfully !"));
		assertFalse(Main.gsInstallError);
		AssertInstalled();
		Ui.Click(screen, "Finish");
		// Finish ends setup through System.exit, which the security manager catches once.
		Ui.WaitFor("setup to end", () -> exits.size() == 1);
	}

	@Test
	public void aNonRootAnswerEndsSetup() throws Exception {
		Main.main(new String[0]);
		Ui.Click(Ui.AwaitDialog(), "No");
		Ui.WaitFor("setup to end", () -> exits.size() == 1);
		// Answering No ends setup before the install folder is made.
		assertFalse(new File(Main.InstallDir).exists());
	}

	@Test(timeout = 30000)
	public void aChildThatWritesMuchDoesNotHangSetup() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream echoed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(echoed));
		try {
			// seq writes about 169 KB, more than a pipe buffer usually holds, so RunProcess only
			// returns if it keeps reading the child's output while waiting.
			InstallObject.RunProcess("seq 30000");
		} finally {
			System.setOut(out);
		}
		// The child's output is expected to be echoed to System.out, last line included.
		assertTrue(echoed.toString().contains("\n30000\n"));
	}

	/** Installs in silent mode at a terminal, then starts the installed ObriTo from its script. */
	@Test
	public void silentModeInstallsAndTheInstalledObriToStarts() throws Exception {
		File gnome = new File(home, ".gnome2/session-manual");
		gnome.getParentFile().mkdirs();
		// Client 1 is an old entry running the program's jar; setup must drop it and add its own
		// entry as client 2, raising num_clients to 3.
		FileUtils.writeStringToFile(gnome, "[Default]\nnum_clients=2\n0,RestartCommand=other\n1,RestartCommand=java -jar /old/ObriTo.jar\n1,Priority=50\n",
				StandardCharsets.ISO_8859_1);
		String command = "java -Duser.home=" + home + " -cp " + System.getProperty("java.class.path") + " installer.SilentInstall "
				+ Main.InstallDir + " " + Main.SharedDir;
		// script runs the command under a pseudo-terminal, so silent mode sees a terminal; its log
		// goes to /dev/null.
		Process setup = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
		OutputStream keys = setup.getOutputStream();
		// Five Enters are typed ahead for silent mode's prompts. The output is then read to its
		// end before waitFor, so the child never blocks on a full pipe.
		for (int i = 0; i < 5; i++)
			keys.write('\n');
		keys.flush();
		String output = new String(org.apache.commons.io.IOUtils.toByteArray(setup.getInputStream()), StandardCharsets.ISO_8859_1);
		setup.waitFor();
		assertTrue(output, output.contains("Installation of ObriTo completed Successfully !"));
		AssertInstalled();
		String session = new String(Files.readAllBytes(gnome.toPath()), StandardCharsets.ISO_8859_1);
		assertFalse(session, session.contains("ObriTo.jar"));
		assertTrue(session, session.startsWith("[Default]\nnum_clients=3\n0,RestartCommand=other\n2,RestartStyleHint=3\n"));

		ProcessBuilder start = new ProcessBuilder("sh", new File(Main.InstallDir, "start").getPath()).redirectErrorStream(true);
		// With no DISPLAY the installed program cannot open its window, and it is expected to
		// print why and stop.
		start.environment().remove("DISPLAY");
		Process obrito = start.start();
		String started = new String(org.apache.commons.io.IOUtils.toByteArray(obrito.getInputStream()), StandardCharsets.ISO_8859_1);
		obrito.waitFor();
		assertTrue(started, started.startsWith("Unable to Load ObriTo - "));
	}
}
