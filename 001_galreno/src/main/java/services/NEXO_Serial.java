package services;

import com.fazecast.jSerialComm.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

import galreno.interfaces.IEmulationService;
import galreno.ui.Terminal;
import galreno.utils.DataWaiter;
import galreno.utils.UIUtilities;

public class NEXO_Serial implements Runnable, IEmulationService
{
    private SerialPort serialPort;
    private volatile byte[] dataToSend = new byte[0];
    private byte[] dataReceived = new byte[0];
    private long longTimeout = TimeUnit.SECONDS.toMillis(90) / 100;
    private long _busyTimeout = TimeUnit.SECONDS.toMillis(10) / 100;
    private long ackTimeout = TimeUnit.SECONDS.toMillis(3) / 100;
    private int _ackTries = 0;
    private String _lastData = null;
    private Logger _logger;
    private long timeOut;
    private boolean readState = true;
    private Thread stateThread;
    private final DataWaiter dataWaiter;
    private volatile NEXO_ServiceState state;

    public  NEXO_Serial(final Terminal container) throws Exception
    {
        this.state = NEXO_ServiceState.IDLE;
        this._logger = Logger.getLogger(this.getClass());
        this.dataWaiter = new DataWaiter();
        this._logger.debug("Checking EFT Port...");
        final String eftPort = String.valueOf(container.properties.get("eftDevice"));
        if (eftPort.equalsIgnoreCase("Off")) {
            throw new Exception("0EFT Port Not Configured in Preferences");
        }
        try {
            this._logger.debug("Initializing....");
            this.serialPort = UIUtilities.initializeSerialPort(eftPort, 19200);
            if (this.serialPort == null) {
                this._logger.error("Invalid Port " + eftPort);
                throw new Exception("Invalid Port - " + eftPort);
            }
            this._logger.debug("Connection Parameters Initialized...");
            this._logger.debug("Starting Communication Thread...");
            (this.stateThread = new Thread(this)).start();
        }
        catch (Exception e) {
            this._logger.error("Error Initializing Serial Port", e);
            throw new Exception("0Error Initializing Serial Port - Please check your settings " + e.getMessage());
        }
    }
    

    @Override
    public void sendData(final String data) throws Exception
    {
        this.dataWaiter.reset();
        final String[] splitData = UIUtilities.formulateArray(data, '\u00fd', 6);
        final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final String type = splitData[1];
        String paymentType = "Normal";
        if (type.equalsIgnoreCase("5"))
            paymentType = "Refund";
        final HashMap<String, String> variableMap = new HashMap<String, String>();
        variableMap.put("AMOUNT", splitData[0]);
        variableMap.put("PAYMENT_TYPE", paymentType);
        variableMap.put("TRANSACTION_ID", splitData[2]);
        variableMap.put("SALE_ID", "TILL-1");
        variableMap.put("SERVICE_ID", "001");
        variableMap.put("TERMINAL_ID", "TERMINAL-1");
        variableMap.put("CURRENCY", "ZAR");
        variableMap.put("DATETIME", f.format(new Date()));
        String xml = IOUtils.toString(NEXO_Serial.class.getResource("NEXO_Message.xml"), "ISO-8859-1");
        for (final Map.Entry<String,String> entry : variableMap.entrySet())
            xml = xml.replaceAll("\\[" + entry.getKey() + "\\]", entry.getValue());
        this._logger.debug("Setting Data to send to " + xml + "...");
        this._lastData = xml;
        this._logger.debug("Received Data to Send to Device " + xml + "...");
        this.dataToSend = this._lastData.getBytes();
    }
    
    
    @Override
    public void waitData() throws Exception
    {
        this._logger.debug("Waiting for Data...");
        this.dataWaiter.waitData();
    }

    @Override
    public String getData() throws Exception
    {
        this._logger.debug("Getting Data...");
        if (this.dataReceived != null && this.dataReceived.length > 0) {
            this._logger.debug("Returning Data " + new String(this.dataReceived));
            return new String(this.dataReceived);
        }
        return "";
    }

