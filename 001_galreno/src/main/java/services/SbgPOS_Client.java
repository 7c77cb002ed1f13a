/*
 * Drives a payment device over a TCP socket on port 45001, turning a delimited request string into
 * XML messages framed with STX/ETX and collecting the device's XML reply. sendData parses the
 * request, picks the message by type, writes it and then reads the reply on the calling thread;
 * readResponse stores that reply in _finalResponse and signals dataWaiter, so a caller's waitData
 * returns and getData hands the reply back. The one socket opened in the constructor serves every
 * request, and some paths change its read timeout for a while and then restore it. destroy closes
 * the socket.
 */
package services;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import galreno.config.AppConfig;
import galreno.interfaces.IEmulationService;
import galreno.ui.Terminal;
import galreno.utils.DataWaiter;
import galreno.utils.UIUtilities;
import galreno.utils.XMLUtils;

public class SbgPOS_Client implements IEmulationService {
    private String _host;
    private Socket _socket;
    private OutputStream _out;
    private InputStream _in;
    private Logger _logger;
    private String _finalResponse = null;
    private final DataWaiter dataWaiter;

    private static final int cPORT = 45001;
    /**
     * Read timeout set when the socket connects; sendData can replace it per request with the
     * seconds given in field 3.
     */
    private static int cRESPONSE_TIMEOUT_MS = 60000;
    /**
     * Together these bound recovery: up to 5 status queries, 2 s apart, each waiting up to 30 s,
     * so about 5*30 + 4*2 = 158 s at worst before giving up.
     */
    private static final int cQUERY_MAX_ATTEMPTS = 5;
    private static final int cQUERY_INTERVAL_MS = 2000;
    private static final int cQUERY_TIMEOUT_MS = 30000;

    /**
     * Fails at once when no host is configured, and wraps any connect failure in a message with
     * the same leading "0" form.
     */
    public SbgPOS_Client(final Terminal container) throws Exception {
        this._logger = Logger.getLogger(this.getClass());
        this.dataWaiter = new DataWaiter();
        this.log("Checking Comms Host...");
        _host = container.properties.getProperty(AppConfig.cCOMMS_HOST, "");
        if (_host.equalsIgnoreCase("")) {
            throw new Exception("0Communication Host Not Configured in Preferences");
        }
        try {
            establishSocket();
        } catch (Exception e) {
            this.log("Error Initializing Socket", e);
            throw new Exception("0Error Initializing Socket - Please check your settings " + e.getMessage());
        }
    }

    @Override
    public void sendData(final String data) throws Exception {
        // Reset comes first because readResponse signals the waiter inside this same call, before
        // sendData returns.
        this.dataWaiter.reset();

        // Fields are used by position: 0 amount, 1 type, 2 transaction id, 3 optional timeout in
        // seconds.
        final String[] splitData = UIUtilities.formulateArray(data, '\u00fd', 6);
        final String amount = splitData[0];
        final String transactionID = splitData[2];
        final String type = splitData[1];
        final String timeout = splitData[3];

        // An empty or zero timeout keeps the current socket timeout; "45" sets 45000 ms. Nothing
        // restores it afterwards, so it stays in force for later requests. A non-numeric value
        // throws NumberFormatException.
        if (!timeout.equalsIgnoreCase("")) {
            final int timeoutValue = Integer.parseInt(timeout);
            if (timeoutValue > 0) {
                _socket.setSoTimeout(timeoutValue * 1000);
            }
        }

        // 'Type', '1' = 'Purchase','2' = 'PurchaseCashBack', '3' = 'CashWithdrawal', '5' = 'Refund'
        switch (type) {
            case "1":
                this.log("Sending Purchase Request: " + transactionID);
                sendRequestToDevice("PURCHASE", amount, transactionID);
                break;
            case "5":
                this.log("Sending Refund Request: " + transactionID);
                sendRequestToDevice("REFUND", amount, transactionID);
                break;
            case "2":
                this.log("Sending Purchase with Cash Request: " + transactionID);
                sendRequestToDevice("PURCHASE_WITH_CASH", amount, transactionID);
                break;
            case "3":
                this.log("Sending Cash Withdrawal Request: " + transactionID);
                sendRequestToDevice("CASH_WITHDRAWAL", amount, transactionID);
                break;
            // A direct status query has no recovery path, so a read timeout here reaches the
            // caller as an exception.
            case "4":
                this.log("Sending Query Status Request: " + transactionID);
                queryStatus(transactionID);
                break;
            case "6":
                settlement();
                break;
            case "99":
                cancel();
                break;
            default:
                throw new Exception("Unknown Type: " + type);
        }

    }

