/*
 * Drives NEXO_Serial over socat pseudo-terminal pairs, where bytes written at one end come out of
 * the other, with a NexoDevice thread answering on the far end. Each request goes through pay,
 * which sets the eftDevice property and runs the send, wait, read and destroy sequence.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import devices.NexoDevice;

import galreno.ui.Terminal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs NEXO_Serial against the device stand-in on socat pty pairs: ttyS90 and ttyS92 are the till's ends.
 */
public class NEXO_SerialTest {
    private static Process socat;

    @BeforeClass
    public static void startDevice() throws Exception {
	socat = pair("ttyS90", "ttyS91");
	// Daemon, so the device thread does not keep the JVM alive after the tests.
	Thread device = new Thread(new NexoDevice("/dev/ttyS91"));
	device.setDaemon(true);
	device.start();
    }

    @AfterClass
    public static void stopDevice() {
	socat.destroy();
    }

    private static Process pair(String till, String device) throws Exception {
	// The raw and echo=0 options pass bytes unchanged and echo none back; link gives each end a
	// fixed /dev name.
	Process process = new ProcessBuilder("socat", "pty,raw,echo=0,link=/dev/" + till, "pty,raw,echo=0,link=/dev/" + device).start();
	// Waits up to 50 × 100 ms, that is 5 seconds, for the device end's link to appear.
	for (int i = 0; i < 50 && !new File("/dev/" + device).exists(); i++)
	    Thread.sleep(100);
	return process;
    }

    private static String pay(String port, String request) throws Exception {
	Properties properties = new Properties();
	properties.setProperty("eftDevice", port);
	NEXO_Serial service = new NEXO_Serial(new Terminal(properties, System.out));
	try {
	    service.sendData(request);
	    service.waitData();
	    return service.getData();
	} finally {
	    // The service is released even when a call fails, so the next test can open the same port.
	    service.destroy();
	}
    }

    @Test
    public void purchaseAndRefundReturnTheDevicesReply() throws Exception {
	// The type field picks the payment: type 1 is expected to come back as Normal, and type 5 as
	// Refund.
	String purchase = pay("ttyS90", "12.50\u00fd1\u00fdTX1001");
	assertTrue(purchase, purchase.contains("<PaymentResponse>"));
	assertTrue(purchase, purchase.contains("TransactionID=\"TX1001\""));
	assertTrue(purchase, purchase.contains("PaymentType=\"Normal\""));
	assertTrue(purchase, purchase.contains("AuthorizedAmount=\"12.50\""));

	String refund = pay("ttyS90", "3.00\u00fd5\u00fdTX1002");
	assertTrue(refund, refund.contains("TransactionID=\"TX1002\""));
	assertTrue(refund, refund.contains("PaymentType=\"Refund\""));
    }

    @Test
    public void aFrameTheDeviceMissesIsSentAgain() throws Exception {
	Process ptys = pair("ttyS92", "ttyS93");
	try (InputStream line = new FileInputStream("/dev/ttyS93")) {
	    // this device reads the first frame without an ACK, then answers what follows
	    Thread device = new Thread(() -> {
		try {
		    // Swallows bytes up to the first 3, or to end of stream, without answering, so
		    // NEXO_Serial has to resend before the device replies.
		    for (int b = 0; b != 3 && b != -1; b = line.read())
			;
		    new NexoDevice("/dev/ttyS93").run();
		} catch (Exception exc) {
		    exc.printStackTrace();
		}
	    });
	    device.setDaemon(true);
	    device.start();
	    String purchase = pay("ttyS92", "10.00\u00fd1\u00fdTXN-1");
	    assertTrue(purchase, purchase.contains("TransactionID=\"TXN-1\""));
	} finally {
	    ptys.destroy();
	}
    }

    @Test
    public void portOffOrUnknownIsRefused() throws Exception {
	try {
	    // Off counts as no port configured, while a port that does not exist fails with an
	    // initialization error instead.
	    pay("Off", "1\u00fd1\u00fdX");
	    fail();
	} catch (Exception exc) {
	    assertEquals("0EFT Port Not Configured in Preferences", exc.getMessage());
	}
	try {
	    pay("ttyS99", "1\u00fd1\u00fdX");
	    fail();
	} catch (Exception exc) {
	    assertTrue(exc.getMessage(), exc.getMessage().startsWith("0Error Initializing Serial Port"));
	}
    }
}
