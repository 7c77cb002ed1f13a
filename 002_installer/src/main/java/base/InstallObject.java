/*
 * Copies bundled classpath resources onto disk and prepares a Linux or macOS desktop for an
 * installed Java application. Each instance describes one group of files: InstallFiles makes its
 * target folder, then copies every listed file from a classpath prefix into it through
 * WriteResource, reporting progress to an IConsoleOutput. GetSharedObjects builds the list of such
 * groups under one resources folder, and the caller installs each one. The static helpers check
 * the Java version, find the java executable and users' home folders by running shell commands,
 * write a start script and desktop shortcuts, and run a bundled Mozilla installer when none of the
 * checked browser paths exists. RunProcess runs the external commands they need and echoes each
 * command's output to standard output.
 */
package base;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings({ "rawtypes", "unchecked", "unused", "resource", "restriction" })
public class InstallObject {
	// Target folder on disk; it must be set before InstallFiles runs, which creates it on demand
	// through CheckInstallPath.
	public String installPath;
	// Classpath prefix for this group's resources, joined to each file name with nothing added, so
	// it ends in "/", e.g. "install_files/resources/JDIC/" plus "jdic.jar".
	public String jarPath;
	// Names of the files to copy, each used both as the resource name under jarPath and as the
	// file name under installPath.
	public ArrayList<String> installFiles;
	public String description;	
	public static String sep = System.getProperty("file.separator");
	public static String JAVA_HOME = System.getProperty("java.home")+sep+"lib"+ sep+"i386";
	// Charset used for the bytes of the Linux desktop shortcut file.
	public static final String SERVER_ENCODING="ISO-8859-1";
	
	// Leaves every field null; callers fill installPath, jarPath and installFiles before calling
	// InstallFiles.
	public InstallObject(){

	}

	// Creates installPath and any missing parent folders when it is absent, then returns it; an
	// existing folder is left as it is.
	public File CheckInstallPath(){
		/*
		 * Check Install Paths
		 */
		File path = new File(this.installPath);
		if(!path.exists()){
			path.mkdirs();
		}
		return path;
	}

	public static int getJavaVersion() {
		String version = System.getProperty("java.version");

		// On early versions of Java, the version was of the form 1.x.y, so
		// strip off the "1." prefix.
		if (version.startsWith("1.")) {
			// Old form, e.g. "1.8.0_292": characters 2 to 3 give "8".
			version = version.substring(2, 3);
		} else { // Newer naming convention (Java 9 and later versions)
			// New form, e.g. "11.0.2" gives "11"; a bare "17" has no dot and is parsed whole.
			int dot = version.indexOf(".");
			if (dot != -1) {
				version = version.substring(0, dot);
			}
		}

		return Integer.parseInt(version);
	}

	public static void CheckJava() throws Exception{
		/*
		 * Verify Java Install 
		 */

		int version = getJavaVersion();
		
		// Any runtime whose major version from getJavaVersion is below 8 stops setup with this
		// exception.
		if(version < 8){
			throw new Exception("Setup needs Java Runtime 1.6 or later to run. Setup will now exit.");
		}
	}

	// Copies each listed file in list order; a failure on one file aborts the rest and propagates
	// to the caller. Progress goes both to the given console and to standard output.
	public void InstallFiles(IConsoleOutput output) throws Exception{
		/*
		 * Install The given files
		 */

		File installPath = this.CheckInstallPath();
				
		output.DisplayOutput("Verifying Destination Path "+installPath.getPath()+"...");

		for(int i=0;i<this.installFiles.size();i++){
			output.DisplayOutput("Installing File "+this.installFiles.get(i)+"...");
			System.out.println("Installing File ..."+this.installFiles.get(i));
			File file = new File(installPath.getPath()+sep+this.installFiles.get(i));
			// The resource name uses only the last path element, e.g. jarPath
			// "install_files/resources/ftp/" and entry "javaftpapi.jar" read
			// "install_files/resources/ftp/javaftpapi.jar".
			InstallObject.WriteResource(this.jarPath + file.getName(), file);
		}
	}

