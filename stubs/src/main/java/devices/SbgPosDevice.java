package devices;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a SbgPOS EFT payment device on TCP (port 45001 by default). It reads STX..ETX
 * framed XML messages and answers TRANSACTION requests (PURCHASE, REFUND, PURCHASE_WITH_CASH,
 * CASH_WITHDRAWAL), QUERY_STATUS (from the transactions it has seen), SETTLEMENT (count and total
 * since the last one) and the Cancel instruction. With dropNext set (or "--drop" on the command
 * line) it leaves the next transaction request unanswered, so the caller's recovery path runs.
 *
 * Usage: devices.SbgPosDevice [port] [--drop]
 */
public class SbgPosDevice implements Runnable {
	public volatile boolean dropNext = false;
	private final ServerSocket server;
	private final Map<String, String[]> transactions = new LinkedHashMap<String, String[]>();
	private int settled = 0;

	public SbgPosDevice(int port) throws Exception {
		server = new ServerSocket(port);
	}

	public static void main(String[] args) throws Exception {
		SbgPosDevice device = new SbgPosDevice(args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 45001);
		for (String arg : args)
			device.dropNext |= arg.equals("--drop");
		device.run();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				ByteArrayOutputStream message = null;
				int b;
				while ((b = in.read()) != -1) {
					if (b == 2) {
						message = new ByteArrayOutputStream();
					} else if (b == 3 && message != null) {
						String reply = Respond(new String(message.toByteArray(), StandardCharsets.UTF_8));
						message = null;
						if (reply != null) {
							System.out.println("SbgPOS device sends: " + reply);
							out.write(("\u0002" + reply + "\u0003").getBytes(StandardCharsets.UTF_8));
							out.flush();
						}
					} else if (message != null) {
						message.write(b);
					}
				}
			} catch (Exception exc) {
				if (!server.isClosed())
					exc.printStackTrace();
			}
		}
	}

	public void close() throws Exception {
		server.close();
	}

	/**
	 * The reply to one message, or null to leave it unanswered.
	 */
	synchronized String Respond(String xml) {
		System.out.println("SbgPOS device received: " + xml);
		String body;
		if (Element(xml, "MessageType").equals("INSTRUCTION")) {
			body = "<Cancel>" + (Element(xml, "Cancel").equals("YES") ? "ACCEPTED" : "IGNORED") + "</Cancel>";
			return Message("INSTRUCTION", body);
		}
		String type = Element(xml, "TransactionType");
		String id = Element(xml, "TransactionID");
		if (type.equals("QUERY_STATUS")) {
			String[] found = transactions.get(id);
			body = found == null ? "<Result>NOT_FOUND</Result>" : "<Result>APPROVED</Result><OriginalType>" + found[0]
					+ "</OriginalType><TransactionAmount>" + found[1] + "</TransactionAmount>";
			body += "<TransactionType>QUERY_STATUS</TransactionType><TransactionID>" + id + "</TransactionID>";
		} else if (type.equals("SETTLEMENT")) {
			BigDecimal total = BigDecimal.ZERO;
			int count = 0;
			for (String[] transaction : transactions.values()) {
				if (count++ >= settled) {
					BigDecimal amount = new BigDecimal(transaction[1]).add(new BigDecimal(transaction[2]));
					total = transaction[0].equals("REFUND") ? total.subtract(amount) : total.add(amount);
				}
			}
			body = "<Result>APPROVED</Result><TransactionType>SETTLEMENT</TransactionType><TransactionCount>"
					+ (count - settled) + "</TransactionCount><Total>" + total + "</Total>";
			settled = count;
		} else {
			String cash = Element(xml, "CashAmount");
			transactions.put(id, new String[] { type, Element(xml, "TransactionAmount"), cash.equals("") ? "0" : cash });
			if (dropNext) {
				dropNext = false;
				System.out.println("SbgPOS device leaves " + id + " unanswered");
				return null;
			}
			body = "<Result>APPROVED</Result><TransactionType>" + type + "</TransactionType><TransactionID>" + id
					+ "</TransactionID><TransactionAmount>" + Element(xml, "TransactionAmount") + "</TransactionAmount>"
					+ (cash.equals("") ? "" : "<CashAmount>" + cash + "</CashAmount>");
		}
		return Message("TRANSACTION", body);
	}

	private static String Message(String messageType, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Message><Header><MessageType>" + messageType
				+ "</MessageType></Header><Body>" + body + "</Body></Message>";
	}

	private static String Element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
