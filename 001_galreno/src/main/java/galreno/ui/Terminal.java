package galreno.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A terminal session: its settings and the host stream its commands are written to.
 */
public class Terminal {
    public Properties properties;
    private OutputStream host;
    private static Logger logger = Logger.getLogger(Terminal.class);

    public Terminal(Properties properties, OutputStream host) {
	this.properties = properties;
	this.host = host;
    }

    /**
     * Writes the command and a carriage return to the host, one byte a character.
     */
    public void sendButtonString(String command) {
	try {
	    // ISO-8859-1 writes each character as one byte; characters outside it become '?'.
	    host.write((command + "\r").getBytes("ISO-8859-1"));
	    host.flush();
	} catch (IOException exc) {
	    // Failures are logged, not thrown, so a click never raises.
	    logger.error("Unable to send " + command + " to the host", exc);
	}
    }
}