	// Writes a two-line script named start into homePath, replacing any existing one; it is not
	// made executable here.
	public static File CreateStartScript(String javaPath,String homePath,String jarName) throws Exception{
		/*
		 * Create Start Script
		 */

		File start = new File(homePath+sep+"start");

		// A write error reaches the caller, and the stream is closed either way.
		FileOutputStream out = new FileOutputStream(start);
		try {
			String write = "";
			write+="cd "+homePath+"\n";
			// jarName is joined to homePath with no separator, so homePath "/opt/app/" and jarName
			// "app.jar" give "/opt/app/app.jar"; $1 forwards the script's first argument to the
			// jar.
			write+=javaPath+" -Djavax.accessibility.assistive_technologies= -jar "+homePath+jarName+" $1";
			// Encoded with the platform default charset.
			out.write(write.getBytes());			
		} finally {
			out.close();
		}

		return start;
	}

	// Renders the stack trace of e after preString, framed by dashed lines with CRLF breaks; the
	// fallback text is returned only if building the string throws.
	public static String StackTrace2String(String preString,Exception e){
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "------\r\n"+preString+"\r\n"+sw.toString()+"------\r\n";
		} catch (Exception ex) {
		}
		return "bad stack2string";
	}

	// The home folders come from the sixth colon field of each matching line, since the
	// installer puts each user's shortcuts there.
	public static String[] GetUserNames() throws Exception{
		/*
		 * Get the home folders of users whose passwd entry mentions /home
		 */

		String[] usernames = null;

		Runtime rt = Runtime.getRuntime();
		// grep matches "/home" anywhere in a line, not only in the home field.
		Process proc = rt.exec("grep /home /etc/passwd");
		 
		//Get std output
		InputStream stdout = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(stdout);
		BufferedReader br = new BufferedReader(isr);
		
		//Get error output
		InputStream stderr = proc.getErrorStream();
		InputStreamReader isr1 = new InputStreamReader(stderr);
		BufferedReader br1 = new BufferedReader(isr1);
		
		String line = null;
		String names = "";
		
		String[] temp = null;
	
		while ( (line = br.readLine()) != null){
			
			temp = line.split(":");
			// For "user:x:1000:1000::/home/user:/bin/bash", index 5 is "/home/user"; each name is
			// followed by a colon.
			names+=temp[5]+":";
			
		}
		
		// Error output is read only after standard output closes, and it is only echoed, never
		// thrown.
		while ( (line = br1.readLine()) != null){	
			
			System.out.println("Error: "+line);
			
		}
		
		//Split for names; no user gives none, not one empty name
		usernames = names.equals("") ? new String[0] : names.split(":");
		
		// The names were split above, and String.split drops the trailing empty piece, so
		// "/home/a:/home/b:" yields two entries; grep's exit code is waited for but ignored.
		proc.waitFor();
		
		return usernames;
	}

	public static String GetJavaPath() throws Exception{
		/*
		 * Get The Java Path for Linux Boxes
		 */

		String javap = "";

		Runtime rt = Runtime.getRuntime();
		Process proc = rt.exec("which java");
		 
		//Get std output
		InputStream stdout = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(stdout);
		BufferedReader br = new BufferedReader(isr);
		
		String line = null;
	
		while ( (line = br.readLine()) != null){
			
			// Keeps only the last line printed by which; the result stays empty when which prints
			// nothing.
			javap = line;
			
		}

		proc.waitFor();

		return javap;
	}

	// Returns at once when /usr/local/mozilla, /usr/bin/firefox or /usr/lib/mozilla exists;
	// otherwise it unpacks the bundled installer into the working directory and runs it. Writing
	// into /usr/lib and running the installer need matching permissions, and RunProcess only
	// prints the failures of the shell steps.
	public static void RunMozillaSetup(IConsoleOutput console) throws Exception{
		/*
		 * Install Mozilla
		 */

		console.DisplayOutput("Checking for mozilla....");

		//Check whether Mozilla or Firefox is installed
		File mzla = new File("/usr/local/mozilla");
		File firefox = new File("/usr/bin/firefox");
		if(!mzla.exists() && !firefox.exists()){

			//Check new install
			mzla = new File("/usr/lib/mozilla");

			// Reached only when neither of the first two paths exists.
			if(mzla.exists()){
				console.DisplayOutput("Mozilla already Installed - Continuing...");
				return;
			}

			console.DisplayOutput("Unzipping Mozilla Installation...");
			//Write Mozilla zip
			File zipFile = new File(System.getProperty("user.dir") + sep + "mozilla-installer.zip");
			// Written into the JVM's working directory, user.dir, which the later unzip, chmod and
			// run steps also use.
			InstallObject.WriteResource("mozilla/mozilla-installer.zip", zipFile);

			//Write Clib
			File clibrary = new File("/usr/lib/libstdc++.so.5.0.6");
			InstallObject.WriteResource("mozilla/libstdc++.so.5.0.6", clibrary);

			// The link goes in /usr/lib, beside the library, where the loader looks for it.
			InstallObject.RunProcess("ln -s /usr/lib/libstdc++.so.5.0.6 /usr/lib/libstdc++.so.5.0");

			// The following steps expect the archive to unpack into a mozilla-installer folder
			// under user.dir.
			Unzip.unzipFile(zipFile.getAbsolutePath(), System.getProperty("user.dir") + sep);
			
			// The executable bits are set before the installer inside that folder is run.
			InstallObject.RunProcess("chmod -R 755 " + System.getProperty("user.dir")+ sep +"mozilla-installer");

			// deleteOnExit only queues removal for JVM exit, so the zip stays on disk while setup
			// continues.
			zipFile.deleteOnExit();
			
			console.DisplayOutput("Installing Mozilla - Please wait....");
						
			//Run mozilla setup
			InstallObject.RunProcess(System.getProperty("user.dir")+ sep +"mozilla-installer"+sep+"mozilla-installer");

			//Do Symbolic Link
			InstallObject.RunProcess("ln -s /usr/local/mozilla/mozilla mozilla");

			// The link made above has the relative name mozilla, so it lands in the child's
			// working directory, which ProcessBuilder takes from the JVM.
			new File(System.getProperty("user.dir") + sep+ "mozilla-installer").deleteOnExit();

			return;
		}

		console.DisplayOutput("Mozilla already Installed - Continuing...");

	}

	// Opens outputFile before looking up the resource, so the target is created or truncated even
	// if the lookup then fails; resource is a class-loader name with "/" separators and no leading
	// slash.
	public static void WriteResource(String resource,File outputFile) throws Exception {
		/*
		 * Writes the given resource to the output file
		 */
		FileOutputStream output = null;
		InputStream input = null;

		try {
			output = new FileOutputStream(outputFile);
			input = InstallObject.class.getClassLoader().getResourceAsStream(resource);
			IOUtils.copy(input, output);
		}
		finally {
			if (output != null) {
				output.close();
			}
			if(input != null){
				input.close();
			}
		}
	}

	// The error and output streams are echoed together, between <OUTPUT> tags, so a child that
	// writes much to either never blocks. A non-zero exit code is printed but never thrown.
	public static void RunProcess(String cmdString) throws Exception{
		/*
		 * Run A process on *nix box
		 */

		// The string is split on whitespace, so arguments containing spaces are not kept
		// together.
		Process proc = new ProcessBuilder(cmdString.split("\\s+")).redirectErrorStream(true).start();

		// any error message or output
		InputStream output = proc.getInputStream();
		InputStreamReader isr = new InputStreamReader(output);
		BufferedReader br = new BufferedReader(isr);
		String line = null;

		System.out.println("<OUTPUT>");
		// Lines are decoded with the platform default charset.
		while ( (line = br.readLine()) != null)
			System.out.println(line);
		System.out.println("</OUTPUT>");

		// wait for the exit code
		int exitVal = proc.waitFor();

		System.out.println("Process exitValue: " + exitVal);

	}

	// Creates the Desktop folder under userhome, then writes either a .desktop entry file or, on
	// macOS, a symbolic link to appPath, and gives the result mode 755. The two os.name tests are
	// complementary, so exactly one branch runs and the returned File is not null.
	public static File CreateDesktopShortcut(String comment,String exec,String iconPath,String name,String appPath,String userhome) throws Exception{
		/*
		 * Create Gnome Shortcut on Desktop
		 */

		String lnsep = System.getProperty("line.separator");

		File shortcut = null;

		File desktop = new File(userhome + sep+"Desktop");
		if(!desktop.exists()){
			desktop.mkdirs();
		}

		System.out.println("Creating Desktop Shortcut in Path "+desktop.getAbsolutePath());

		if(!System.getProperty("os.name").toLowerCase().startsWith("mac")){

			// An existing file of the same name is overwritten.
			shortcut = new File(userhome + sep+"Desktop"+ sep + name+".desktop");

			System.out.println("Creating Gnome Desktop Shortcut in Path "+shortcut.getAbsolutePath());

			// Lines are joined by the platform line separator, with none after the last; exec,
			// iconPath and appPath are inserted unquoted.
			String output = "";
			output+="[Desktop Entry]";
			output+=lnsep+"Comment="+comment;
			output+=lnsep+"Comment[en_US]="+comment;
			output+=lnsep+"Encoding=UTF-8";
			output+=lnsep+"Exec="+exec;
			output+=lnsep+"GenericName=Unique";
			output+=lnsep+"GenericName[en_US]=Unique";
			output+=lnsep+"Icon="+iconPath;
			output+=lnsep+"MimeType=";
			output+=lnsep+"Name="+name;
			output+=lnsep+"Name[en_US]="+name;
			output+=lnsep+"Path="+appPath;
			output+=lnsep+"StartupNotify=true";
			output+=lnsep+"Terminal=false";
			output+=lnsep+"TerminalOptions=";
			output+=lnsep+"Type=Application";
			output+=lnsep+"X-DCOP-ServiceType=";
			output+=lnsep+"X-KDE-SubstituteUID=false";
			output+=lnsep+"X-KDE-Username=";

			FileOutputStream stream = new FileOutputStream(shortcut);

			try {
				stream.write(output.getBytes(SERVER_ENCODING));
			} finally {
				stream.close();
			}

		}

		if(System.getProperty("os.name").toLowerCase().startsWith("mac")){
			shortcut = new File(userhome + sep+"Desktop"+ sep + name);
			System.out.println("Creating Mac Desktop Shortcut in Path "+shortcut.getAbsolutePath());
			// Passing an argument array keeps paths with spaces as single arguments, unlike the
			// whitespace split in RunProcess.
			String[] cmd = new String[]{
				"ln","-s",new File(appPath).getAbsolutePath(),shortcut.getAbsolutePath()
			};

			int exitCode = Runtime.getRuntime().exec(cmd).waitFor();

			// Only this branch checks an exit code; a failing chmod below is just printed.
			if(exitCode != 0){
				throw new Exception("Unable to create shortcut error with exit code "+exitCode);
			}
		}

		//change permissions of shortcut
		if(shortcut!=null){
			InstallObject.RunProcess("chmod 755 "+shortcut.getAbsolutePath());
		}
		return shortcut;

	}

	// Builds eight groups, each pairing a folder under resourcePath with a classpath prefix under
	// install_files/resources/ and the jar names to copy. Nothing is written here; the caller
	// passes each group to InstallFiles. The first group installs straight into resourcePath, the
	// rest into subfolders such as excel or JDIC.
	public static ArrayList<InstallObject> GetSharedObjects(String resourcePath){
		/*
		 * Get Objects to put in Shared Resources
		 */

		ArrayList<InstallObject> returnList = new ArrayList<InstallObject>();

		InstallObject installObject = new InstallObject();

		//Shared Resources
		installObject.description = "Resource Objects";
		installObject.installPath = resourcePath;
		// Resource prefixes use "/" on every platform, while installPath uses sep.
		installObject.jarPath = "install_files"+"/"+"resources"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"UNIBASE_UPDATER.jar","GalreNoComp.jar","sharedlibs.jar","imageServer.jar"});

		returnList.add(installObject);

		//Excel Resources
		installObject = new InstallObject();
		installObject.description = "Excel Objects";
		installObject.installPath = resourcePath + sep +"excel";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"excel"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"aspose-cells.jar","SOLDATIA.jar","jxl.jar","FontBox-0.1.0.jar","PDFBox-0.7.3.jar","bcmail-jdk14-132.jar","bcprov-jdk14-132.jar","junit.jar","lucene-core-2.0.0.jar","jxl.jar"});
		returnList.add(installObject);

		//JDIC Reource
		installObject = new InstallObject();
		installObject.description = "JDIC Objects";
		installObject.installPath = resourcePath + sep+"JDIC";
		installObject.jarPath ="install_files"+ "/"+"resources"+"/"+"JDIC"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"jdic.jar","jdic_native.jar","jdic_stub.jar"});
		returnList.add(installObject);

		//UI Resource
		installObject = new InstallObject();
		installObject.description = "UI Files";
		installObject.installPath = resourcePath + sep + "UI";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"UI"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"2dviewer.jar","forms-1.1.0.jar","jdom.jar","jide-action.jar","jide-beaninfo.jar","jide-common.jar","jide-common.jar","jide-components.jar","jide-dashboard.jar","jide-designer.jar","jide-dialogs.jar","jide-dock.jar","jide-editor.jar","jide-grids.jar","jide-pivot.jar","jide-properties.jar","jide-rss.jar","jide-shortcut.jar","swingx.jar","TableLayout.jar","velocity-dep-1.4.jar","xerces.jar"});
		returnList.add(installObject);

		//System Resource
		installObject = new InstallObject();
		installObject.description = "System Resources";
		installObject.installPath = resourcePath + sep+ "system";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"system"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"activation.jar","apache-log4j-extras-1.2.17.jar","commons-logging-1.1.jar","registry.jar","xerces.jar","commons-httpclient.jar","commons-httpcore.jar","commons-io.jar","commons-net.jar","Piccolo.jar","commons-codec.jar","commons-csv.jar","commons-email.jar","commons-compress.jar","commons-exec.jar","commons-lang.jar","javax.mail.jar","jSerialComm.jar","Log4JCustom.jar"});
		returnList.add(installObject);

		//Word Export Files'
		installObject = new InstallObject();
		installObject.description = "Word Export Files";
		installObject.installPath = resourcePath + sep + "word";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"word"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"iText-2.1.7.jar","iText-rtf-2.1.7.jar"});
		returnList.add(installObject);

		//PDF Export Files
		installObject = new InstallObject();
		installObject.description = "PDF Export Files";
		installObject.installPath = resourcePath + sep + "printing";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"printing"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"PDFOne.jar","aspose-barcode.jar","aspose-pdf.jar","xzing.jar","xzing-core.jar"});
		returnList.add(installObject);
		
		//FTP Files
		installObject = new InstallObject();
		installObject.description = "FTP Files";
		installObject.installPath = resourcePath + sep + "ftp";
		installObject.jarPath = "install_files"+"/"+"resources"+"/"+"ftp"+"/";
		installObject.installFiles = new ArrayList<String>();
		Collections.addAll(installObject.installFiles,new String[]{"javaftpapi.jar"});
		returnList.add(installObject);

		// Groups come back in the order they were built.
		return returnList;
	}
}
