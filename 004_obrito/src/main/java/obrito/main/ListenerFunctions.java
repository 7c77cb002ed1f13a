/*
 * Static helpers that turn data received through a Listener into local actions: printing raw, PCL
 * or PDF data, opening PDFs and URLs in the desktop's default applications, unzipping payloads,
 * reporting client details and showing a colour picker. Incoming strings are first written by
 * SaveDataToFile into a Temp folder under the working directory. They are then passed to external
 * conversion scripts run through RunProcess, or straight to print code. Each print request runs on
 * its own new thread; converted PostScript goes through gsprint.exe on Windows and to the
 * Listener's PrintService elsewhere. Progress and errors are reported through the Listener's
 * UpdateDisplay.
 */
package obrito.main;

import com.aspose.pdf.facades.PdfViewer;
import com.aspose.pdf.printing.PdfPrinterSettings;
import com.aspose.pdf.printing.PrintPageSettings;
import com.aspose.pdf.printing.PrintPaperSize;
import com.gnostice.pdfone.PdfException;
import com.gnostice.pdfone.PdfPrinter;
import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.dialog.JideOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAdapter;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JDialog;

import org.apache.commons.io.FilenameUtils;

import shared.utils.FileUtils;
import shared.utils.ForcedAcceptPrintService;
import shared.utils.ZipUtils;

/**
 * General external functions
 *
 */
public class ListenerFunctions
{
	/**
	 * Command prefix for the helper scripts and executables; it stays null until GetStartEnd runs,
	 * and a non-null value marks that end has been set too.
	 */
	private static String start = null;
	/**
	 * Script suffix: empty except on Windows, where GetStartEnd sets it to .bat, so a command
	 * starts like ./pcl2pswr.bat.
	 */
	private static String end = "";

	/**
	 * Fills start and end only on the first call; later calls see a non-null start and return.
	 * Every command builder calls this just before concatenating, so start is never null in a
	 * command string.
	 */
	private static void GetStartEnd()
	{
		if(start == null)
		{
			start = "./";
			if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
			{
				end = ".bat";
			}
		}
	}

	/**
	 * Runs PrintFile on a new thread so the caller returns at once. The synchronized modifier
	 * covers only creating and starting the thread; PrintFile takes the class lock itself when it
	 * runs.
	 */
	private static synchronized void StartPrintThread(final File psFile, final Listener server) throws Exception
	{
		Thread printThread = new Thread(new Runnable()
		{
			public void run()
			{
				PrintFile(psFile, server);
			}
		});
		printThread.start();
	}

	private static synchronized void StartGDIPrintThread(final File psFile, final Listener server) throws Exception
	{
		Thread printThread = new Thread(new Runnable()
		{
			public void run()
			{
				// On Windows the PostScript goes to gsprint.exe through PerformGSPrint; on other
				// systems the same file is streamed unchanged to the print service by PrintFile.
				if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
				{
					try
					{
						PerformGSPrint(psFile, server);
					}
					catch (Exception e)
					{
						// run cannot throw checked exceptions, so failures end here and are logged
						// and shown on the display instead of reaching the caller.
						ObriTo.LogErrData("Could not print Document", e);
						e.printStackTrace();
						server.UpdateDisplay("Could not print Document - "+e.getMessage());
					}
				}
				else
				{
					PrintFile(psFile, server);
				}
			}
		});
		printThread.start();
	}

	/**
	 * Same flow as StartGDIPrintThread, except that the Windows path prints in landscape through
	 * PerformGSLandPrint.
	 */
	private static synchronized void StartGDILandPrintThread(final File psFile, final Listener server) throws Exception
	{
		Thread printThread = new Thread(new Runnable()
		{
			public void run()
			{
				if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
				{
					try
					{
						PerformGSLandPrint(psFile, server);
					}
					catch (Exception e)
					{
						ObriTo.LogErrData("Could not print Document", e);
						e.printStackTrace();
						server.UpdateDisplay("Could not print Document - "+e.getMessage());
					}
				}
				else
				{
					PrintFile(psFile, server);
				}
			}
		});
		printThread.start();
	}

	/**
	 * Runs PrintPDFAspose on a new thread; no orientation is set anywhere along that path, only
	 * the paper size.
	 */
	public static synchronized void StartPDFPrintLandscapeThread(final File pdfFile, final Listener server) throws Exception
	{
		Thread printThread = new Thread(new Runnable()
		{
			public void run()
			{
				PrintPDFAspose(pdfFile, server);
			}
		});
		printThread.start();
	}

