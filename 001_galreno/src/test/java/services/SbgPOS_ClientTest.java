package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import devices.SbgPosDevice;

import galreno.ui.Terminal;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs SbgPOS_Client against the device stand-in on this machine's port 45001.
 */
public class SbgPOS_ClientTest {
    private SbgPosDevice device;
    private Thread running;

    @Before
    public void startDevice() throws Exception {
	device = new SbgPosDevice(45001);
	running = new Thread(device);
	running.start();
    }

    @After
    public void stopDevice() throws Exception {
	// join waits until the device thread has ended, so the next test's device can bind the same
	// port.
	device.close();
	running.join();
    }

    private static String request(Properties properties, String data) throws Exception {
	SbgPOS_Client client = new SbgPOS_Client(new Terminal(properties, System.out));
	try {
	    client.sendData(data);
	    client.waitData();
	    return client.getData();
	} finally {
	    // The client is released in finally, also when a request is refused.
	    client.destroy();
	}
    }

    private static String request(String amount, String type, String id) throws Exception {
	Properties properties = new Properties();
	properties.setProperty("commsHost", "127.0.0.1");
	return request(properties, amount + '\u00fd' + type + '\u00fd' + id + '\u00fd' + "2");
    }

    @Test
    public void everyRequestTypeGetsTheDevicesAnswer() throws Exception {
	assertTrue(request("10.00", "1", "P1").contains("<TransactionType>PURCHASE</TransactionType><TransactionID>P1</TransactionID><TransactionAmount>10.00</TransactionAmount>"));
	// Type 2 sends the amount as CashAmount, with a TransactionAmount of 0.
	assertTrue(request("20", "2", "C1").contains("<TransactionAmount>0</TransactionAmount><CashAmount>20</CashAmount>"));
	assertTrue(request("30", "3", "W1").contains("<TransactionType>CASH_WITHDRAWAL</TransactionType>"));
	assertTrue(request("4", "5", "R1").contains("<TransactionType>REFUND</TransactionType>"));
	// Type 4 queries an earlier transaction by its ID, here purchase P1, with an empty amount.
	String status = request("", "4", "P1");
	assertTrue(status, status.contains("<OriginalType>PURCHASE</OriginalType><TransactionAmount>10.00</TransactionAmount>"));
	String settlement = request("", "6", "");
	// This device has seen four transactions: 10.00 + 20 + 30, minus 4 for the refund, gives
	// 56.00.
	assertTrue(settlement, settlement.contains("<TransactionCount>4</TransactionCount><Total>56.00</Total>"));
	assertTrue(request("", "99", "").contains("<Cancel>ACCEPTED</Cancel>"));
    }

    @Test
    public void anUnansweredRequestIsRecoveredThroughTheStatusQuery() throws Exception {
	// The device answers nothing to the next request, so the client has to recover the result with
	// a QUERY_STATUS request for the same ID.
	device.dropNext = true;
	String reply = request("7.25", "1", "LOST1");
	assertTrue(reply, reply.contains("<TransactionType>QUERY_STATUS</TransactionType><TransactionID>LOST1</TransactionID>"));
	assertTrue(reply, reply.contains("<Result>APPROVED</Result><OriginalType>PURCHASE</OriginalType>"));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
	try {
	    request(new Properties(), "1\u00fd1\u00fdX");
	    fail();
	} catch (Exception exc) {
	    assertEquals("0Communication Host Not Configured in Preferences", exc.getMessage());
	}
	try {
	    request("1", "7", "X");
	    fail();
	} catch (Exception exc) {
	    assertEquals("Unknown Type: 7", exc.getMessage());
	}
	try {
	    // An empty ID is refused up front, since a status query would have nothing to look up.
	    request("1", "1", "");
	    fail();
	} catch (IllegalArgumentException exc) {
	    assertEquals("TransactionID required for timeout recovery", exc.getMessage());
	}
    }
}
