/*
 * Drives the main window's handling of listeners, inline notes, connection retries, printer choice
 * and display clearing. Each change is checked in AppConfig and again after a restart that rereads
 * the settings file under ~/ObriTo. Each test starts from a deleted settings file and a new
 * window, and stops the window afterwards; Restart repeats that stop and start within a test.
 * Actions that open dialogs are posted with invokeLater, and the dialogs are answered from the
 * test thread.
 */
package obrito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;

import devices.ObriToServer;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obrito.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WorkspaceTest {
	/**
	 * Also deleted by ListenerMessagesTest before it starts.
	 */
	static final File settings = new File(System.getProperty("user.home"), "ObriTo/settings.xml");
	private Workspace space;

	@Before
	public void start() throws Exception {
		settings.delete();
		space = Ui.StartWorkspace();
	}

	@After
	public void stop() throws Exception {
		Ui.StopWorkspace();
	}

	/**
	 * Reads the raw file so tests can look for the exact XML that was written.
	 */
	static String Settings() throws Exception {
		return new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
	}

	private void Restart() throws Exception {
		Ui.StopWorkspace();
		space = Ui.StartWorkspace();
	}

	/** Fills the Add or Modify form; a null colour leaves the one shown. */
	private static void FillListenerForm(String name, String host, String port, final Color color) throws Exception {
		final JDialog form = Ui.AwaitDialog();
		// The first three text fields, in search order, are taken as name, host and port.
		final List<JTextField> fields = Ui.Find(form, JTextField.class);
		final String[] values = { name, host, port };
		Ui.OnEdt(() -> {
			for (int i = 0; i < 3; i++)
				fields.get(i).setText(values[i]);
		});
		// Choose... opens a palette; clicking the swatch whose background equals the colour closes
		// it.
		if (color != null) {
			Ui.Click(form, "Choose...");
			JDialog palette = Ui.AwaitDialog();
			for (Component swatch : Ui.Find(palette, ColorChooserPanel.class).get(0).getComponents()) {
				if (swatch.getBackground().equals(color))
					Ui.OnEdt(() -> ((JButton) swatch).doClick());
			}
			Ui.WaitFor("the palette to close", () -> !palette.isShowing());
		}
		// OK either saves the form or opens an error dialog, which the caller then awaits.
		Ui.Click(form, "OK");
	}

	@Test
	public void listenersAreAddedModifiedAndDeletedAndComeBackWithTheSettings() throws Exception {
		// Posted without waiting so the test thread stays free to fill in the form the action
		// opens.
		javax.swing.SwingUtilities.invokeLater(() -> space.PerformBarOperation("AddServer"));
		// A blank host is refused first and then a port of 24x; after each error the form is found
		// again by AwaitDialog and filled anew.
		FillListenerForm("Office", "", "2400", null);
		JDialog error = Ui.AwaitDialog();
		assertEquals("Please enter the Name and Host", Ui.Message(error));
		Ui.Click(error, "OK");
		FillListenerForm("Office", "127.0.0.1", "24x", null);
		error = Ui.AwaitDialog();
		assertEquals("Please enter a numeric Port", Ui.Message(error));
		Ui.Click(error, "OK");
		FillListenerForm("Office", "127.0.0.1", "2400", Color.GREEN);
		Ui.WaitFor("the listener to be added", () -> AppConfig.listeners.containsKey("Office"));
		// Color.GREEN is saved as the comma-joined noteColor property 0,255,0.
		assertTrue(Settings().contains("<property name=\"noteColor\">0,255,0</property>"));

		Restart();
		Listener office = AppConfig.listeners.get("Office");
		assertEquals("127.0.0.1", office.GetProperty("host"));
		assertEquals("2400", office.GetProperty("port"));
		assertEquals("0,255,0", office.GetProperty("noteColor"));
		// After the restart, Office is the selected listener.
		assertEquals(office, Ui.OnEdt(() -> space.GetSelectedListener()));

		// Modify acts on the selected listener; renaming removes the old key and adds the new one.
		javax.swing.SwingUtilities.invokeLater(() -> space.PerformBarOperation("ModifyServer"));
		FillListenerForm("Head Office", "localhost", "2401", null);
		Ui.WaitFor("the listener to be renamed", () -> AppConfig.listeners.containsKey("Head Office"));
		assertFalse(AppConfig.listeners.containsKey("Office"));
		assertEquals("2401", AppConfig.listeners.get("Head Office").GetProperty("port"));

		javax.swing.SwingUtilities.invokeLater(() -> space.PerformBarOperation("DeleteServer"));
		JDialog question = Ui.AwaitDialog();
		assertEquals("Delete the listener Head Office?", Ui.Message(question));
		Ui.Click(question, "Yes");
		Ui.WaitFor("the listener to be deleted", () -> AppConfig.listeners.isEmpty());
		// The delete must have been written out, since the restart finds no listeners.
		Restart();
		assertTrue(AppConfig.listeners.isEmpty());
	}

	/**
	 * One note in the inline layout, with the same text as subject and content.
	 */
	private static String InlineNote(String text) {
		return "<note><subject>" + text + "</subject><content>" + text + "</content><color>255,255,153</color>"
				+ "<datetime>01-Dec-26 10:00:00</datetime><status>0</status></note>";
	}

	@Test
	public void notesReadInTheInlineLayoutKeepTheirOwnTextFiles() throws Exception {
		Files.write(settings.toPath(), ("<settings><listener><property name=\"name\">Depot</property><property name=\"host\">127.0.0.1</property>"
				+ "<property name=\"port\">1</property>" + InlineNote("First") + InlineNote("Second") + "</listener></settings>")
				.getBytes(StandardCharsets.UTF_8));
		// Reads the inline layout, writes it back with writeConfig, then reads that; each note
		// must still have its own text.
		Restart();
		AppConfig.writeConfig();
		Restart();
		List<Note> notes = AppConfig.listeners.get("Depot").GetNotes();
		assertEquals("First", notes.get(0).GetNoteText());
		assertEquals("Second", notes.get(1).GetNoteText());
	}

	/**
	 * Writes the listener to the settings at once so a following Restart picks it up; after that
	 * restart the map holds a different object, hence the lookups by name.
	 */
	private static Listener AddListener(String name, int port) {
		Properties properties = new Properties();
		properties.setProperty("name", name);
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("port", String.valueOf(port));
		Listener listener = new Listener(properties);
		AppConfig.listeners.put(name, listener);
		AppConfig.writeConfig();
		return listener;
	}

	/**
	 * Finds a JideButton anywhere in the window by tool tip, or returns null; the status panel
	 * changes tool tips as the listener stops and starts.
	 */
	private JideButton Button(String toolTip) throws Exception {
		for (JideButton button : Ui.Find(space, JideButton.class)) {
			if (toolTip.equals(button.getToolTipText()))
				return button;
		}
		return null;
	}

	@Test
	public void aListenerRetriesUntilItsServerIsUpThenStopsAndStartsAgain() throws Exception {
		// An interval of 1 keeps the wait between connection tries short.
		AppConfig.setProperty("Interval", "1");
		// Takes a free port and releases it, so the listener's tries are refused until a server
		// opens on it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AddListener("Shop", port);
		Restart();
		Listener shop = AppConfig.listeners.get("Shop");
		Ui.WaitFor("a refused try", () -> shop.GetDisplay().contains("Not connected to 127.0.0.1:" + port));
		assertFalse(shop.IsConnected());

		ObriToServer server = new ObriToServer(port);
		new Thread(server).start();
		try {
			Ui.WaitFor("the listener to connect", () -> shop.IsConnected() && !server.received.isEmpty());
			// The first message the server gets is the client info built from the stored UUID.
			assertEquals(ListenerFunctions.GetClientInfo(AppConfig.getProperty("UUID", null)), server.received.get(0));
			Ui.WaitFor("the status panel and toolbar to show it", () -> Button("click here to Stop Listener") != null
					&& Button("click here to stop all Active ObriTo Listeners").isEnabled()
					&& !Button("click here to start all In-Active ObriTo Listeners").isEnabled());

			// Click matches by text or tool tip, so "Stop Listener" finds the status panel button.
			Ui.Click(space, "Stop Listener");
			Ui.WaitFor("the listener to stop", () -> !shop.IsConnected() && Button("click here to Start Listener") != null);
			assertTrue(shop.GetDisplay().endsWith("Listener Stopped\n"));
			assertTrue(Button("click here to start all In-Active ObriTo Listeners").isEnabled());

			Ui.Click(space, "click here to start all In-Active ObriTo Listeners");
			// Start all reconnects, and the server's second received message comes from that new
			// connection.
			Ui.WaitFor("the listener to connect again", () -> shop.IsConnected() && server.received.size() == 2);
		} finally {
			server.close();
		}
	}

	@Test
	public void aPrinterPickIsKeptAndTheDisplayCanBeCleared() throws Exception {
		Listener till = AddListener("Till", 1);
		Restart();
		till = AppConfig.listeners.get("Till");
		JideSplitButton printers = Ui.Find(space, JideSplitButton.class).get(0);
		JMenuItem laser = null;
		// The split button's menu must list a print queue named Office_Laser.
		for (Component item : printers.getMenuComponents()) {
			if (((JMenuItem) item).getText().equals("Office_Laser"))
				laser = (JMenuItem) item;
		}
		assertNotNull("the print queue Office_Laser is listed", laser);
		// Item 0 is the refresh entry, placed before the printers.
		assertEquals("Refresh Printer List", ((JMenuItem) printers.getMenuComponent(0)).getText());
		final JMenuItem pick = laser;
		Ui.OnEdt(() -> pick.doClick());
		assertEquals("Office_Laser", printers.getText());
		assertEquals("Office_Laser", till.GetPrintService().getName());
		// The pick is saved as the listener's printer property and survives a restart.
		Restart();
		assertEquals("Office_Laser", AppConfig.listeners.get("Till").GetProperty("printer"));

		AppConfig.listeners.get("Till").Stop();
		// The line ends up in the window's first JTextArea with a newline added.
		AppConfig.listeners.get("Till").UpdateDisplay("Printed page 1");
		JTextArea display = Ui.Find(space, JTextArea.class).get(0);
		Ui.WaitFor("the display line", () -> display.getText().contains("Printed page 1\n"));
		// Clear empties both the text area and the listener's own display text.
		Ui.Click(space, "Clear");
		Ui.WaitFor("the display to clear", () -> display.getText().isEmpty());
		assertEquals("", AppConfig.listeners.get("Till").GetDisplay());
	}
}