	/**
	 * Binds the PDF in an Aspose PdfViewer, turns off the page dialog and prints to the printer
	 * named by the Listener's print service with a paper size named A4. The viewer is closed in
	 * the finally block whether printing worked or not. As a static synchronized method it shares
	 * the class lock with PrintFile and PrintPDFFileLandscape, so none of them overlap.
	 */
	public static synchronized void PrintPDFAspose(File printFile, Listener server)
	{
		try
		{
			server.UpdateDisplay("Printing Data...");
			PdfViewer pdfViewer = new PdfViewer();
			try
			{
				pdfViewer.bindPdf(printFile.getAbsolutePath());
				pdfViewer.setPrintPageDialog(false);
				PdfPrinterSettings printerSettings = new PdfPrinterSettings();
				PrintPageSettings pageSettings = new PrintPageSettings();
				// There is no null check on the print service here; a null service throws inside
				// the inner try and is reported as an Aspose exception.
				printerSettings.setPrinterName(server.GetPrintService().getName());
				pageSettings.setPaperSize(new PrintPaperSize("A4", 827, 1169));
				pdfViewer.printDocumentWithSettings(pageSettings, printerSettings);
			}
			catch (Exception e)
			{
				ObriTo.LogErrData("Could not print Document - Aspose Exception", e);
				e.printStackTrace();
				server.UpdateDisplay("Could not print Document - Aspose Exception "+e.getMessage());
			}
			finally
			{
				pdfViewer.close();
			}
		}
		catch (Exception e)
		{
			ObriTo.LogErrData("Could not Set ASPOSE License", e);
			e.printStackTrace();
		}
	}

	/**
	 * Loads the PDF into a Gnostice PdfPrinter aimed at the Listener's printer and makes two print
	 * calls: one after setting the page size, and one after also changing scale, orientation and
	 * margins. PDF and printer errors are reported separately, and anything else reaches the outer
	 * catch.
	 */
	public static synchronized void PrintPDFFileLandscape(File printFile, Listener server)
	{
		try
		{
			server.UpdateDisplay("Printing Data...");
			PdfPrinter printer = new PdfPrinter();
			try
			{
				printer.loadDocument(printFile);
				printer.setSelectedPrinterName(server.GetPrintService().getName());
				printer.setPageSize(2);
				server.UpdateDisplay("Sending to Printer...");
				printer.print(server.GetPrintService().getName(), "-", 1);
				printer.setPageScale(2);
				printer.setOrientation(2);
				printer.setPageMargins(new double[]{5, 5, 5, 5}, 4);
				printer.print("-", 1);
			}
			catch (PdfException e)
			{
				ObriTo.LogErrData("Could not print Document - PDF Exception", e);
				e.printStackTrace();
				server.UpdateDisplay("Could not print Document - PDF Exception "+e.getMessage());
			}
			catch (PrinterException e)
			{
				ObriTo.LogErrData("Could not print Document - Print Exception", e);
				e.printStackTrace();
				server.UpdateDisplay("Could not print Document - Print Exception "+e.getMessage());
			}
			finally
			{
				// Runs even after a failed print, so the loaded document is released on every
				// path.
				printer.closeDocument();
			}
		}
		catch (Exception e)
		{
			ObriTo.LogErrData("Could not print Document - Exception", e);
			e.printStackTrace();
			server.UpdateDisplay("Could not print Document - Exception "+e.getMessage());
		}
	}

