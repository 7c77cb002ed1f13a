package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Stand-in for the maker's network information form (UNIBASE_UPDATER.Forms.NetworkInfo): a modal
 * dialog with this machine's host name and each network interface's addresses.
 */
public class NetworkInfo extends JDialog {

	public NetworkInfo(Frame owner) {
		super(owner, "Network Information", true);
		StringBuilder text = new StringBuilder();
		try {
			text.append("Host Name: ").append(InetAddress.getLocalHost().getHostName()).append('\n');
			for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				text.append('\n').append(nic.getDisplayName()).append(nic.isUp() ? "" : " (down)").append('\n');
				for (InetAddress address : Collections.list(nic.getInetAddresses()))
					text.append("    ").append(address.getHostAddress()).append('\n');
			}
		} catch (Exception exc) {
			text.append("Unable to read the network information: ").append(exc.getMessage());
		}
		JTextArea area = new JTextArea(text.toString(), 12, 40);
		area.setEditable(false);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(close);
		add(new JScrollPane(area), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}
}
