/*
 * Tests the toolbar's Options, Proxy, Network, ScreenDump and tray Maximize commands. Each command
 * is posted to Toolbar.actionPerformed on the EDT, and the dialogs it opens are answered from the
 * test thread. Each test gets a new main window and closes it afterwards. Saved values are checked
 * in AppConfig and in the settings file, and reopening a dialog shows whether they were kept.
 */
package obrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import obrito.Ui;
import obrito.main.AppConfig;
import obrito.main.ObriTo;
import obrito.main.Workspace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ToolbarTest {
	private Workspace space;
	private Toolbar toolbar;

	@Before
	public void start() throws Exception {
		space = Ui.StartWorkspace();
		toolbar = Ui.Find(space, Toolbar.class).get(0);
	}

	@After
	public void stop() throws Exception {
		Ui.StopWorkspace();
	}

	/**
	 * Posted with invokeLater so the command's dialog can open without holding the test thread,
	 * which then awaits it.
	 */
	private void Choose(String command) {
		SwingUtilities.invokeLater(() -> toolbar.actionPerformed(new ActionEvent(toolbar, 0, command)));
	}

	/**
	 * Fields are matched by component name, such as txtPort or txtInterval, not by position.
	 */
	private static void Type(JDialog dialog, String name, String text) throws Exception {
		for (JTextField field : Ui.Find(dialog, JTextField.class)) {
			if (name.equals(field.getName()))
				Ui.OnEdt(() -> field.setText(text));
		}
	}

	/**
	 * Presses OK and expects a refusal: it reads the error dialog's message, dismisses the dialog
	 * and returns the message, leaving the options dialog open for the next try.
	 */
	private static String Refused(JDialog options) throws Exception {
		Ui.Click(options, "OK");
		JDialog error = Ui.AwaitDialog();
		String message = Ui.Message(error);
		Ui.Click(error, "OK");
		return message;
	}

	@Test
	public void optionsRefuseBlankOrNonNumericEntriesAndKeepTheSavedOnes() throws Exception {
		Choose("Options");
		JDialog options = Ui.AwaitDialog();
		Type(options, "txtPort", "");
		// An empty port and 80a give the same message, while the interval check has separate
		// messages for blank and non-numeric values.
		assertEquals("Please enter a Web Port", Refused(options));
		Type(options, "txtPort", "80a");
		assertEquals("Please enter a Web Port", Refused(options));
		Type(options, "txtPort", "2410");
		Type(options, "txtInterval", "");
		assertEquals("Please enter the Check Interval", Refused(options));
		Type(options, "txtInterval", "two");
		assertEquals("Please enter a numeric Connection Interval", Refused(options));
		Type(options, "txtInterval", "3");
		Ui.Click(options, "OK");
		Ui.WaitFor("the options to close", () -> !options.isShowing());
		assertEquals("3", AppConfig.getProperty("Interval", null));
		// A listener made with no properties takes its port from the saved Web Port, here 2410.
		assertEquals("2410", new obrito.main.Listener(new java.util.Properties()).GetProperty("port"));

		Choose("Options");
		JDialog again = Ui.AwaitDialog();
		List<JTextField> fields = Ui.Find(again, JTextField.class);
		// When reopened, the first two fields show the saved port and interval.
		assertEquals("2410", fields.get(0).getText());
		assertEquals("3", fields.get(1).getText());
		Ui.Click(again, "Cancel");
	}

	@Test
	public void proxySettingsAreSavedAndCancelLeavesThem() throws Exception {
		Choose("Proxy");
		JDialog form = Ui.AwaitDialog();
		List<JTextField> fields = Ui.Find(form, JTextField.class);
		// The first four values become the ~-joined proxy parameters; Default Server replaces the
		// fifth, and WebPath must then equal ObriTo.webPath.
		Ui.OnEdt(() -> {
			fields.get(0).setText("proxy.local");
			fields.get(1).setText("3128");
			fields.get(2).setText("till");
			fields.get(3).setText("secret");
			fields.get(4).setText("http://127.0.0.1:1/");
		});
		Ui.Click(form, "Default Server");
		// Unticking the first checkbox saves autoUpdate as false.
		Ui.OnEdt(() -> Ui.Find(form, JCheckBox.class).get(0).setSelected(false));
		Ui.Click(form, "OK");
		Ui.WaitFor("the settings to be saved", () -> !form.isShowing() && AppConfig.GetProxyParms().equals("proxy.local~3128~till~secret"));
		assertEquals(ObriTo.webPath, AppConfig.getProperty("WebPath", null));
		assertEquals("false", AppConfig.getProperty("autoUpdate", null));
		String saved = new String(Files.readAllBytes(new File(System.getProperty("user.home"), "ObriTo/settings.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("<proxy>proxy.local~3128~till~secret</proxy>"));

		Choose("Proxy");
		JDialog again = Ui.AwaitDialog();
		assertEquals("proxy.local", Ui.Find(again, JTextField.class).get(0).getText());
		assertFalse(Ui.Find(again, JCheckBox.class).get(0).isSelected());
		Ui.OnEdt(() -> Ui.Find(again, JTextField.class).get(0).setText("other"));
		// Cancel drops the edit, so the proxy string stays as it was saved.
		Ui.Click(again, "Cancel");
		Ui.WaitFor("the form to close", () -> !again.isShowing());
		assertEquals("proxy.local~3128~till~secret", AppConfig.GetProxyParms());
		// Clears the proxy and saves, so later tests do not start with these values.
		AppConfig.UpdateProxy("");
		AppConfig.writeConfig();
	}

	@Test
	public void networkSupportAndShow() throws Exception {
		Choose("Network");
		JDialog network = Ui.AwaitDialog();
		assertTrue(Ui.Find(network, JTextArea.class).get(0).getText().startsWith("Host Name: "));
		Ui.Click(network, "Close");

		// ScreenDump writes a .eml file under Temp with scrnDump.png attached and opens it, so its
		// path appears as a new line in opened.txt.
		File opened = new File(System.getenv("HOME"), "opened.txt");
		long before = opened.length();
		Choose("ScreenDump");
		File temp = new File(System.getProperty("user.dir"), "Temp");
		Ui.WaitFor("the mail handler to open the support mail", () -> opened.length() > before);
		String eml = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).substring((int) before).trim();
		assertTrue(eml, eml.startsWith(temp.getPath()) && eml.endsWith(".eml"));
		String mail = new String(Files.readAllBytes(new File(eml).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(mail.contains("Subject: ObriTo Screen Dump"));
		assertTrue(mail.contains("filename=scrnDump.png"));
		assertTrue(new File(temp, "scrnDump.png").length() > 0);

		// Hides the window, then fires the tray popup's first item as Maximize; the window must
		// show again.
		Ui.OnEdt(() -> space.setVisible(false));
		SwingUtilities.invokeLater(() -> toolbar.GetPopupMenu().getItem(0).dispatchEvent(
				new ActionEvent(toolbar.GetPopupMenu().getItem(0), ActionEvent.ACTION_PERFORMED, "Maximize")));
		Ui.WaitFor("the window to show", () -> space.isShowing());
	}
}