    @Override
    public void destroy() throws Exception
    {
        this._logger.debug("Destroying Process...");
        if (this.stateThread != null) {
            this.state = NEXO_ServiceState.STOP;
            this.stateThread.interrupt();
            this._logger.debug("Thread Interrupted");
        }
        this._logger.debug("Closing Port...");
        if (this.serialPort != null) {
            this.serialPort.closePort();
        }
        this._logger.debug("Destroy Completed");
    }
    

    @Override
    public void run()
    {
        this._logger.debug("Processing Thread Starting...");
        try {
            while (this.readState) {
                this._logger.debug("Processing Thread State " + this.state.name() + "...");
                switch (this.state) {
                    case IDLE: {
                        this.processIdle();
                        continue;
                    }
                    case RC_SEND_DATA: {
                        this.processSendData(true);
                        continue;
                    }
                    case RC_RESEND_DATA: {
                        this.processSendData(false);
                        continue;
                    }
                    case RC_WAIT_ACK_AFTER_SEND: {
                        this.processWaitForAck();
                        continue;
                    }
                    case RC_RECEIVING_DATA: {
                        this.processReceiveData();
                        continue;
                    }
                    case STOP: {
                        this.readState = false;
                        continue;
                    }
                    default: {
                        this._logger.error("UNEXPECTED STATE " + this.state.toString());
                        this.sendError("Invalid EFT Comms State");
                        continue;
                    }
                }
            }
            this._logger.debug("Stopping Thread...");
        }
        catch (InterruptedException e) {
            this._logger.error("Interrupt Received", e);
            e.printStackTrace();
            this.sendError("Interrupt Error");
        }
        catch (IOException e2) {
            this.handleCommsError(e2);
        }
        catch (Exception e3) {
            this._logger.error("Thread Processing Error", e3);
            e3.printStackTrace();
            this.sendError(e3.getLocalizedMessage());
        }
    }

    private void sendError(final String error)
    {
        this._logger.error("Error Received Stopping - " + error);
        this.dataReceived = ("0" + error).getBytes();
        this.state = NEXO_ServiceState.STOP;
        this.dataWaiter.notifyData();
    }
    
    private void sendMessage(final byte[] datas) {
        this._logger.debug("Preparing to Send Data to Device " + datas.length + "...");
        final byte[] datasToSend = new byte[datas.length + 2];
        this._logger.debug("Adding STX ...");
        datasToSend[0] = 2;
        System.arraycopy(datas, 0, datasToSend, 1, datas.length);
        this._logger.debug("Adding ETX ...");
        datasToSend[datas.length + 1] = 3;
        final byte[] sendArray = new byte[datasToSend.length + 1];
        System.arraycopy(datasToSend, 0, sendArray, 0, datasToSend.length);
        try {
            this._logger.debug("Sending Data...");
            this.serialPort.getOutputStream().write(sendArray);
            this._logger.debug("Data Sent Successfully...");
        }
        catch (IOException e) {
            this._logger.error("Failed to Send Data");
            this.handleCommsError(e);
        }
        catch (Exception exc) {
            this._logger.error("Failed to Send Data", exc);
        }
    }
    
    private void sendChar(final byte character) {
        try {
            this._logger.debug("Sending Character to Stream " + String.valueOf(character) + "...");
            this.serialPort.getOutputStream().write(character);
        }
        catch (IOException e) {
            this._logger.error("Failed to Send Character");
            this.handleCommsError(e);
        }
        catch (Exception exc) {
            this._logger.error("Failed to Send Character", exc);
        }
    }

    private byte receiveChar() {
        int res;
        do {
            res = -1;
            try {
                res = this.serialPort.getInputStream().read();
            }
            catch (IOException e) {
                this.handleCommsError(e);
                break;
            }
        } while (res == -1);
        return (byte)res;
    }

    private byte[] readStream() {
        this._logger.debug("Receiving Data from Device...");
        try {
            final int available = this.serialPort.getInputStream().available();
            final byte[] returnBytes = new byte[available];
            this.serialPort.getInputStream().read(returnBytes);
            return returnBytes;
        }
        catch (IOException e) {
            this._logger.error("Failed to Receive Data from Device");
            this.handleCommsError(e);
            return null;
        }
    }