	/**
	 * Streams the file unchanged to the Listener's PrintService. With no service set it shows a
	 * message and returns without opening the file. Events from the first job are echoed to the
	 * display through the adapter attached before printing.
	 */
	public static synchronized void PrintFile(File printFile, Listener server)
	{
		FileInputStream fis = null;
		try
		{
			server.UpdateDisplay("Print Data Received from Server, Processing...");
			PrintService service = server.GetPrintService();
			if(service == null)
			{
				server.UpdateDisplay("Unable to Print Document - No Print Service");
				return;
			}
			DocPrintJob job = service.createPrintJob();
			PrintJobListener pjListener = new PrintJobAdapter()
			{
				public void printDataTransferCompleted(PrintJobEvent e)
				{
					server.UpdateDisplay("Job Transferred to Printer...");
				}
				
				public void printJobCompleted(PrintJobEvent e)
				{
					server.UpdateDisplay("Print Job Complete.");
				}
				
				public void printJobRequiresAttention(PrintJobEvent e)
				{
					server.UpdateDisplay("Error Printing - The Printer Requires Attention - "+e.toString());
				}
				
				public void printJobFailed(PrintJobEvent e)
				{
					server.UpdateDisplay("Error Printing - Print Job Failed - "+e.toString());
				}
			};
			job.addPrintJobListener(pjListener);
			fis = new FileInputStream(printFile);
			// AUTOSENSE leaves the service to work out the data format from the stream, so the
			// same method serves .prt and .ps files.
			DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
			PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			DocAttributeSet das = new HashDocAttributeSet();
			Doc doc = new SimpleDoc(fis, flavor, das);
			try
			{
				job.print(doc, pras);
			}
			catch(PrintException pe)
			{
				String printMessage = pe.getMessage();
				// Only errors whose message contains "accepting job" are retried; any other print
				// error is rethrown to the outer catch. Each retry creates a fresh job prepared by
				// ForcedAcceptPrintService.setupPrintJob and waits one second after each refusal.
				// There is no attempt limit, so this thread blocks until the job is accepted or
				// fails in another way. The new jobs have no listener attached, so their
				// completion messages do not appear.
				if(printMessage.indexOf("accepting job") == -1)
				{
					throw pe;
				}
				// not accepting jobs - for now retry until it is...
				while(printMessage.indexOf("accepting job") != -1)
				{
					try
					{
						job = service.createPrintJob();
						ForcedAcceptPrintService.setupPrintJob(job);
						job.print(doc, pras);
						break;
					}
					catch(PrintException e)
					{
						if(e.getMessage().indexOf("accepting job") != -1)
						{
							Thread.sleep(1000);
							printMessage = e.getMessage();
							continue;
						}
						throw e;
					}
				}
				
			}
		}
		catch (Exception e)
		{
			ObriTo.LogErrData("Could not print Document", e);
			e.printStackTrace();
			server.UpdateDisplay("Could not print Document - "+e.getMessage());
		}
		finally
		{
			// Closes the stream on every path; errors from close are ignored so they cannot hide
			// the original outcome.
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e1)
				{
				}
			}
		}
	}

	/**
	 * Checks for a print service before saving, so no file is written when none is set. The data
	 * is saved with LF turned into CRLF, and printing continues on its own thread, so print
	 * failures reach the display rather than this caller.
	 */
	public static void RawPrint(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("Print Data Received from Server, Processing...");
		if(server.GetPrintService() == null)
		{
			throw new Exception("Unable to Print Document - No Print Service");
		}
		// create a file out of the data received...
		server.UpdateDisplay("Saving Print Data to File...");
		File printFile = SaveDataToFile(data, ".prt", true);
		StartPrintThread(printFile, server);
	}

	/**
	 * Saves the PCL with CRLF line endings, converts it to PostScript with the pcl2pswr script,
	 * checks that the output exists and prints it on a GDI thread. The flag parameter is not read
	 * here.
	 */
	public static void PCLPrint(String data, Listener server, boolean GDI) throws Exception
	{
		server.UpdateDisplay("Print Data Received from Server, Processing...");
		if(server.GetPrintService() == null)
		{
			throw new Exception("Unable to Print Document - No Print Service");
		}
		// create a file out of the data received...
		server.UpdateDisplay("Saving PCL Data to File...");
		File pclFile = SaveDataToFile(data, ".pcl", true);
		server.UpdateDisplay("Converting PCL to Postscript...");
		GetStartEnd();
		// The output sits next to the input with the extension swapped; for example,
		// Temp/TMP123.pcl gives Temp/TMP123.ps.
		String psFilePath = pclFile.getParent() + System.getProperty("file.separator") + FileUtils.GetFileNameNoExt(pclFile.getName()) + ".ps";
		// For example, on Windows this builds ./pcl2pswr.bat ./Temp/TMP123.pcl ./Temp/TMP123.ps.
		String cmdString = start + "pcl2pswr" + end + " " + GetTempFilePath(pclFile.getPath()) + " " + GetTempFilePath(psFilePath);
		RunProcess(cmdString);
		File psFile = new File(psFilePath);
		// The script's exit code is never read, so the presence of the output file is the only
		// success test.
		if(!psFile.exists())
		{
			throw new Exception("The file pcl2ps conversion has failed. Converted File not found");
		}
		StartGDIPrintThread(psFile, server);
	}

	/**
	 * Nothing is printed here, so unlike PCLPrint no print service is required; the converted PDF
	 * is opened in the desktop's default viewer.
	 */
	public static void PCLPDF(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("PCL Data to PDF Data Received from Server, Processing...");
		// create a file out of the data received...
		server.UpdateDisplay("Saving PCL Data to File...");
		File pclFile = SaveDataToFile(data, ".pcl", true);
		File pdfFile = SavePCLDataToPDF(pclFile, server);
		// open the file...
		server.UpdateDisplay("Opening PDF File...");
		Desktop.getDesktop().open(pdfFile);
	}

	/**
	 * Saves with removeHeader false so line feeds inside the PDF bytes stay untouched. The file is
	 * written before the print-service check, unlike in RawPrint and PCLPrint.
	 */
	public static void PrintPDF(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("Saving PDF Data to File...");
		File pdfFile = SaveDataToFile(data, ".pdf", false);
		server.UpdateDisplay("Print Data Received from Server, Processing...");
		if(server.GetPrintService() == null)
		{
			throw new Exception("Unable to Print Document - No Print Service");
		}
		server.UpdateDisplay("Converting PDF to Postscript...");
		GetStartEnd();
		String psFilePath = pdfFile.getParent() + System.getProperty("file.separator") + FileUtils.GetFileNameNoExt(pdfFile.getName()) + ".ps";
		String cmdString = start + "pdf2pswr" + end + " " + GetTempFilePath(pdfFile.getPath()) + " " + GetTempFilePath(psFilePath);
		RunProcess(cmdString);
		File psFile = new File(psFilePath);
		if(!psFile.exists())
		{
			throw new Exception("The file pdf2ps conversion has failed. Converted File not found");
		}
		StartGDIPrintThread(psFile, server);
	}

	/**
	 * Writes the payload as a .zip, extracts the entry named like the zip without its extension
	 * into the same folder, and returns that entry's contents read as ISO-8859-1.
	 */
	public static String UnzipFile(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("Zip Data Received, Unzipping...");
		// create a file out of the data received...
		File zipFile = SaveDataToFile(data, ".zip", false);
		// unzip the file
		String fileNameNoExt = FileUtils.GetFileNameNoExt(zipFile.getName());
		String zipPath = zipFile.getParent() + System.getProperty("file.separator");
		ZipUtils.UnzipFile(zipFile.getAbsolutePath(), zipPath, fileNameNoExt);
		// load the data from the file into a string to return...
		File file = new File(zipPath + fileNameNoExt);
		file.deleteOnExit();
		return FileUtils.ReadFileData(file, 50, "ISO-8859-1");
	}

	/**
	 * Writes the PDF unchanged and opens it in the desktop's default PDF application.
	 */
	public static void OpenPDF(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("PDF Data Received from Server, Processing...");
		// create a file out of the data received...
		File pdfFile = SaveDataToFile(data, ".pdf", false);
		server.UpdateDisplay("Opening PDF File...");
		// open the file...
		Desktop.getDesktop().open(pdfFile);
	}

	public static void OpenURL(String data, Listener server) throws Exception
	{
		server.UpdateDisplay("URL Recieved from server, processing...");
		if(data.startsWith("http://") == false && data.startsWith("https://") == false)
		{
			data = "http://"+data;
		}
		URI url = new URI(data);
		Desktop.getDesktop().browse(url);
	}

	/**
	 * Writes the string to a uniquely named file under user.dir/Temp, encoded as ISO-8859-1, and
	 * schedules that file for deletion when the JVM exits.
	 */
	public static File SaveDataToFile(String data, String ext, boolean removeHeader) throws Exception
	{
		// The system temp directory is used only to obtain a unique name; that file is deleted and
		// the same name is reused inside the Temp folder.
		File dataFile = File.createTempFile("TMP", ext);
		String fileName = dataFile.getName();
		dataFile.delete();
		dataFile = new File(System.getProperty("user.dir") + System.getProperty("file.separator") + "Temp" + System.getProperty("file.separator") + fileName);
		if(removeHeader)
		{
			// When removeHeader is set, each LF becomes CRLF; for example, "a\nb" becomes
			// "a\r\nb". Text that already has CRLF would end up with "\r\r\n".
			data = data.replaceAll(String.valueOf((char)10), String.valueOf((char)13)+String.valueOf((char)10));
		}
		// ISO-8859-1 maps each char from 0 to 255 to a single byte, so the string carries the
		// payload byte for byte.
		org.apache.commons.io.FileUtils.writeStringToFile(dataFile, data, "ISO-8859-1");
		dataFile.deleteOnExit();
		return dataFile;
	}

	/**
	 * Converts a PCL file to a PDF beside it with the pcl2pdfwr script and returns that PDF, or
	 * throws if no output appears.
	 */
	private static File SavePCLDataToPDF(File pclFile, Listener server) throws Exception
	{
		String pdfFilePath = pclFile.getParent() + System.getProperty("file.separator") + FileUtils.GetFileNameNoExt(pclFile.getName()) + ".pdf";
		// run the command to find the pcl to PDF command...
		server.UpdateDisplay("Converting PCL to PDF...");
		GetStartEnd();
		String cmdString = start + "pcl2pdfwr" + end + " " + GetTempFilePath(pclFile.getPath()) + " " + GetTempFilePath(pdfFilePath);
		RunProcess(cmdString);
		// return the file that has been created...
		File pdfFile = new File(pdfFilePath);
		if(!pdfFile.exists())
		{
			throw new Exception("The file pcl2pdf conversion has failed. Converted File not found");
		}
		return pdfFile;
	}

	private static void RunProcessNoWaiting(String cmdString) throws Exception
	{
		Runtime rt = Runtime.getRuntime();
		rt.exec(cmdString);
	}

	/**
	 * This method should only be used when you need to wait for the process to ended
	**/
	private static void RunProcess(String cmdString) throws Exception
	{
		// After a 200 ms pause, stderr and then stdout are read only while ready() reports
		// buffered data, so just the output already waiting gets logged before waitFor blocks.
		Runtime rt = Runtime.getRuntime();
		ObriTo.LogData("command="+cmdString);
		Process proc = rt.exec(cmdString);
		Thread.sleep(200);
		InputStream stderr = proc.getErrorStream();
		InputStreamReader isr = new InputStreamReader(stderr);
		BufferedReader brerr = new BufferedReader(isr);
		InputStream stdin = proc.getInputStream();
		InputStreamReader isin = new InputStreamReader(stdin);
		BufferedReader brin = new BufferedReader(isin);
		String line = null;
		String errString = "";
		while(brerr.ready() && (line=brerr.readLine()) != null)
		{
			errString += "\n" + line;
		}
		brerr.close();
		ObriTo.LogData("Error output\n" + errString);
		String inputString = "";
		line = null;
		while(brin.ready() && (line=brin.readLine()) != null)
		{
			inputString += "\n" + line;
		}
		brin.close();
		ObriTo.LogData("output\n" + inputString);
		// Blocks until the process exits; its exit code is not read, so callers check for their
		// output files instead.
		proc.waitFor();
	}

	/**
	 * Records the current default printer's name before switching the system default to the given
	 * name with PrintUIEntry. It returns the old name so the caller can restore it.
	 */
	private static String SetDefaultPrinter(String name) throws Exception
	{
		//	 Get the default printer - save in case we change it.
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		String defaultPrinter = defaultService.getName();
		// change the default printer...
		String cmdString = "RUNDLL32.EXE PRINTUI.DLL, PrintUIEntry /y /n \"" + name + "\"";
		RunProcess(cmdString);
		return defaultPrinter;
	}

	private static void PerformGSPrint(File psFile, Listener server) throws Exception
	{
		// Stays null unless the default printer was switched, so the finally block only restores
		// the default in that case.
		String defaultPrinter = null;
		String cmdString = null;
		server.UpdateDisplay("GDI Print Request...");
		try
		{
			// get the print service name of interest
			String printerName = server.GetPrintService().getName();
			// only switch the default printer for names longer than 8 characters
			if(printerName.length() > 8)
			{
				defaultPrinter = SetDefaultPrinter(printerName);
			}
			server.UpdateDisplay("Converting to GDI, and printing...");
			GetStartEnd();
			// For example, with the printer Office Printer 2 this builds ./gsprint.exe -color
			// -printer "Office Printer 2" ./Temp/TMP123.ps.
			cmdString = start + "gsprint.exe -color -printer \"" + printerName + "\" " + GetTempFilePath(psFile.getPath());
			// The print is waited for, so the finally block restores the original default printer
			// only once gsprint has ended.
			RunProcess(cmdString);
		}
		finally
		{
			if(defaultPrinter != null)
			{
				cmdString = "RUNDLL32.EXE PRINTUI.DLL, PrintUIEntry /y /n \"" + defaultPrinter + "\"";
				RunProcess(cmdString);
			}
		}
	}

	/**
	 * Keeps only the file name and points the external tools at ./Temp relative to the working
	 * directory, the folder where SaveDataToFile writes under user.dir.
	 */
	private static String GetTempFilePath(String filePath)
	{
		return "./Temp/" + FilenameUtils.getName(filePath);
	}

	/**
	 * Same steps as PerformGSPrint with -landscape added to the gsprint.exe command, including the
	 * switch and restore of the default printer.
	 */
	private static void PerformGSLandPrint(File psFile, Listener server) throws Exception
	{
		String defaultPrinter = null;
		String cmdString = null;
		server.UpdateDisplay("GDI Print Request...");
		try
		{
			// get the print service name of interest
			String printerName = server.GetPrintService().getName();
			// only switch the default printer for names longer than 8 characters
			if(printerName.length() > 8)
			{
				defaultPrinter = SetDefaultPrinter(printerName);
			}
			server.UpdateDisplay("Converting to GDI, and printing...");
			GetStartEnd();
			cmdString = start + "gsprint.exe -color -landscape -printer \"" + printerName + "\" " + GetTempFilePath(psFile.getPath());
			RunProcess(cmdString);
		}
		finally
		{
			if(defaultPrinter != null)
			{
				cmdString = "RUNDLL32.EXE PRINTUI.DLL, PrintUIEntry /y /n \"" + defaultPrinter + "\"";
				RunProcess(cmdString);
			}
		}
	}

	/**
	 * Joins screen size, JVM vendor and version, OS name and version, and the given id. Groups are
	 * separated by char 253 and the two values inside a group by char 252; for example, a
	 * 1920x1080 screen gives "Client.Info" 253 "1920" 252 "1080" 253 and so on.
	 */
	public static String GetClientInfo(String UUID)
	{
		Dimension dmScr = Toolkit.getDefaultToolkit().getScreenSize();
		String strVendor = System.getProperty("java.vendor");
		String strVMver = System.getProperty("java.version");
		String strOSName = System.getProperty("os.name"); 
		String strOSVer = System.getProperty("os.version");
		return "Client.Info"+String.valueOf((char)253)+
			dmScr.width+String.valueOf((char)252)+
			dmScr.height+String.valueOf((char)253)+
			strVendor+String.valueOf((char)252)+
			strVMver+String.valueOf((char)253)+
			strOSName+String.valueOf((char)252)+
			strOSVer+String.valueOf((char)253)+
			UUID;
	}
	
	/**
	 * Shows a JIDE colour chooser preset to showColor and returns the last colour picked, or null
	 * when the pane holds no value once the dialog returns.
	 */
	public static Color ShowColorPanel(Object parent, Color showColor) throws Exception
	{
		final ColorChooserPanel panel = new ColorChooserPanel(1, true, false);
		panel.setSelectedColor(showColor);
		final JideOptionPane optionPane = new JideOptionPane(panel, JideOptionPane.INFORMATION_MESSAGE);
		optionPane.setTitle("Please choose the desired colour...");
		// Each selection change copies the chosen colour into the option pane's value, which is
		// read after the dialog closes.
		panel.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				optionPane.setValue(panel.getSelectedColor());
			}
		});
		JDialog dialog = optionPane.createDialog((Component)parent, ObriTo.productName);
		dialog.pack();
		dialog.setVisible(true);
		Color chooseColor = null;
		// A null value means nothing was selected, and the method then returns null.
		if(optionPane.getValue() != null)
		{
			chooseColor = (Color) optionPane.getValue();
		}
		dialog.dispose();
		return chooseColor;
	}
}
