package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the maker's updater splash (UNIBASE_UPDATER.Forms.UniSplash). Shown, it names the
 * product and version, reads the update site's settings file (webPath + its name) through the
 * proxy, fetches each listed file whose version is newer than this one into appPath, and closes
 * itself, also when the site can't be reached. The settings file lists the files as
 * &lt;settings&gt;&lt;file version="05.00.37"&gt;ObriTo.jar&lt;/file&gt;...&lt;/settings&gt;.
 *
 * @param info product~version text~settings file name
 * @param proxyParms host~port~user~password, empty for none
 */
public class UniSplash extends JDialog {
	private final String webPath;
	private final String appPath;
	private final String settingsFile;
	private final String version;
	private final Proxy proxy;
	private final JLabel status = new JLabel("Checking for updates...", SwingConstants.CENTER);

	public UniSplash(Frame parent, String info, String webPath, String appPath, String proxyParms, String version) {
		super(parent);
		String[] parts = info.split("~");
		this.webPath = webPath;
		this.appPath = appPath;
		this.settingsFile = parts[2];
		this.version = version;
		this.proxy = ProxyOf(proxyParms);
		setUndecorated(true);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(20, 30, 20, 30)));
		JLabel product = new JLabel(parts[0], SwingConstants.CENTER);
		product.setFont(product.getFont().deriveFont(Font.BOLD, 24f));
		panel.add(product, BorderLayout.NORTH);
		panel.add(new JLabel(parts[1], SwingConstants.CENTER), BorderLayout.CENTER);
		panel.add(status, BorderLayout.SOUTH);
		add(panel);
		pack();
		setLocationRelativeTo(null);
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Update();
					} catch (Exception exc) {
						System.err.println("Update check failed: " + exc);
					}
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							dispose();
						}
					});
				}
			}).start();
		}
	}

	private void Update() throws Exception {
		InputStream in = new URL(webPath + settingsFile).openConnection(proxy).getInputStream();
		NodeList files;
		try {
			files = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("file");
		} finally {
			in.close();
		}
		for (int i = 0; i < files.getLength(); i++) {
			Element file = (Element) files.item(i);
			String name = file.getTextContent().trim();
			if (file.getAttribute("version").compareTo(version) > 0) {
				status.setText("Fetching " + name + "...");
				File target = new File(appPath, name);
				File part = new File(appPath, name + ".part");
				InputStream data = new URL(webPath + name).openConnection(proxy).getInputStream();
				try {
					Files.copy(data, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					data.close();
				}
				Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	private static Proxy ProxyOf(String proxyParms) {
		final String[] parts = (proxyParms == null ? "" : proxyParms).split("~", -1);
		if (parts[0].equals(""))
			return Proxy.NO_PROXY;
		if (parts.length > 3 && !parts[2].equals("")) {
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(parts[2], parts[3].toCharArray());
				}
			});
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(parts[0], Integer.parseInt(parts[1])));
	}
}
