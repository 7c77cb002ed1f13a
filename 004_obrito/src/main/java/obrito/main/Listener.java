/*
 * Start creates a background thread that loops in Run. Each pass connects, sends the client info,
 * then reads and dispatches messages until the connection fails, then sleeps and tries again. Stop
 * clears the thread field, interrupts the thread and closes the socket, which makes a blocked
 * connect or read fail. The connection flags, the display text and the notes are shared between
 * that thread and the UI, and every change is reported through Changed. HandleMessage hands each
 * command to ListenerFunctions or Note.
 */
package obrito.main;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * One server connection. While started it connects to host:port and, when refused or dropped,
 * tries again every Interval seconds. A message either way is its length in bytes as ASCII
 * digits, a line feed, then the bytes (ISO-8859-1); its fields are separated by char 253, the
 * first being the command.
 */
public class Listener {
	private static final String FIELD = String.valueOf((char) 253);
	/**
	 * Package-private so that AppConfig can write it and Workspace can replace it when a listener
	 * is modified.
	 */
	Properties properties;
	private List<Note> notes = new ArrayList<Note>();
	private StringBuilder display = new StringBuilder();
	/**
	 * volatile because the connection thread writes these flags and the UI reads them.
	 */
	private volatile boolean connected = false;
	private volatile boolean connecting = false;
	/**
	 * The running thread's identity decides whether it goes on: Run loops only while this field
	 * still refers to it.
	 */
	private volatile Thread thread;
	private volatile Socket socket;

	public Listener(Properties properties) {
		this.properties = properties;
	}

	/**
	 * The port defaults to the WebPort setting, then ObriTo.webPort; the note colour to the
	 * setting.
	 */
	public String GetProperty(String key) {
		if (key.equals("port"))
			return properties.getProperty(key, AppConfig.getProperty("WebPort", ObriTo.webPort));
		if (key.equals("noteColor"))
			return properties.getProperty(key, AppConfig.getProperty(key, null));
		return properties.getProperty(key);
	}

	public void SetProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public synchronized void UpdateDisplay(String text) {
		// Text is kept until ClearDisplay and is also written to the comms log.
		display.append(text).append('\n');
		ObriTo.LogCommsData(GetProperty("name") + ": " + text);
		Changed();
	}

	public synchronized String GetDisplay() {
		return display.toString();
	}

	public synchronized void ClearDisplay() {
		display.setLength(0);
		Changed();
	}

	/**
	 * The print service named by the printer property, else the default one, else null.
	 */
	public PrintService GetPrintService() {
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
			// Names must match exactly. With no printer property, equals(null) is false, so the
			// default service is used.
			if (service.getName().equals(GetProperty("printer")))
				return service;
		}
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	public boolean IsConnected() {
		return connected;
	}

	public boolean IsConnecting() {
		return connecting;
	}

	public List<Note> GetNotes() {
		return notes;
	}

	public void AddNote(Note note) {
		notes.add(note);
		// Each added note is saved to the settings file at once.
		AppConfig.writeConfig();
		Changed();
	}

	/**
	 * Starts connecting; on a listener already started it cuts short the wait before the next try.
	 */
	public synchronized void Start() {
		// If the thread is sleeping, the interrupt ends the wait and it retries at once; otherwise
		// the interrupt flag stays set and makes its next sleep end at once.
		if (thread != null) {
			thread.interrupt();
			return;
		}
		thread = new Thread(new Runnable() {
			public void run() {
				Run();
			}
		}, "Listener " + GetProperty("name"));
		thread.start();
	}

	public synchronized void Stop() {
		if (thread == null)
			return;
		thread.interrupt();
		// The field is cleared before the socket is closed, so the failed read that follows is not
		// reported as a lost connection, and the loop exits.
		thread = null;
		Close(socket);
		UpdateDisplay("Listener Stopped");
	}

	private void Run() {
		while (thread == Thread.currentThread()) {
			String address = GetProperty("host") + ":" + GetProperty("port");
			// A new socket is made for each try because a closed socket cannot be connected again.
			Socket s = new Socket();
			try {
				// The socket is published before connecting so that Stop can close it during a
				// pending connect.
				socket = s;
				connecting = true;
				UpdateDisplay("Connecting to " + address + "...");
				// 10-second connect timeout. A port that is not a number throws here and is
				// handled like a refused connection.
				s.connect(new InetSocketAddress(GetProperty("host"), Integer.parseInt(GetProperty("port"))), 10000);
				connecting = false;
				connected = true;
				UpdateDisplay("Connected to " + address);
				Send(ListenerFunctions.GetClientInfo(GetUUID()));
				InputStream in = new BufferedInputStream(s.getInputStream());
				// The loop ends only by an exception from ReadMessage, such as EOF or a closed
				// socket; HandleMessage catches its own.
				while (true)
					HandleMessage(ReadMessage(in));
			} catch (Exception exc) {
				if (thread == Thread.currentThread())
					UpdateDisplay("Not connected to " + address + " - " + exc.getMessage());
			} finally {
				Close(s);
			}
			try {
				// Interval is in seconds, so "30" waits 30000 ms. An interrupt only ends the wait
				// early; the loop condition then decides whether to go on.
				Thread.sleep(1000L * Integer.parseInt(AppConfig.getProperty("Interval", ObriTo.interval)));
			} catch (InterruptedException exc) {
			}
		}
	}