    private void handleCommsError(final Exception e) {
        this._logger.error("There was IO error", e);
        this.sendError("Communication Error");
        e.printStackTrace();
    }

    private void increaseTimeOut() {
        this._logger.debug("Increasing Timeout...");
        try {
            Thread.sleep(100L);
        }
        catch (Exception ex) {}
        ++this.timeOut;
    }


    private void processIdle() throws Exception {
        int busyCount = 0;
        this._logger.debug("Processing IDLE State...");
        if (this.dataToSend.length != 0) {
            this._logger.debug("Got Data to send - Switch to Sending State...");
            this.state = NEXO_ServiceState.RC_SEND_DATA;
            this.timeOut = 0L;
        }
        else {
            Thread.sleep(100L);
            busyCount++;
            if (busyCount > this._busyTimeout) {
                this._logger.debug("No Data To Send - Timing Out");
                this.sendError("Idle State Timeout");
            }
        }
    }
    
    private void processAckResendData() {
        this._logger.debug(String.format("Timeout waiting Waiting for Acknowledgement from Device - Sending Attempt %d...", this._ackTries + 1));
        this.dataToSend = this._lastData.getBytes();
        this.state = NEXO_ServiceState.RC_RESEND_DATA;
    }
    
    private void processWaitForAck() throws Exception {
        this._logger.debug("Waiting for Acknowledgement from Device...");
        if (this.serialPort.getInputStream().available() > 0) {
            final byte received = receiveChar();
            if (received == 6) {
                this._logger.debug("Received Acknowledgement from Device - Switching to Receiving Data");
                this.state = NEXO_ServiceState.RC_RECEIVING_DATA;
                this.timeOut = 0L;
                this.dataToSend = new byte[0];
            }
        }
        else if (this.timeOut > this.ackTimeout) {
            if (this._ackTries >= 3) {
                this._logger.debug("No Acknowledgement Received from Device - Timing Out");
                throw new Exception("Timeout waiting for ACK");
            }
            this.processAckResendData();
        }
        else {
            this.increaseTimeOut();
        }
    }
    
    private void processSendData(final boolean initialSend) throws Exception  {
        if (initialSend) {
            this._ackTries = 0;
        }
        this._logger.debug("Processing Data Send to Device...");
        this.state = NEXO_ServiceState.RC_WAIT_ACK_AFTER_SEND;
        sendMessage(this.dataToSend);
        ++this._ackTries;
        this.timeOut = 0L;
        this.dataToSend = new byte[0];
    }

    private void processReceiveData() throws Exception {
        this._logger.debug("Waiting for Data on Device to Process...");
        this.dataReceived = new byte[0];
        final ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
        try {
            boolean completed = false;
            while (!completed) {
                if (this.serialPort.getInputStream().available() > 0) {
                    final byte[] readContent = readStream();
                    if (readContent == null) return;
                    if (readContent.length <= 0) continue;

                    final char firstChar = (char)readContent[0];
                    final char lastChar = (char)readContent[readContent.length - 1];
                    final int startPos = (firstChar == '\u0002') ? 1 : 0;
                    final int lastPos = (lastChar == '\u0003') ? (readContent.length - 1) : readContent.length;
                    returnStream.write(readContent, startPos, lastPos - startPos);
                    completed = (lastChar == '\u0003');
                    this.dataReceived = returnStream.toByteArray();
                }
                else {
                    if (this.timeOut > this.longTimeout) {
                        this._logger.debug("Timeout waiting for Received Data...");
                        throw new Exception("Timeout waiting for Received Data");
                    }
                    this.increaseTimeOut();
                }
            }
            this.sendChar((byte)6);
            this.dataWaiter.notifyData();
            this.timeOut = 0L;
            this._logger.debug("Sending Thread Stop...");
            this.state = NEXO_ServiceState.STOP;
        }
        finally {
            if (returnStream != null) {
                returnStream.close();
            }
        }
    }

}
