/*
 * Starts the application: it activates the libraries it uses, sets the look and feel, loads
 * fallback settings, opens log files, and takes a file lock so that only one instance runs. It
 * then runs an optional update splash and builds the Workspace with its tray on the Swing event
 * thread. The log methods do nothing until main has created their loggers. The lock stays held
 * until ReleaseStartupLock is called.
 */
package obrito.main;

import UNIBASE_UPDATER.Forms.UniSplash;

import com.aspose.pdf.License;
import com.gnostice.pdfone.PDFOne;
import com.jidesoft.utils.Lm;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.SwingUtilities;

import base.InstallObject;

import galreno.utils.UIUtilities;

public class ObriTo {
	public static String webPath = "http://updates.example/software/update/";
	public static String version = "05.00.36";
	public static String webPort = "2399";
	public static String interval = "5";
	public static String productName = "ObriTo";
	private static FileLock lock = null;
	public static Workspace space;
	private static Logger logger;
	private static Logger commsLogger;
	private static Logger errLogger;
	private static FileHandler logfh;
	private static FileHandler logfc;
	private static FileHandler errlogfh;

	public static void main(String[] args) {
		try
		{
			Lm.verifyLicense("COMPANY_NAME", "PROJECT_NAME", "LICENSE_KEY");
			PDFOne.activate("ACTIVATION_KEY", "PRODUCT_KEY");
		    System.out.println("Current JVM version - " + System.getProperty("java.version"));
		    
			//set to foundation look and feel
			UIUtilities.setJIDELAF();
			
			//setup fallbacks
			AppConfig.ReadFallbacks(AppConfig.class.getResourceAsStream("fallbacks.xml") );
			// homeDir is the working directory (user.dir), not the user's home. It ends with a
			// separator, so the log and lock file names can be appended directly.
			String homeDir = System.getProperty("user.dir")+System.getProperty("file.separator");
			
			//set up aspose license
			License license = new License();
			license.setLicense(ListenerFunctions.class.getResourceAsStream("/resources/Aspose.lic"));
			// Only a first argument of exactly "logging" creates the general and comms loggers.
			// Otherwise those fields stay null and LogData and LogCommsData do nothing.
			if (args.length>0 && args[0].equals("logging")){
				File h = new File(homeDir);
				if (!h.exists()){
					h.mkdirs();
				}
				logger = Logger.getLogger("ObriToLog");
				// Passing false as the append flag means each start overwrites the previous log
				// file.
				logfh = new FileHandler(homeDir + "ObriTo.log", false);
				logger.addHandler(logfh);
				logger.setLevel(Level.ALL);
				SimpleFormatter formatter = new SimpleFormatter();
				logfh.setFormatter(formatter);
				logger.log(Level.WARNING,"Starting");
				
				commsLogger = Logger.getLogger("ObriToCommsLog");
				logfc = new FileHandler(homeDir + "UniJackcomms.log", false);
				commsLogger.addHandler(logfc);
				commsLogger.setLevel(Level.ALL);
				logfc.setFormatter(formatter);
				commsLogger.log(Level.WARNING,"Starting");
				
			}
			// The error log is set up on every start, unlike the other two.
			errLogger = Logger.getLogger("ObriToErrLog");
			errlogfh =  new FileHandler(homeDir + "UniJackerr.log", false);
			errLogger.addHandler(errlogfh);
			errLogger.setLevel(Level.ALL);
			SimpleFormatter formatter = new SimpleFormatter();
			errlogfh.setFormatter(formatter);
			errLogger.log(Level.SEVERE, "Starting");
			//check if instance already running
			File lockFile = new File(homeDir + "session.unj");
			FileChannel channel = new RandomAccessFile(lockFile, "rw").getChannel();
			try{
				 // tryLock returns null when another process holds the lock, and throws if this
				 // JVM already holds it. Both cases reach the catch, which shows the message and
				 // exits with status 0.
				 lock = channel.tryLock();
				if (lock==null)
					throw new Exception("Lock cannot be made");
			}
			catch (Exception exc){
				Workspace.ShowErrorDialog(null,"An Instance of Obrito is already running.",null);
				System.exit(0);
			}
			//Check for Automatic update
			AppConfig.ReadConfig();
			// A missing autoUpdate property defaults to "true". Any value other than "true",
			// ignoring case, skips the update check.
			if (Boolean.valueOf(AppConfig.getProperty("autoUpdate", String.valueOf(true))))
			{
				UniSplash splash =  new UniSplash(null,productName+"~"+"Version "+version+"~"+"settings.xml",AppConfig.getProperty("WebPath",webPath),System.getProperty("user.dir")+ System.getProperty("file.separator"),AppConfig.GetProxyParms(),version);
				splash.setVisible(true);
				// The main thread polls every 100 ms, so the application is not built until the
				// splash has closed.
				while (splash.isVisible()){
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				splash = null;
			}	
			//create the applicaiton
			SwingUtilities.invokeLater (new Runnable() {
				public void run() {
					ObriTo.space = new Workspace();
					ObriTo.space.CreateTray();
				}
			});
		}
		catch (Exception exc)
		{
			Workspace.ShowErrorDialog(null,"Unable to Load "+productName,exc);
		}
	}
	/**
	 * Does nothing when no lock was taken, and any error while releasing is swallowed.
	 */
	public static void ReleaseStartupLock()
	{
		if (lock==null)
			return;
		try {
			lock.release();
		} catch (Exception ignore) {
		}
	}
	public static synchronized void  LogData(String logData)
	{
		if (logger!=null) logger.log(Level.WARNING,logData);
	}
	public static synchronized void LogCommsData (String logData)
	{
		if (commsLogger!=null) commsLogger.log(Level.INFO,logData);
	}
	/**
	 * InstallObject turns the prefix and the stack trace into a single text entry.
	 */
	public static synchronized void LogErrData (String preString, Exception exc)
	{
		if(errLogger!=null) 
		{							
			errLogger.log(Level.SEVERE,InstallObject.StackTrace2String(preString,exc));
		}
	}
}
