/*
 * Builds the main window and carries out its commands. PerformBarOperation handles commands for
 * the whole application and PerformServerOperation those for the selected listener. The list shows
 * the names in AppConfig.listeners, sorted. Selecting one runs ShowSelected, which rebuilds the
 * toolbar states, the status panel and the notes table from that listener. Listener threads report
 * through ListenerChanged, which moves the refresh onto the event thread. shownNotes is the copy
 * behind the table rows, and the renderer and mouse clicks index into it.
 */
package obrito.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import shared.utils.ConvertUtils;

import obrito.ui.ObriToIconsFactory;
import obrito.ui.StatusPanel;
import obrito.ui.Toolbar;

/**
 * The main window: the Toolbar on top, the listeners by name, the StatusPanel of the selected one
 * and its notes.
 */
@SuppressWarnings("serial")
public class Workspace extends JFrame {
	private Toolbar toolbar = new Toolbar();
	private StatusPanel statusPanel = new StatusPanel();
	private DefaultListModel<String> names = new DefaultListModel<String>();
	private JList<String> listenerList = new JList<String>(names);
	/**
	 * No cell can be edited; a double-click opens the note instead.
	 */
	private DefaultTableModel noteModel = new DefaultTableModel(new Object[] { "Date", "Subject" }, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	private JTable noteTable = new JTable(noteModel);
	/**
	 * Row i of noteModel shows shownNotes.get(i); ShowSelected replaces both together.
	 */
	private List<Note> shownNotes = new ArrayList<Note>();
	/**
	 * null when there is no tray, and then closing the window exits instead of hiding it.
	 */
	private TrayIcon trayIcon;

	public Workspace() {
		super(ObriTo.productName + " - Version " + ObriTo.version);
		setIconImage(ObriToIconsFactory.getImageIcon("icons/network.png").getImage());
		listenerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listenerList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				ShowSelected();
			}
		});
		noteTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column) {
				Component cell = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
				if (!selected)
					cell.setBackground(shownNotes.get(row).GetColor());
				return cell;
			}
		});
		noteTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double-click with a row selected opens a note.
				if (e.getClickCount() == 2 && noteTable.getSelectedRow() != -1)
					ShowNote(shownNotes.get(noteTable.getSelectedRow()));
			}
		});
		noteTable.setPreferredScrollableViewportSize(new Dimension(400, 120));
		JSplitPane detail = new JSplitPane(JSplitPane.VERTICAL_SPLIT, statusPanel, new JScrollPane(noteTable));
		// The status panel takes 60% of any extra height.
		detail.setResizeWeight(0.6);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(listenerList), detail);
		main.setDividerLocation(160);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);
		setSize(new Dimension(760, 520));
		setLocationRelativeTo(null);
		// The window does nothing on close by itself, so windowClosing decides between hiding the
		// window and exiting.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (trayIcon != null)
					setVisible(false);
				else
					PerformBarOperation("Exit");
			}
		});
		// Selects the first listener, if any, when the window opens.
		RefreshListeners(null);
	}

	/**
	 * Logs the exception, if any, and shows the text (with the exception's message) as an error.
	 */
	public static void ShowErrorDialog(Component parent, String text, Exception exc) {
		if (exc != null)
			ObriTo.LogErrData(text, exc);
		// The message also goes to stderr, even when there is no exception.
		System.err.println(text + (exc == null ? "" : " - " + exc));
		JOptionPane.showMessageDialog(parent, exc == null ? text : text + "\n" + exc.getMessage(), ObriTo.productName,
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A tray icon with the Toolbar's popup menu, or the window itself where there is no tray; then
	 * the listeners start.
	 */
	public void CreateTray() {
		if (SystemTray.isSupported()) {
			trayIcon = new TrayIcon(ObriToIconsFactory.getImageIcon("icons/network.png").getImage(), ObriTo.productName,
					toolbar.GetPopupMenu());
			trayIcon.setImageAutoSize(true);
			trayIcon.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					PerformBarOperation("Maximize");
				}
			});
			try {
				// If the icon cannot be added, trayIcon goes back to null and the window is shown
				// instead.
				SystemTray.getSystemTray().add(trayIcon);
			} catch (Exception exc) {
				ObriTo.LogErrData("Unable to add the tray icon", exc);
				trayIcon = null;
			}
		}
		if (trayIcon == null)
			setVisible(true);
		// Every listener is started whether or not there is a tray.
		PerformBarOperation("Start");
	}

	public Listener GetSelectedListener() {
		String name = listenerList.getSelectedValue();
		// null when nothing is selected or the selected name is no longer in the map.
		return name == null ? null : AppConfig.listeners.get(name);
	}

	/**
	 * Start, Stop, Clear and Printer_&lt;name&gt; on the selected listener.
	 */
	public void PerformServerOperation(String command) {
		Listener listener = GetSelectedListener();
		if (listener == null)
			return;
		if (command.equals("Start")) {
			listener.Start();
		} else if (command.equals("Stop")) {
			listener.Stop();
		} else if (command.equals("Clear")) {
			listener.ClearDisplay();
		} else if (command.startsWith("Printer_")) {
			// "Printer_Front Desk" sets the printer to "Front Desk" and saves it at once.
			listener.SetProperty("printer", command.substring("Printer_".length()));
			AppConfig.writeConfig();
		}
	}

	/**
	 * Maximize, Exit, AddServer, DeleteServer, ModifyServer, and Start or Stop for every listener.
	 */
	public void PerformBarOperation(String command) {
		Listener listener = GetSelectedListener();
		if (command.equals("Maximize")) {
			setVisible(true);
			setExtendedState(NORMAL);
			toFront();
		} else if (command.equals("Exit")) {
			// Every listener is stopped before the settings are written, and the lock and the tray
			// icon are released before the JVM exits.
			for (Listener each : AppConfig.listeners.values())
				each.Stop();
			AppConfig.writeConfig();
			ObriTo.ReleaseStartupLock();
			if (trayIcon != null)
				SystemTray.getSystemTray().remove(trayIcon);
			dispose();
			System.exit(0);
		} else if (command.equals("AddServer")) {
			Properties properties = EditListener("Add Listener", new Properties());
			if (properties != null) {
				// EditListener has already rejected a name in use, so this put adds a new entry.
				AppConfig.listeners.put(properties.getProperty("name"), new Listener(properties));
				AppConfig.writeConfig();
				RefreshListeners(properties.getProperty("name"));
			}
		} else if (command.equals("ModifyServer") && listener != null) {
			String oldName = listener.GetProperty("name");
			// The dialog edits a clone, so cancelling leaves the listener as it was. Run reads
			// host and port on each try, so new values take effect on the next connection attempt.
			// The entry moves to the possibly new name.
			Properties properties = EditListener("Modify Listener", (Properties) listener.properties.clone());
			if (properties != null) {
				listener.properties = properties;
				AppConfig.listeners.remove(oldName);
				AppConfig.listeners.put(properties.getProperty("name"), listener);
				AppConfig.writeConfig();
				RefreshListeners(properties.getProperty("name"));
			}
		} else if (command.equals("DeleteServer") && listener != null) {
			if (JOptionPane.showConfirmDialog(this, "Delete the listener " + listener.GetProperty("name") + "?",
					ObriTo.productName, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// The listener is stopped before it is removed so that its thread ends.
				listener.Stop();
				AppConfig.listeners.remove(listener.GetProperty("name"));
				AppConfig.writeConfig();
				RefreshListeners(null);
			}
		} else if (command.equals("Start") || command.equals("Stop")) {
			for (Listener each : AppConfig.listeners.values()) {
				if (command.equals("Start"))
					each.Start();
				else
					each.Stop();
			}
		}
	}

	/**
	 * Asks for the name, host, port and note colour; null when cancelled.
	 */
	private Properties EditListener(String title, final Properties properties) {
		JTextField name = new JTextField(properties.getProperty("name", ""), 20);
		JTextField host = new JTextField(properties.getProperty("host", ""), 20);
		// A new listener's port field starts from the WebPort setting or ObriTo.webPort.
		JTextField port = new JTextField(properties.getProperty("port", AppConfig.getProperty("WebPort", ObriTo.webPort)), 6);
		final JButton color = new JButton("Choose...");
		color.setBackground(ConvertUtils.GetColor(properties.getProperty("noteColor", AppConfig.getProperty("noteColor", "255,255,153"))));
		color.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					Color chosen = ListenerFunctions.ShowColorPanel(color, color.getBackground());
					if (chosen != null)
						color.setBackground(chosen);
				} catch (Exception exc) {
					ShowErrorDialog(color, "Unable to choose the colour", exc);
				}
			}
		});
		JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));
		panel.add(new JLabel("Name:"));
		panel.add(name);
		panel.add(new JLabel("Host:"));
		panel.add(host);
		panel.add(new JLabel("Port:"));
		panel.add(port);
		panel.add(new JLabel("Note Colour:"));
		panel.add(color);
		// The dialog reopens after a validation error with the entered values kept; cancelling or
		// closing it returns null.
		while (JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			String newName = name.getText().trim();
			if (newName.equals("") || host.getText().trim().equals("")) {
				ShowErrorDialog(this, "Please enter the Name and Host", null);
			} else if (!newName.equals(properties.getProperty("name")) && AppConfig.listeners.containsKey(newName)) {
				ShowErrorDialog(this, "There is already a Listener named " + newName, null);
			} else if (!port.getText().trim().matches("\\d+")) {
				ShowErrorDialog(this, "Please enter a numeric Port", null);
			} else {
				properties.setProperty("name", newName);
				properties.setProperty("host", host.getText().trim());
				properties.setProperty("port", port.getText().trim());
				// These values are written into the Properties passed in, which on modify is the
				// clone.
				properties.setProperty("noteColor", ConvertUtils.GetColorAsStr(color.getBackground()));
				return properties;
			}
		}
		return null;
	}

	/**
	 * Shows the note's text, with Save and Delete unless its options are hidden.
	 */
	private void ShowNote(Note note) {
		// Char 252 marks the line breaks in a note's text.
		JTextArea text = new JTextArea(note.GetNoteText().replace((char) 252, '\n'), 12, 40);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setBackground(note.GetColor());
		Object[] options = note.HideOptions() ? new Object[] { "Close" } : new Object[] { "Save", "Delete", "Close" };
		int choice = JOptionPane.showOptionDialog(this, new JScrollPane(text), note.GetTitle(), JOptionPane.DEFAULT_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
		// With Save, Delete and Close, choice 0 is Save and 1 is Delete. With Close alone, choice
		// 0 is Close, which is why options[0] is checked. Closing the dialog gives -1, which does
		// nothing.
		if (options[0].equals("Save") && choice == 0) {
			note.Save();
		} else if (options[0].equals("Save") && choice == 1) {
			note.Delete();
			// The note is removed from the currently selected listener's list, and the change is
			// saved.
			GetSelectedListener().GetNotes().remove(note);
			AppConfig.writeConfig();
			ShowSelected();
		}
	}

	/** Called by a listener whenever its state, display or notes change. */
	public void ListenerChanged(final Listener listener) {
		// Listener threads call this, so the Swing work is queued on the event thread. The detail
		// view refreshes only if that listener is still selected; the control buttons always
		// refresh.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (listener == GetSelectedListener())
					ShowSelected();
				toolbar.UpdateControlButtons();
			}
		});
	}

	private void RefreshListeners(String select) {
		List<String> sorted = new ArrayList<String>(AppConfig.listeners.keySet());
		Collections.sort(sorted);
		names.clear();
		for (String name : sorted)
			names.addElement(name);
		// The given name is selected, or the first name when none is given.
		listenerList.setSelectedValue(select != null ? select : sorted.isEmpty() ? null : sorted.get(0), true);
		ShowSelected();
	}

	private void ShowSelected() {
		Listener listener = GetSelectedListener();
		Hashtable<String, Boolean> buttons = new Hashtable<String, Boolean>();
		buttons.put("modify", listener != null);
		buttons.put("remove", listener != null);
		toolbar.UpdateBar(buttons);
		toolbar.UpdateControlButtons();
		// The picked note is remembered so its row can be selected again after the rebuild, if the
		// note is still in the list.
		Note picked = noteTable.getSelectedRow() == -1 ? null : shownNotes.get(noteTable.getSelectedRow());
		noteModel.setRowCount(0);
		// A copy, so changes to the listener's list cannot shift rows under the table until the
		// next refresh.
		shownNotes = listener == null ? new ArrayList<Note>() : new ArrayList<Note>(listener.GetNotes());
		for (Note note : shownNotes)
			noteModel.addRow(note.GetData());
		int row = shownNotes.indexOf(picked);
		if (row != -1)
			noteTable.setRowSelectionInterval(row, row);
		// The status panel is set up only when a listener is selected.
		if (listener != null)
			statusPanel.initializeComponents(listener);
	}
}
