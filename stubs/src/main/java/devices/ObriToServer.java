package devices;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an ObriTo server. It accepts a listener's connection on a port of this machine,
 * prints each message the listener sends, and sends the commands it is given. A message either
 * way is its length in bytes as ASCII digits, a line feed, then the bytes (ISO-8859-1); its
 * fields are separated by char 253.
 *
 * Usage: devices.ObriToServer PORT, then one command a line on standard input, its fields
 * separated by "|"; a field "@FILE" is replaced by that file's bytes. For example
 * "PrintPDF|@/tmp/report.pdf" or "Note|Hello|0|RED".
 */
public class ObriToServer implements Runnable {
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final ServerSocket server;
	private volatile Socket client;

	public ObriToServer(int port) throws Exception {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception {
		ObriToServer server = new ObriToServer(Integer.parseInt(args[0]));
		new Thread(server).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "ISO-8859-1"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] fields = line.split("\\|", -1);
			for (int i = 0; i < fields.length; i++) {
				if (fields[i].startsWith("@"))
					fields[i] = new String(Files.readAllBytes(new File(fields[i].substring(1)).toPath()), "ISO-8859-1");
			}
			server.Send(fields);
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				client = socket;
				System.out.println("ObriTo server: listener connected from " + socket.getRemoteSocketAddress());
				InputStream in = socket.getInputStream();
				String message;
				while ((message = Read(in)) != null) {
					received.add(message);
					System.out.println("ObriTo server received: " + message.replace((char) 253, '|'));
				}
				System.out.println("ObriTo server: listener disconnected");
			} catch (Exception exc) {
				if (!server.isClosed())
					exc.printStackTrace();
			}
		}
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public boolean IsConnected() {
		return client != null && !client.isClosed();
	}

	public synchronized void Send(String... fields) throws Exception {
		byte[] data = String.join(String.valueOf((char) 253), fields).getBytes("ISO-8859-1");
		OutputStream out = client.getOutputStream();
		out.write((data.length + "\n").getBytes("ISO-8859-1"));
		out.write(data);
		out.flush();
		System.out.println("ObriTo server sent " + fields[0] + " (" + data.length + " bytes)");
	}

	public void close() throws Exception {
		server.close();
		if (client != null)
			client.close();
	}

	private static String Read(InputStream in) throws Exception {
		StringBuilder length = new StringBuilder();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1)
				return null;
			length.append((char) b);
		}
		int size = Integer.parseInt(length.toString().trim());
		ByteArrayOutputStream data = new ByteArrayOutputStream(size);
		while (data.size() < size && (b = in.read()) != -1)
			data.write(b);
		return data.toString("ISO-8859-1");
	}
}
