/*
 * Drives the installation shared by the graphical and silent front ends. main picks one of them
 * from the first argument, and both call InstallFiles with themselves as the IConsoleOutput, then
 * read GetCompleteStatus. InstallFiles checks for Ghostscript, creates the install and shared
 * directories, and copies shared and product files through InstallObject. It then makes a Temp
 * folder, writes a start script, desktop shortcuts and autostart entries for each user, and sets
 * permissions last. The static gsInstallError flag is set during the Ghostscript check and
 * reported by GetCompleteStatus, so the status is only meaningful after InstallFiles returns.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.UIManager;

public class Main {

    // Installer variables

    public static String ProductName = "ObriTo";
    /**
     * Built once at class load from ProductName's initial value, so assigning ProductName later
     * does not change this path.
     */
    public static String InstallDir = "/usr/local/ExampleVendor" + InstallObject.sep+ ProductName;
    public static String SharedDir = "/usr/local/ExampleVendor/Shared";
    /**
     * Set by InstallFiles when the Ghostscript check throws, and read by GetCompleteStatus to
     * choose the ending of the message.
     */
    public static boolean gsInstallError = false;
    /**
     * Set by MainScreen when the browser setup step throws.
     */
    public static boolean browserInstallError = false;
    public static final String version = "05.00.36";
    
    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // With no first argument, args[0] throws and the exception is caught below, which leaves
        // graphical mode selected. The flag is matched case-insensitively, so -SILENT also selects
        // silent mode.
        boolean silent = false;
        try {
            if (args[0].equalsIgnoreCase("-silent")) {
                silent = true;            
            }
        } catch (Exception ex) {
            // Do Nothing
        }
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean fsilent = silent;
        // Both modes start on the event dispatch thread, and the silent installer runs its whole
        // Process there.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (!fsilent) {
                        // The system look and feel is set only for the GUI. A failure to set it is
                        // ignored and the default look stays.
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    }
                } catch (Exception ex) {
                }
                if (!fsilent) {
                    MainScreen main = new MainScreen();
                    main.setVisible(true);
                } else {
                    MainInstall main = new MainInstall();
                    main.Process();
                }
            }
        });
    }

    /**
     * Errors in the Ghostscript check and in shortcut creation are reported as non-fatal, and the
     * install goes on. Exceptions from the other steps are not caught here; they propagate to the
     * caller, and both callers show them as fatal.
     */
    public static void InstallFiles(IConsoleOutput console) throws Exception {
        //Check GhostScript Status
        try {
            System.out.println("Checking Ghostscript Installation...");

            CheckGS(console);
        } catch(Exception exc) {
            gsInstallError = true;
            console.ShowError(InstallObject.StackTrace2String("Unable to complete Ghostscript Check", exc), false);
        }

        // Both directories are created with their parents before any InstallObject copies into
        // them.
        File dir = new File(InstallDir);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File sharedDir = new File(SharedDir);

        if (!sharedDir.exists()) {
            sharedDir.mkdirs();
        }

        InstallObject baseObject = new InstallObject();
        baseObject.description = "Installation Directory";
        baseObject.installPath = InstallDir;
        File dirPath = baseObject.CheckInstallPath();
        // The install tree gets mode 755 before files are copied. The same command runs again at
        // the end so that it also covers the copied files.
        InstallObject.RunProcess("chmod -R 755 " + dirPath.getAbsolutePath());

        File resources = new File(sharedDir.getPath() + InstallObject.sep + "resources");

        if(!resources.exists()) {
            resources.mkdir();
        }

        // Shared objects are installed into SharedDir/resources. That folder is created just above
        // with mkdir, which needs SharedDir to exist already from the earlier mkdirs.
        ArrayList<InstallObject> sharedFiles = InstallObject.GetSharedObjects(resources.getPath());

        for (InstallObject i : sharedFiles) {
            i.InstallFiles(console);
        }

        InstallObject productObject = new InstallObject();
        productObject.description = ProductName + " Files";
        productObject.jarPath = "install_files/";
        productObject.installPath = dir.getPath() + InstallObject.sep;
        productObject.installFiles = new ArrayList<String>();
        // These names are copied from install_files/ into InstallDir, and the start script and
        // icon below depend on ObriTo.jar and logo.png.
        Collections.addAll(productObject.installFiles, new String[] {  "ObriTo.jar", "logo.png", "pcl6", "pcl2pdfwr", "pcl2pswr" , "pdf2pswr"});
        dirPath = productObject.CheckInstallPath();
        productObject.InstallFiles(console);

        // Only installPath is set on this object. CheckInstallPath is called here just to create
        // the Temp directory that the final chmod 1777 targets.
        InstallObject tempObject = new InstallObject();
        tempObject.installPath = dir.getPath() + InstallObject.sep + "Temp" + InstallObject.sep;
        tempObject.CheckInstallPath();        

        try {

            console.DisplayOutput("Creating shortcuts...");
            System.out.println("Creating shortcuts...");

            File images = new File("/usr/local/ExampleVendor/images");
            if(!images.exists() || !images.isDirectory()) {
                images.mkdirs();
            }

            // The start script path becomes the command for every shortcut and autostart entry
            // below, so the script is created before them.
            String exec = InstallObject.CreateStartScript(InstallObject.GetJavaPath(),dir.getAbsolutePath() + InstallObject.sep, "ObriTo.jar").getAbsolutePath();

            String javaPath = InstallObject.GetJavaPath();
            String iconPath = InstallDir + InstallObject.sep + "logo.png";
            String appPath = dir.getAbsolutePath();

            try {                                
                // The installing user's home gets a shortcut first. Each failure, here or for a
                // user below, is reported, and the work continues with the next home.
                File shortcut = InstallObject.CreateDesktopShortcut("", exec, iconPath, ProductName, appPath, System.getProperty("user.home"));
                SetupAutoStart(System.getProperty("user.home"), shortcut, javaPath, exec);
            } catch(Exception exc) {
                console.ShowError(InstallObject.StackTrace2String("Unable to Create Shortcut for Base User " + System.getProperty("user.home"), exc), false);
            }

            // Each entry is used as a home directory path, the same role user.home plays above.
            String[] userPaths = InstallObject.GetUserNames();

            for (int i = 0; i < userPaths.length; i++) {
                try {
                    File shortcut = InstallObject.CreateDesktopShortcut("", exec, iconPath, ProductName, appPath, userPaths[i]);
                    SetupAutoStart(userPaths[i], shortcut, javaPath, exec);
                } catch(Exception exc) {
                    console.ShowError(InstallObject.StackTrace2String("Unable to Create Shortcut for User " + userPaths[i], exc), false);
                }
            }

        } catch(Exception exc) {
            console.ShowError(InstallObject.StackTrace2String("Unable to Create Shortcut", exc), false);
        }

        console.DisplayOutput("Setting permissions...");
        // Permissions are set last so that the copied files and shortcuts are covered. The 1777 on
        // Temp comes after the recursive 755, which would otherwise reset it; it makes Temp
        // writable by every user, with the sticky bit set.
        InstallObject.RunProcess("chmod -R 755 " + dir.getAbsolutePath());
        InstallObject.RunProcess("chmod 1777 " + new File(dir, "Temp").getAbsolutePath());
    }

    /**
     * Sets up autostart for one home. The shortcut file is copied into the KDE Autostart folder,
     * and the GNOME session-manual file gets a restart entry that runs exec.
     */
    private static void SetupAutoStart(String userPath, File shortcut, String javaPath, String exec) throws Exception {
        // The KDE and GNOME autostart entries are for the other systems, so macOS returns at once.
        if(System.getProperty("os.name").toLowerCase().startsWith("mac")) {
            return;
        }
        File autostart = new File(userPath + InstallObject.sep + ".kde" + InstallObject.sep + "Autostart");

        if (!autostart.exists()) {
            autostart.mkdirs();
        }

        // The mkdirs above makes sure the target folder exists before cp runs.
        InstallObject.RunProcess("cp " + shortcut.getAbsolutePath() + " " + autostart.getAbsolutePath());

        File gnomeStart = new File(userPath + InstallObject.sep + ".gnome2" + InstallObject.sep + "session-manual");
        gnomeStart.getParentFile().mkdirs();
        // A missing or empty file counts as new, so GNomeAutostart writes a fresh header instead
        // of merging with existing content.
        GNomeAutostart(gnomeStart, gnomeStart.length() > 0, javaPath, exec); // PUT THE FULL RUN COMMAND TO RUN THE APP INCLDING JRE AND PATH
    }

    public static String GetCompleteStatus() {

        // On an x86 system with no Ghostscript error, the result is "Installation of <name>
        // completed Successfully !". A Ghostscript error replaces that ending with a request to
        // install Ghostscript manually.
        String message = "Installation of " + ProductName + " completed";

        if (gsInstallError) {
            message += ". \nBut there were Errors Installing Ghostscript, Please install Ghostscript Manually";
        } else {
            message += " Successfully !";
        }
        // Any os.arch other than "x86" or Linux's "i386" adds the 32-bit warning.
        if(!System.getProperty("os.arch").matches("x86|i386")) {
            message += "\n<b>Since this is a 64-bit environment, Please ensure that you change the shortcut to run the 32-bit environment\nAs " + ProductName + " due to native library restrictions only runs in a 32-bit environment profile</b>";
        }

        return message;
    }

    /**
     * Rewrites a GNOME session-manual file so that it holds a restart entry for runcommand.
     * Existing lines are read, num_clients is raised by one, and the lines of an earlier jar entry
     * are dropped. The new keys are prefixed with the index numclients minus one. Read and write
     * exceptions are swallowed.
     */
    private static void GNomeAutostart(File autotxt, boolean exists, String javapath, String runcommand) {
        String sessionmanual = "";
        int numclients = 1;
        boolean oldEntry = false;
        boolean newEntry = false;

        if (exists) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(autotxt));
                String str;
                int oldCommand = -1;
                String[] lines = null;
                while ((str = in.readLine()) != null) {
                    if (str.startsWith("num_clients")) {
                        // substring(12) skips the 12 characters of "num_clients=". For example,
                        // "num_clients=3" makes numclients 4, the line is rewritten as
                        // num_clients=4, and the new entry uses index 3.
                        numclients = Integer.parseInt(str.substring(12)) + 1;
                        str = "num_clients=" + numclients;
                    }
                    if(str.contains("ObriTo.jar")) {
                        // The entry index is taken from the line's first character only; for
                        // example, "2,RestartCommand=..." gives 2. Every line that starts with
                        // that digit is dropped later.
                        oldCommand = Integer.parseInt(String.valueOf(str.charAt(0)));
                        oldEntry = true;
                        
                    }

                    if(str.contains(runcommand)) {
                        // If an older jar entry was seen first, this line is kept, but no new
                        // block is appended at the end.
                        if(oldEntry) {
                            newEntry = true;
                        } else {
                            // When runcommand is already present with no older ObriTo.jar entry,
                            // the method returns and the file is left unchanged.
                            in.close();
                            return;
                        }
                    }

                    // Lines are joined with a '^' separator and split again after each line is
                    // read, so lines always holds every line read so far.
                    sessionmanual += str + "^";
                    // split takes a regex, so the '^' separator is escaped.
                    lines = sessionmanual.split("\\^");
                }

                sessionmanual = "";

                if (oldCommand != -1) {
                    for (int i = 0; i < lines.length; i++) {
                        if (!lines[i].startsWith(String.valueOf(oldCommand))) {
                            sessionmanual += lines[i] + "\n";
                        }
                    }
                } else {
                    for (int i = 0; i < lines.length; i++) {
                        sessionmanual += lines[i] + "\n";
                    }
                }

                in.close();
            } catch (IOException e) {
            }
        } else {
            // A new file gets a [Default] header with one client, so the new entry's index is 0.
            sessionmanual += "\n[Default]";
            sessionmanual += "\nnum_clients=1\n";
        }

        if (!newEntry) {
            // Appends four keys for index numclients minus one. RestartCommand carries runcommand.
            sessionmanual += (numclients - 1) + ",RestartStyleHint=3";
            sessionmanual += "\n" + (numclients - 1) + ",Priority=50";
            sessionmanual += "\n" + (numclients - 1) + ",RestartCommand=" + runcommand;
            sessionmanual += "\n" + (numclients - 1) + ",Program=";            
        }

        FileOutputStream stream;
        try {
            stream = new FileOutputStream(autotxt);

            // Written as ISO-8859-1 bytes, replacing the whole file.
            stream.write(sessionmanual.getBytes("ISO-8859-1"));
            stream.close();

        } catch (Exception e) {
        }
    }

    /**
     * Runs "which gs" and treats any line on its error stream as Ghostscript being missing; lines
     * on standard output are only displayed. When Ghostscript is missing, the bundled RPM is
     * copied into the user's home and installed with rpm -ivh. Exceptions propagate to
     * InstallFiles, which then sets gsInstallError.
     */
    private static void CheckGS(IConsoleOutput console) throws Exception {
        console.DisplayOutput("Checking for the Existence of Ghostscript...");
        //Check for ghostscript installed

        boolean needGS = false;
        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec("which gs");

        InputStream stdout = proc.getInputStream();
        InputStreamReader isr = new InputStreamReader(stdout);
        BufferedReader br = new BufferedReader(isr);

        InputStream stderr = proc.getErrorStream();
        InputStreamReader isr1 = new InputStreamReader(stderr);
        BufferedReader br1 = new BufferedReader(isr1);

        String line = null;

        // Standard output is read to its end before the error stream, and waitFor then blocks
        // until the command exits.
        while ((line = br.readLine()) != null) {
            console.DisplayOutput("We don't need GhostScript because:");
            console.DisplayOutput(line);
        }

        while ((line = br1.readLine()) != null) {
            console.DisplayOutput("We need GhostScript because:");
            console.DisplayOutput(line);
            needGS = true;
        }

        proc.waitFor();

        if (needGS) {

            console.DisplayOutput("Installing Ghostscript...");
            // Install gs
            InstallObject installObject = new InstallObject();
            installObject.description = "Ghostscript";
            installObject.installPath = System.getProperty("user.home") + InstallObject.sep;
            installObject.jarPath = "/install_files/";
            installObject.installFiles = new ArrayList<String>();
            Collections.addAll(installObject.installFiles, new String[] {  "ghostscript-7.04-1.i386.rpm" });
            installObject.CheckInstallPath();
            installObject.InstallFiles(console);


            // With home /root, the command is "rpm -ivh /root/" followed by the RPM name, because
            // installPath ends with the separator.
            String cmdString = "rpm -ivh " + installObject.installPath + installObject.installFiles.get(0);

            InstallObject.RunProcess(cmdString);
        }
        
    }
}
