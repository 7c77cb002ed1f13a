package devices;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a NEXO EFT payment device on a serial line (run it on one end of a socat pty
 * pair). For each STX..ETX framed SaleToPOIRequest it sends ACK, answers with a PaymentResponse
 * made from the request (its transaction id, amount, currency and payment type), then takes the
 * caller's final ACK.
 *
 * Usage: devices.NexoDevice /dev/ttyS91
 */
public class NexoDevice implements Runnable {
	private static final int STX = 2, ETX = 3, ACK = 6;
	private final String path;

	public NexoDevice(String path) {
		this.path = path;
	}

	public static void main(String[] args) {
		new NexoDevice(args[0]).run();
	}

	public void run() {
		try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(path)) {
			ByteArrayOutputStream request = null;
			int b;
			while ((b = in.read()) != -1) {
				if (b == STX) {
					request = new ByteArrayOutputStream();
				} else if (b == ETX && request != null) {
					String xml = request.toString("ISO-8859-1");
					request = null;
					System.out.println("NEXO device received: " + xml);
					out.write(ACK);
					out.flush();
					String response = "\u0002" + Respond(xml) + "\u0003";
					System.out.println("NEXO device sends: " + response);
					out.write(response.getBytes("ISO-8859-1"));
					out.flush();
				} else if (request != null) {
					request.write(b);
				} else if (b == ACK) {
					System.out.println("NEXO device: final ACK received");
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	static String Respond(String request) {
		return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"
				+ "<SaleToPOIResponse><MessageHeader MessageClass=\"Service\" MessageCategory=\"Payment\" MessageType=\"Response\""
				+ " ServiceID=\"" + Attribute(request, "ServiceID") + "\" SaleID=\"" + Attribute(request, "SaleID")
				+ "\" POIID=\"" + Attribute(request, "POIID") + "\"/>"
				+ "<PaymentResponse><Response Result=\"Success\"/>"
				+ "<SaleData><SaleTransactionID TransactionID=\"" + Attribute(request, "TransactionID") + "\"/></SaleData>"
				+ "<PaymentResult PaymentType=\"" + Attribute(request, "PaymentType") + "\">"
				+ "<AmountsResp Currency=\"" + Attribute(request, "Currency") + "\" AuthorizedAmount=\""
				+ Attribute(request, "RequestedAmount") + "\"/></PaymentResult></PaymentResponse></SaleToPOIResponse>";
	}

	private static String Attribute(String xml, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : "";
	}
}