    @Override
    public void waitData() throws Exception {
        this.log("Waiting for Data...");
        this.dataWaiter.waitData();
    }

    @Override
    public String getData() throws Exception {
        this.log("Getting Data...");
        // Returns the most recent reply stored by readResponse, settlement or cancel, or "" when
        // none has been stored.
        if (_finalResponse != null && _finalResponse.length() > 0) {
            this.log("Returning Data " + _finalResponse);
            return _finalResponse;
        }
        return "";
    }

    @Override
    public void destroy() throws Exception {
       closeSocket();
    }

    private void log(final String message) {
        _logger.debug(message);
    }

    private void log(final String message, final Exception e) {
        _logger.error(message, e);
    }

    private void establishSocket() throws Exception {
        log("Establishing Socket Connection to Device " + _host + "...");
        _socket = new Socket();
        // Connect waits at most 10 s; reads after that are limited by the socket timeout.
        _socket.connect(new InetSocketAddress(_host, cPORT), 10000); // timeout connection after 10s
        _socket.setSoTimeout(cRESPONSE_TIMEOUT_MS);
        _out = _socket.getOutputStream();
        _in = _socket.getInputStream();

    }

    private void closeSocket() {
        log("Closing Communication Socket...");
        IOUtils.closeQuietly(_in);
        IOUtils.closeQuietly(_out);
        IOUtils.closeQuietly(_socket);
    }

    /**
     * The transaction id is checked before anything is sent, because the timeout recovery below
     * can only query the device by that id.
     */
    private void sendRequestToDevice(final String type, String amount, final String transactionId) throws Exception {
        if (transactionId == null || transactionId.isEmpty()) {
            throw new IllegalArgumentException("TransactionID required for timeout recovery");
        }
        final StringBuilder body = new StringBuilder()
                .append("<TransactionType>").append(type).append("</TransactionType>");

        String cashAmount = null;
        // For cash-back the whole amount is sent as cash: amount "5000" becomes
        // <TransactionAmount>0</TransactionAmount><CashAmount>5000</CashAmount>.
        if (type.equals("PURCHASE_WITH_CASH")) {
            cashAmount = amount;
            amount = "0";
        }

        body.append("<TransactionAmount>").append(XMLUtils.escapeString(amount)).append("</TransactionAmount>");
        if (cashAmount != null)
            body.append("<CashAmount>").append(XMLUtils.escapeString(cashAmount)).append("</CashAmount>");

        body.append("<TransactionID>").append(XMLUtils.escapeString(transactionId)).append("</TransactionID>");


        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
                + "<Message><Header><MessageType>TRANSACTION</MessageType></Header>"
                + "<Body>" + body + "</Body></Message>";

        sendToDevice(xml);

        // A timeout or an empty, closed stream leaves the outcome unknown, so the device is asked
        // for the status of the same id rather than having the transaction sent again.
        try {
            readResponse();
        } catch (SocketTimeoutException | EOFException e) {
            log("No response to " + type + " (" + transactionId + "), recovering via status query", e);
            recoverViaStatusQuery(transactionId);
        }


    }
    private void sleep(final int ms) {
        // Restores the interrupt flag so code further up can still see the interruption.
        try { Thread.sleep(ms); } catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
    }
    /**
     * The socket timeout is raised to 30 s for the queries and put back in finally; if
     * getSoTimeout itself fails, originalTimeout stays -1 and no restore is tried. The first
     * answered query returns; other IO errors end the loop at once and propagate; after five
     * silent attempts the last timeout exception is rethrown.
     */
    private void recoverViaStatusQuery(final String transactionId) throws Exception {
        int originalTimeout = -1;
        Exception lastException = null;
        try {
            originalTimeout = _socket.getSoTimeout();
            _socket.setSoTimeout(cQUERY_TIMEOUT_MS);

            for (int attempt = 1; attempt <= cQUERY_MAX_ATTEMPTS; attempt++) {
                try {
                    log("Status query attempt " + attempt + "/" + cQUERY_MAX_ATTEMPTS + " for " + transactionId);
                    queryStatus(transactionId);
                    return;
                } catch (SocketTimeoutException | EOFException e) {
                    log("Status query attempt " + attempt + " no response", e);
                    lastException = e;
                    if (attempt < cQUERY_MAX_ATTEMPTS) {
                        sleep(cQUERY_INTERVAL_MS);
                    }
                }
            }
            if (lastException != null) throw lastException;

        } catch (IOException io) {
            log("Status query recovery failed hard for " + transactionId, io);
            throw io;
        } finally {
            if (originalTimeout >= 0) {
                try { _socket.setSoTimeout(originalTimeout); } catch (IOException ignore) { }
            }
        }

    }

