/*
 * Keeps ObriTo's configuration in static state. ReadFallbacks loads the fallback properties from a
 * stream. ReadConfig loads the settings, the proxy and the listeners from the settings file.
 * writeConfig rebuilds that whole file from memory each time, so nothing on disk is merged in.
 * getProperty looks in settings, then in fallbacks, then takes the caller's default. Both readers
 * use ReadProperties, which takes only an element's direct property children.
 */
package obrito.main;

import galreno.utils.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ObriTo's settings, its proxy and its listeners with their notes, kept in
 * &lt;user.home&gt;/ObriTo/settings.xml. A setting missing there is taken from the fallbacks.
 */
public class AppConfig {
	/**
	 * Keyed by each listener's name property. ReadConfig adds entries without clearing the map, so
	 * a listener whose name is already present replaces the old one.
	 */
	public static Hashtable<String, Listener> listeners = new Hashtable<String, Listener>();
	private static Properties settings = new Properties();
	private static Properties fallbacks = new Properties();
	private static String proxy = "";

	private static File GetSettingsFile() {
		return new File(System.getProperty("user.home") + File.separator + "ObriTo", "settings.xml");
	}

	public static void ReadFallbacks(InputStream in) throws Exception {
		// The fallback document's root holds the same property elements as the settings file.
		ReadProperties(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), fallbacks);
	}

	/**
	 * Reads the settings, the proxy and the listeners with their notes; no file means none yet.
	 */
	public static void ReadConfig() throws Exception {
		File file = GetSettingsFile();
		// Without the file, settings, proxy and listeners keep whatever values they already have.
		if (!file.exists())
			return;
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		ReadProperties(root, settings);
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("proxy")) {
				// If there are several proxy elements, the last one wins.
				proxy = child.getTextContent().trim();
			} else if (child.getNodeName().equals("listener")) {
				Properties properties = new Properties();
				ReadProperties((Element) child, properties);
				Listener listener = new Listener(properties);
				// getElementsByTagName searches all descendants of the listener element. A note
				// that fails to load is logged and skipped, and the rest are still read.
				NodeList notes = ((Element) child).getElementsByTagName("note");
				for (int n = 0; n < notes.getLength(); n++) {
					try {
						listener.GetNotes().add(new Note((Element) notes.item(n)));
					} catch (Exception exc) {
						ObriTo.LogErrData("Unable to read a note of " + listener.GetProperty("name"), exc);
					}
				}
				// A listener with no name property makes Hashtable.put throw on the null key,
				// which ends ReadConfig.
				listeners.put(listener.GetProperty("name"), listener);
			}
		}
	}

	/** The element's own property children, not those of its listeners. */
	private static void ReadProperties(Element element, Properties properties) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("property"))
				properties.setProperty(((Element) child).getAttribute("name"), child.getTextContent().trim());
		}
	}

	public static String getProperty(String key, String defaultValue) {
		// A setting present in settings wins even when its value is empty; the default is used
		// only when the key is in neither settings nor fallbacks.
		return settings.getProperty(key, fallbacks.getProperty(key, defaultValue));
	}

	public static void setProperty(String key, String value) {
		settings.setProperty(key, value);
	}

	/** The proxy as host~port~user~password, empty for none. */
	public static String GetProxyParms() {
		return proxy;
	}

	public static void UpdateProxy(String proxyParms) {
		// null is stored as an empty string, meaning no proxy.
		proxy = proxyParms == null ? "" : proxyParms;
	}

	/**
	 * Synchronized because listener threads (GetUUID, AddNote) and the UI both call it, and two
	 * writes must not interleave on the same file.
	 */
	public static synchronized void writeConfig() {
		File file = GetSettingsFile();
		// Note.GetXML writes each note's text into the same folder.
		file.getParentFile().mkdirs();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<settings>");
		WriteProperties(xml, settings);
		xml.append("\r\n<proxy>").append(XMLUtils.escapeString(proxy)).append("</proxy>");
		try {
			// A note whose text can't be written leaves the settings file as it was.
			for (Listener listener : listeners.values()) {
				xml.append("\r\n<listener>");
				WriteProperties(xml, listener.properties);
				for (Note note : listener.GetNotes())
					xml.append("\r\n").append(note.GetXML());
				xml.append("\r\n</listener>");
			}
			xml.append("\r\n</settings>\r\n");
			// UTF-8 here matches the encoding named in the XML declaration.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(xml.toString());
			} finally {
				out.close();
			}
		} catch (Exception exc) {
			ObriTo.LogErrData("Unable to write the settings", exc);
		}
	}

	private static void WriteProperties(StringBuilder xml, Properties properties) {
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			// Keys and values are cast to String and escaped, so a non-string entry in the
			// Properties would throw ClassCastException and be logged by writeConfig.
			xml.append("\r\n<property name=\"").append(XMLUtils.escapeString((String) entry.getKey())).append("\">")
					.append(XMLUtils.escapeString((String) entry.getValue())).append("</property>");
		}
	}
}
