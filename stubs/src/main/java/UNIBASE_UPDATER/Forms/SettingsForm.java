package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Stand-in for the maker's updater settings form (UNIBASE_UPDATER.Forms.SettingsForm): a modal
 * dialog for the proxy (host, port, user, password), the update server (with a way back to the
 * default one) and auto update. OK leaves the choices in returnString (host~port~user~password,
 * empty for no proxy), getServer() and getAutoUpdate(); Cancel leaves the values it was given.
 *
 * @param servers the update server, the default server, and "true" or "false" for auto update
 */
public class SettingsForm extends JDialog {
	public static String returnString = "";
	private static String server = "";
	private static boolean autoUpdate = true;

	private final JTextField host = new JTextField(20);
	private final JTextField port = new JTextField(6);
	private final JTextField user = new JTextField(12);
	private final JPasswordField password = new JPasswordField(12);
	private final JTextField serverField = new JTextField(30);
	private final JCheckBox autoUpdateBox = new JCheckBox("Check for updates at start");

	public SettingsForm(Frame owner, String proxyParms, final String[] servers) {
		super(owner, "Proxy Settings", true);
		returnString = proxyParms == null ? "" : proxyParms;
		server = servers[0];
		autoUpdate = Boolean.valueOf(servers[2]);
		String[] proxy = returnString.split("~", -1);
		JTextField[] fields = { host, port, user, password };
		for (int i = 0; i < fields.length && i < proxy.length; i++)
			fields[i].setText(proxy[i]);
		serverField.setText(server);
		autoUpdateBox.setSelected(autoUpdate);

		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		String[] labels = { "Proxy Host:", "Proxy Port:", "User:", "Password:" };
		for (int i = 0; i < fields.length; i++) {
			form.add(new JLabel(labels[i]));
			form.add(fields[i]);
		}
		form.add(new JLabel("Update Server:"));
		form.add(serverField);
		JButton defaultButton = new JButton("Default Server");
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				serverField.setText(servers[1]);
			}
		});
		form.add(defaultButton);
		form.add(autoUpdateBox);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnString = host.getText().trim().equals("") ? "" : host.getText().trim() + "~" + port.getText().trim()
						+ "~" + user.getText() + "~" + new String(password.getPassword());
				server = serverField.getText().trim();
				autoUpdate = autoUpdateBox.isSelected();
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);
		add(form, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	public static String getServer() {
		return server;
	}

	public static boolean getAutoUpdate() {
		return autoUpdate;
	}
}