	private void Close(Socket s) {
		connecting = false;
		connected = false;
		try {
			if (s != null)
				s.close();
		} catch (Exception exc) {
		}
		Changed();
	}

	/** The UUID setting, made once. */
	private static synchronized String GetUUID() {
		// static synchronized so that two listener threads cannot each make a UUID; it is saved at
		// once so that later connections send the same one.
		String uuid = AppConfig.getProperty("UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			AppConfig.setProperty("UUID", uuid);
			AppConfig.writeConfig();
		}
		return uuid;
	}

	/**
	 * Synchronized so that the header and body of two messages cannot interleave. "AB" is sent as
	 * "2\n" followed by its 2 bytes.
	 */
	private synchronized void Send(String message) throws Exception {
		byte[] data = message.getBytes("ISO-8859-1");
		OutputStream out = socket.getOutputStream();
		out.write((data.length + "\n").getBytes("ISO-8859-1"));
		out.write(data);
		out.flush();
	}

	private static String ReadMessage(InputStream in) throws Exception {
		int length = 0, b;
		// Bytes other than digits are skipped before the line feed, so "12\r\n" gives 12; an empty
		// header gives length 0 and an empty message.
		while ((b = in.read()) != '\n') {
			if (b == -1)
				throw new EOFException("Connection closed by the server");
			if (b >= '0' && b <= '9')
				length = length * 10 + (b - '0');
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream(length);
		byte[] buffer = new byte[8192];
		// read may return fewer bytes than asked, so the loop keeps reading in chunks of up to
		// 8192 until exactly length bytes are in.
		while (data.size() < length) {
			int read = in.read(buffer, 0, Math.min(buffer.length, length - data.size()));
			if (read == -1)
				throw new EOFException("Connection closed by the server");
			data.write(buffer, 0, read);
		}
		return data.toString("ISO-8859-1");
	}

	/**
	 * Hands the message to the ListenerFunctions call or the Note of its command's name; a
	 * failure is shown on the display.
	 */
	void HandleMessage(String message) {
		// The -1 limit keeps trailing empty fields, so "Note", char 253, "text", char 253 gives a
		// third field "" rather than too few fields.
		String[] fields = message.split(FIELD, -1);
		ObriTo.LogData("Received " + fields[0]);
		try {
			// A document is everything after the command, so its own char 253 bytes stay in it.
			String data = fields.length > 1 ? message.substring(fields[0].length() + 1) : "";
			if (fields[0].equals("RawPrint"))
				ListenerFunctions.RawPrint(data, this);
			else if (fields[0].equals("PCLPrint"))
				ListenerFunctions.PCLPrint(data, this, false);
			else if (fields[0].equals("PCLPDF"))
				ListenerFunctions.PCLPDF(data, this);
			else if (fields[0].equals("PrintPDF"))
				ListenerFunctions.PrintPDF(data, this);
			else if (fields[0].equals("PrintPDFLandscape"))
				ListenerFunctions.StartPDFPrintLandscapeThread(ListenerFunctions.SaveDataToFile(data, ".pdf", false), this);
			else if (fields[0].equals("PrintPDFFileLandscape"))
				ListenerFunctions.PrintPDFFileLandscape(ListenerFunctions.SaveDataToFile(data, ".pdf", false), this);
			else if (fields[0].equals("OpenPDF"))
				ListenerFunctions.OpenPDF(data, this);
			else if (fields[0].equals("OpenURL"))
				ListenerFunctions.OpenURL(data, this);
			else if (fields[0].equals("UnzipFile"))
				HandleMessage(ListenerFunctions.UnzipFile(data, this));
			else if (fields[0].equals("Note"))
				new Note(this, fields[1], fields[2].equals("1"), fields.length > 3 && !fields[3].equals("") ? fields[3] : null);
			else if (fields[0].equals("NoteUpdate"))
				AddNote(new Note(fields[1].split(String.valueOf((char) 252)), fields[2], fields[3]));
			else
				UpdateDisplay("Unknown command " + fields[0]);
		} catch (Exception exc) {
			// Missing fields make the array index fail here, and the failure is logged and shown
			// like any other.
			ObriTo.LogErrData("Unable to process " + fields[0], exc);
			UpdateDisplay("Unable to process " + fields[0] + " - " + exc.getMessage());
		}
	}

	private void Changed() {
		// While ObriTo.space is null, changes are not reported to any window.
		if (ObriTo.space != null)
			ObriTo.space.ListenerChanged(this);
	}
}
