/*
 * Checks both sides of the start-up licence check. ObriTo.main must stop at an error dialog when
 * the check fails. Past the check, UniSplash must fetch only the newer file from a local HTTP
 * site, and the main window must open through Ui.StartWorkspace.
 */
package obrito.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import UNIBASE_UPDATER.Forms.UniSplash;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;

import obrito.Ui;

import org.junit.Test;

public class ObriToStartTest {

	@Test
	public void theStartStopsAtTheLicenceCheck() throws Exception {
		// session.unj is deleted first and must still be absent after the refused start.
		File lock = new File(System.getProperty("user.dir"), "session.unj");
		lock.delete();
		// main runs on its own thread so the test thread is free to find and click the dialog it
		// shows.
		Thread start = new Thread(new Runnable() {
			public void run() {
				ObriTo.main(new String[0]);
			}
		});
		start.start();
		JDialog dialog = Ui.AwaitDialog();
		assertTrue(Ui.Message(dialog), Ui.Message(dialog).startsWith("Unable to Load ObriTo\n"));
		Ui.Click(dialog, "OK");
		// main gets up to ten seconds to return after OK, and must leave ObriTo.space unset.
		start.join(10000);
		assertFalse(start.isAlive());
		assertNull(ObriTo.space);
		assertFalse(lock.exists());
	}

	@Test
	public void behindTheCheckTheSplashFetchesNewerFilesAndTheWindowOpens() throws Exception {
		// Port 0 picks a free port; every path except settings.xml is answered with "contents of"
		// plus the file name.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String name = exchange.getRequestURI().getPath().substring(1);
				byte[] body = (name.equals("settings.xml") ? "<settings><file version=\"05.00.37\">newer.txt</file>"
						+ "<file version=\"05.00.36\">same.txt</file></settings>" : "contents of " + name).getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		site.start();
		File appPath = new File(System.getProperty("user.dir"));
		new File(appPath, "newer.txt").delete();
		new File(appPath, "same.txt").delete();
		try {
			// The second argument joins product name, version label and settings file name with ~;
			// the app path ends in a separator so file names can be added straight on.
			UniSplash splash = new UniSplash(null, ObriTo.productName + "~Version " + ObriTo.version + "~settings.xml",
					"http://127.0.0.1:" + site.getAddress().getPort() + "/", appPath.getPath() + File.separator,
					AppConfig.GetProxyParms(), ObriTo.version);
			splash.setVisible(true);
			// The splash hides itself when it is done, so its closing marks the end of the fetch.
			Ui.WaitFor("the splash to close itself", () -> !splash.isVisible());
		} finally {
			// Stopped in finally so the port is freed even when the wait times out.
			site.stop(0);
		}
		// The checks show that newer.txt, listed at 05.00.37, was fetched and that same.txt at
		// 05.00.36 was not.
		assertEquals("contents of newer.txt", new String(Files.readAllBytes(new File(appPath, "newer.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(appPath, "same.txt").exists());

		Workspace space = Ui.StartWorkspace();
		assertTrue(Ui.OnEdt(() -> space.isVisible()));
		Ui.StopWorkspace();
	}
}
