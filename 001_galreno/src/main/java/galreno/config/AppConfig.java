package galreno.config;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * GalreNo's settings, kept in &lt;user.home&gt;/GalreNo/galreno.properties and read when the
 * class loads.
 */
public class AppConfig {
    /**
     * Same text as the terminal property that gives SbgPOS_Client its host.
     */
    public static final String cCOMMS_HOST = "commsHost";

    private static Properties properties = new Properties();
    private static Logger logger = Logger.getLogger(AppConfig.class);

    static {
	// Read once at class load, so later edits to the file are not seen. A missing file leaves the
	// settings empty.
	File file = getFile();
	if (file.exists()) {
	    try (InputStream in = new FileInputStream(file)) {
		properties.load(in);
	    } catch (Exception exc) {
		logger.error("Unable to read " + file, exc);
	    }
	}
    }

    /**
     * The settings folder, made when absent.
     */
    public static String getPath() {
	File path = new File(System.getProperty("user.home"), "GalreNo");
	if (!path.exists()) {
	    path.mkdirs();
	}
	return path.getPath();
    }

    private static File getFile() {
	return new File(getPath(), "galreno.properties");
    }

    /**
     * Reads an "r,g,b" setting; a missing or unreadable one gives the default.
     */
    public static Color getColor(String key, Color defaultColor) {
	String value = properties.getProperty(key);
	if (value == null)
	    return defaultColor;
	try {
	    String[] rgb = value.split(",");
	    // "255, 128, 0" gives that colour. Fewer than three parts, or a value outside 0..255,
	    // throws and falls back to the default.
	    return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
		    Integer.parseInt(rgb[2].trim()));
	} catch (Exception exc) {
	    return defaultColor;
	}
    }

    /**
     * Remembers an FTP site with the user and password that logged in to it.
     */
    public static void addFTPSite(String host, String user, String password) {
	// Held in memory only until writeConfig.
	properties.setProperty("ftp." + host + ".user", user);
	properties.setProperty("ftp." + host + ".password", password);
    }

    public static void writeConfig() {
	try (OutputStream out = new FileOutputStream(getFile())) {
	    // store rewrites the whole file from memory, under a comment and timestamp header.
	    properties.store(out, "GalreNo");
	} catch (Exception exc) {
	    logger.error("Unable to write " + getFile(), exc);
	}
    }
}
