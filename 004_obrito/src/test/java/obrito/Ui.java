package obrito;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import obrito.main.AppConfig;
import obrito.main.ObriTo;
import obrito.main.Workspace;

/**
 * Drives ObriTo's windows the way a user would: waits for dialogs, finds their components, clicks.
 */
public class Ui {

	/** Starts a new main window as ObriTo.main does once its licence check has passed. */
	public static Workspace StartWorkspace() throws Exception {
		// The look and feel is set before any window exists so every component is built with it.
		galreno.utils.UIUtilities.setJIDELAF();
		// Fallbacks are read before the settings so values missing from the settings can fall back
		// to them.
		AppConfig.ReadFallbacks(AppConfig.class.getResourceAsStream("fallbacks.xml"));
		// Entries from an earlier start in this JVM are dropped before the settings are read
		// again.
		AppConfig.listeners.clear();
		AppConfig.ReadConfig();
		// invokeAndWait, so ObriTo.space is set by the time it is returned.
		OnEdt(new Runnable() {
			public void run() {
				ObriTo.space = new Workspace();
				ObriTo.space.CreateTray();
			}
		});
		return ObriTo.space;
	}

	/** Stops the listeners and closes the window, as Exit does short of ending the program. */
	public static void StopWorkspace() throws Exception {
		// Listeners are stopped before the window goes.
		for (obrito.main.Listener listener : AppConfig.listeners.values())
			listener.Stop();
		OnEdt(new Runnable() {
			public void run() {
				ObriTo.space.dispose();
			}
		});
		ObriTo.space = null;
	}

	public static void OnEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/**
	 * The list carries the result out of the anonymous class. A checked exception is rethrown
	 * unchecked, and invokeAndWait reports it as an InvocationTargetException.
	 */
	public static <T> T OnEdt(final Callable<T> action) throws Exception {
		final List<T> result = new ArrayList<T>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.add(action.call());
				} catch (Exception exc) {
					throw new RuntimeException(exc);
				}
			}
		});
		// A null result is still added, so this returns null rather than failing.
		return result.get(0);
	}

	/** The newest showing dialog, waited for up to ten seconds. */
	public static JDialog AwaitDialog() throws Exception {
		// 200 tries at 50 ms is the ten seconds. The last showing JDialog in the list wins.
		for (int i = 0; i < 200; i++) {
			JDialog found = null;
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing())
					found = (JDialog) window;
			}
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	/** The text of the option pane in the dialog. */
	public static String Message(JDialog dialog) {
		// Throws if the dialog holds no JOptionPane. A null message becomes "null".
		return String.valueOf(Find(dialog, JOptionPane.class).get(0).getMessage());
	}

	/**
	 * Depth-first over all nested children. The root itself is never matched.
	 */
	public static <T> List<T> Find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(Find((Container) child, type));
		}
		return found;
	}

	/** Clicks the button with this text or tool tip; the click's own dialogs may open. */
	public static void Click(Container root, final String text) throws Exception {
		for (final AbstractButton button : Find(root, AbstractButton.class)) {
			// Only the first button whose text or tool tip matches exactly is clicked.
			if (text.equals(button.getText()) || text.equals(button.getToolTipText())) {
				// invokeLater, not invokeAndWait: a click that opens a modal dialog would
				// otherwise block this thread until the dialog closed. The 200 ms sleep gives the
				// click time to start.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						button.doClick();
					}
				});
				Thread.sleep(200);
				return;
			}
		}
		fail("no button " + text);
	}

	public interface Condition {
		boolean Holds() throws Exception;
	}

	/** Waits up to 30 seconds for the condition. */
	public static void WaitFor(String what, Condition condition) throws Exception {
		// 300 tries at 100 ms is the 30 seconds. Holds runs on the calling thread, not the EDT.
		for (int i = 0; i < 300; i++) {
			if (condition.Holds())
				return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}
}
