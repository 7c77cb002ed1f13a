/*
 * Runs a connected Listener end to end. Before each test an ObriToServer is started on a free
 * port, a listener named Depot pointing at it is written to the settings, and the main window is
 * started so that listener connects. Each test then sends commands through the server and waits
 * for their effects: new files in a print folder, lines added to an opened-file log, or notes in
 * the listener and its table. Some tests restart the window to check what was saved. After each
 * test the window and its listeners are stopped and the server is closed.
 */
package obrito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import devices.ObriToServer;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JTable;

import obrito.Ui;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ObriTo server stand-in sends each command to a running listener.
 */
public class ListenerMessagesTest {
	/**
	 * Separator between a command and its arguments in a raw message, as HandleMessage("RawPrint"
	 * + F + "text") shows; the zipped message below is built with it too.
	 */
	private static final String F = "\u00fd";
	/**
	 * Working directory: the conversion scripts are copied here, and its Temp folder is where the
	 * opened PDF is expected.
	 */
	private static final File work = new File(System.getProperty("user.dir"));
	private ObriToServer server;
	private Listener listener;
	private Workspace space;

	@Before
	public void connect() throws Exception {
		// basedir must name the source tree root, since the scripts are read from paths under it;
		// with it unset, new File(null) throws NullPointerException.
		File sources = new File(System.getProperty("basedir"));
		// Created up front because the OpenPDF check expects the opened file's path to start with
		// this folder.
		new File(work, "Temp").mkdirs();
		for (String script : new String[] { "pcl2pswr", "pcl2pdfwr", "pdf2pswr" })
			Install(new File(sources, "002_installer/src/main/resources/install_files/" + script));
		Install(new File(sources, "stubs/pcl6"));
		// Starts with no saved settings, so what StartWorkspace reads back comes from the
		// writeConfig call below.
		WorkspaceTest.settings.delete();
		// Port 0 lets the server take any free port, which is read back with getPort for the
		// listener's properties.
		server = new ObriToServer(0);
		new Thread(server).start();
		Properties properties = new Properties();
		properties.setProperty("name", "Depot");
		properties.setProperty("host", "127.0.0.1");
		properties.setProperty("port", String.valueOf(server.getPort()));
		// The listener must be in the settings file before StartWorkspace, because StartWorkspace
		// clears AppConfig.listeners and refills it with ReadConfig.
		AppConfig.listeners.put("Depot", new Listener(properties));
		AppConfig.writeConfig();
		space = Ui.StartWorkspace();
		// Looked up again after the start, since the map was cleared and refilled.
		listener = AppConfig.listeners.get("Depot");
		// The tests send as soon as this returns, so both ends are waited for, up to 30 seconds.
		Ui.WaitFor("the listener to connect", () -> server.IsConnected() && listener.IsConnected());
	}