    /**
     * Settlement has no recovery query; on silence it stores a synthetic ERROR result and signals
     * the waiter so a caller in waitData still wakes up.
     */
    private void settlement() throws IOException {
        this.log("Sending Settlement Request...");

        final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Message><Header><MessageType>TRANSACTION</MessageType></Header><Body><TransactionType>SETTLEMENT</TransactionType></Body></Message>";
        sendToDevice(xml);

        try {
            readResponse();
        } catch (SocketTimeoutException | EOFException e) {
            log("No response to SETTLEMENT - surfacing error to UV", e);
            _finalResponse = "<Result>ERROR</Result><TransactionType>SETTLEMENT</TransactionType>";
            this.dataWaiter.notifyData();
        }

    }

    /**
     * Cancel waits only 3 s for an answer, and silence in that window is treated as success. An
     * EOFException from a closed stream is not caught and propagates; the original timeout is
     * restored either way.
     */
    private void cancel() throws IOException {
        this.log("Sending Cancellation Request...");

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><Message><Header><MessageType>INSTRUCTION</MessageType></Header><Body><Cancel>YES</Cancel></Body></Message>";
        sendToDevice(xml);

        int original = _socket.getSoTimeout();
        _socket.setSoTimeout(3000);

        try {
            readResponse();
        } catch (SocketTimeoutException ignored) {
            _finalResponse = "success";
            this.dataWaiter.notifyData();
        } finally {
            _socket.setSoTimeout(original);
        }
    }

    private void queryStatus(final String transactionId) throws IOException {

        final String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
                "<Message>" +
                "<Header>" +
                "<MessageType>TRANSACTION</MessageType>" +
                "</Header>" +
                "<Body>" +
                "<TransactionType>QUERY_STATUS</TransactionType>" +
                "<TransactionID>" + XMLUtils.escapeString(transactionId) + "</TransactionID>" +
                "</Body>" +
                "</Message>";

        sendToDevice(xml);
        readResponse();

    }

    private void sendToDevice(final String xml) throws IOException {
        // The XML is wrapped in STX (0x02) and ETX (0x03) and encoded as UTF-8.
        final String payloadStr = (char) 0x02 + xml + (char) 0x03;

        log("Sending to device " + payloadStr);
        final byte[] payload = payloadStr.getBytes(StandardCharsets.UTF_8);
        _out.write(payload);
        _out.flush();
    }

    /**
     * Bytes before the first STX or '<' are skipped. After STX, bytes are collected until ETX,
     * with neither marker kept; a reply starting bare with '<' is collected until the buffer ends
     * with "</Message>". For example 0x02 "<Message>...</Message>" 0x03 yields just the XML. End
     * of stream also stops the loop, and an empty buffer then becomes an EOFException, which
     * callers handle like a timeout.
     */
    private void readResponse() throws IOException {
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        boolean framed = false;
        boolean started = false;

        while ((b = _in.read()) != -1) {
            log("Read Data from input stream...");
            if (!started) {
                if (b == 0x02) { // STX
                    framed = true;
                    started = true;
                } else if (b == 0x3C) { // '<'
                    started = true;
                    buf.write(b);
                }
                continue;
            }

            if (framed && b == 0x03) { // ETX
                break;
            }

            buf.write(b);
            if (!framed && UIUtilities.streamEndsWith(buf, "</Message>")) {
                break;
            }
        }

        if (buf.size() == 0) {
            throw new EOFException("Connection closed by device");
        }

        // The reply is decoded as UTF-8 and trimmed before waiters are signalled.
        _finalResponse = buf.toString(StandardCharsets.UTF_8.name()).trim();
        this.dataWaiter.notifyData();
    }
}