	/**
	 * Copies a script into the working directory under its own name, overwriting any earlier copy,
	 * and marks it executable.
	 */
	private static void Install(File script) throws Exception {
		File copy = new File(work, script.getName());
		Files.copy(script.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		copy.setExecutable(true);
	}

	@After
	public void disconnect() throws Exception {
		Ui.StopWorkspace();
		server.close();
	}

	/**
	 * Builds a blank one-page PDF and returns it as an ISO-8859-1 string, which maps each byte to
	 * one char, so the bytes can travel as message text.
	 */
	private static String Pdf() throws Exception {
		PDDocument document = new PDDocument();
		document.addPage(new PDPage());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		document.save(out);
		document.close();
		return out.toString("ISO-8859-1");
	}

	/**
	 * list() gives null for a missing folder, which counts as 0, so a first run with no PDF folder
	 * still works.
	 */
	private static int Count(File folder) {
		String[] names = folder.list();
		return names == null ? 0 : names.length;
	}

	@Test
	public void printJobsReachThePrintQueue() throws Exception {
		// Printed jobs show up as new files in $HOME/PDF; counting from the number already there
		// means files left by earlier runs do no harm.
		File queue = new File(System.getenv("HOME"), "PDF");
		int before = Count(queue);
		String pcl = "\u001bE\u001b&l0OInvoice 42\nTotal 10.00\n\u001bE";
		server.Send("RawPrint", "Delivery note\nline two\n");
		server.Send("PCLPrint", pcl);
		server.Send("PrintPDF", Pdf());
		server.Send("PrintPDFLandscape", Pdf());
		server.Send("PrintPDFFileLandscape", Pdf());
		// PrintPDFFileLandscape prints twice
		Ui.WaitFor("six jobs in " + queue, () -> Count(queue) == before + 6);
		// The display text is used as the failure message, so a failed job's Unable line is shown
		// if the check fails.
		assertFalse(listener.GetDisplay(), listener.GetDisplay().contains("Unable"));

		// A listener with no properties and no print service, never connected; HandleMessage is
		// called directly to reach the no-printer path.
		Listener noPrinter = new Listener(new Properties()) {
			public PrintService GetPrintService() {
				return null;
			}
		};
		noPrinter.HandleMessage("RawPrint" + F + "text");
		// endsWith is used because earlier lines may come before the failure line in the display.
		assertTrue(noPrinter.GetDisplay(), noPrinter.GetDisplay().endsWith("Unable to process RawPrint - Unable to Print Document - No Print Service\n"));
	}

	@Test
	public void documentsAndLinksOpenWithTheDesktopsHandlers() throws Exception {
		// Each opened path or URL is added as a line to $HOME/opened.txt; only the text past the
		// length it had before is read.
		File opened = new File(System.getenv("HOME"), "opened.txt");
		long before = opened.length();
		server.Send("OpenPDF", Pdf());
		Ui.WaitFor("the PDF to open", () -> opened.length() > before);
		server.Send("OpenURL", "example.org/orders?id=7");
		server.Send("PCLPDF", "\u001bEDelivery 7\n");
		// The PDF line is already there, so this waits for the URL and the PCLPDF result to add
		// two more lines.
		Ui.WaitFor("three opened", () -> new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8)
				.substring((int) before).split("\n").length == 3);
		String[] lines = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8).substring((int) before).split("\n");
		// The OpenPDF data is written to a .pdf file under Temp before it is opened.
		assertTrue(lines[0], lines[0].startsWith(new File(work, "Temp").getPath()) && lines[0].endsWith(".pdf"));
		assertEquals("http://example.org/orders?id=7", lines[1]);
		// PCLPDF must produce a PDF file that exists and is not empty.
		assertTrue(lines[2], lines[2].endsWith(".pdf") && new File(lines[2]).length() > 0);
	}

	@Test
	public void notesShowSaveDeleteAndComeBackWithTheirText() throws Exception {
		// A zip with one entry named message holding a full Note command, encoded in ISO-8859-1 so
		// each separator stays one byte; the third note below comes from it.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("message"));
		out.write(("Note" + F + "Zipped\u00fcnote" + F + "0" + F).getBytes(StandardCharsets.ISO_8859_1));
		out.close();
		server.Send("Note", "Premi\u00e8re livraison\u00fcSecond line", "0", "RED");
		server.Send("NoteUpdate", "N7\u00fc10:15:00\u00fc01-Dec-26\u00fctrue", "0~128~255", "Updated\u00fcbody");
		server.Send("UnzipFile", zip.toString("ISO-8859-1"));
		// Notes are checked by index in send order: 0 is Note, 1 is NoteUpdate, 2 is the zipped
		// note.
		Ui.WaitFor("three notes", () -> listener.GetNotes().size() == 3);

		Note first = listener.GetNotes().get(0);
		assertEquals("Premi\u00e8re livraison", first.GetTitle());
		assertEquals(Color.RED, first.GetColor());
		Note update = listener.GetNotes().get(1);
		assertEquals("01-Dec-26 10:15:00", new java.text.SimpleDateFormat("dd-MMM-yy HH:mm:ss").format(update.GetDateTime()));
		assertEquals(Note.Status.Saved, update.GetStatus());
		assertEquals(new Color(0, 128, 255), update.GetColor());
		assertEquals("Zipped", listener.GetNotes().get(2).GetTitle());
		// The zipped note's colour field was empty, and it gets 255,255,153.
		assertEquals(new Color(255, 255, 153), listener.GetNotes().get(2).GetColor());

		// A restart reads the notes back from the settings, and the full text after the title must
		// survive it.
		Ui.StopWorkspace();
		space = Ui.StartWorkspace();
		listener = AppConfig.listeners.get("Depot");
		assertEquals(3, listener.GetNotes().size());
		assertEquals("Premi\u00e8re livraison\u00fcSecond line", listener.GetNotes().get(0).GetNoteText());
		JTable table = Ui.Find(space, JTable.class).get(0);
		assertEquals("Premi\u00e8re livraison", table.getValueAt(0, 1));

		// Saving the first note sets its status to Saved, and the restart at the end checks that
		// this was stored.
		Open(table, 0);
		JDialog note = Ui.AwaitDialog();
		Ui.Click(note, "Save");
		Ui.WaitFor("the note to be saved", () -> listener.GetNotes().get(0).GetStatus() == Note.Status.Saved);
		// Row 2 is the zipped note; Delete must remove it from both the listener and the table.
		Open(table, 2);
		Ui.Click(Ui.AwaitDialog(), "Delete");
		Ui.WaitFor("the note to be deleted", () -> listener.GetNotes().size() == 2 && table.getRowCount() == 2);

		Ui.StopWorkspace();
		space = Ui.StartWorkspace();
		listener = AppConfig.listeners.get("Depot");
		assertEquals(2, listener.GetNotes().size());
		assertEquals(Note.Status.Saved, listener.GetNotes().get(0).GetStatus());
	}

	/**
	 * Selects the row on the EDT and posts a MOUSE_CLICKED event with click count 2 at y =
	 * rowHeight * row + 2, for example 34 for row 2 at height 16. invokeLater lets OnEdt return
	 * before the click opens its dialog.
	 */
	private static void Open(JTable table, int row) throws Exception {
		Ui.OnEdt(() -> {
			table.setRowSelectionInterval(row, row);
			javax.swing.SwingUtilities.invokeLater(() -> table.dispatchEvent(
					new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() * row + 2, 2, false)));
		});
	}
}
