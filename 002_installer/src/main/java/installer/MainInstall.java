/*
 * Runs the install in text mode. It requires a terminal, checks Java, and waits for the user to
 * confirm the browser prerequisites. It then calls Main.InstallFiles with itself as the output
 * sink and shows the completion status. Errors are printed on the terminal and wait for ENTER, and
 * fatal ones end the process.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.io.Console;

public class MainInstall implements IConsoleOutput {
    
    private Console console = null;
    public MainInstall() {
        // System.console() is null when there is no terminal, and silent mode then ends at once.
        console = System.console();
        if (console == null) {
            System.err.println("Silent mode needs a terminal");
            System.exit(1);
        }
        DisplayOutput("Silent Mode initiated");
    }
    
     @Override
    public void DisplayOutput(String value) {
        // %n prints the platform line separator before each message, so every message starts on a
        // new line.
        console.printf("%n%s", value);
    }

    @Override
    public void ShowError(String value, boolean fatal) {
        // Blocks until the user presses ENTER, so every error, fatal or not, pauses the install.
        console.readLine("An Error Occured\n%s\nPress <ENTER> key to continue", value);

        if(fatal) {
            // A fatal error exits with status 1.
            System.exit(1);
        }
    }
    public void Process()
    {
        try {

            DisplayOutput("Installing " + installer.Main.ProductName + " - Version " + installer.Main.version);
            //Ensure Pre-Reqs Installed

            //Java Check
            try {
                // A failed Java check is fatal: ShowError exits before the prompts below are
                // shown.
                InstallObject.CheckJava();
            } catch (Exception ex) {
                ShowError(ex.getMessage(), true);
            }

            DisplayOutput("For Browser Integration the Following is required to be pre-installed:\n" +
                    "libgnome2-0\n" + "Please ensure that these Prereqs are installed first before continuing");
            DisplayOutput("Press <ENTER> to continue");
            console.readLine();
        }
        catch(Exception ex)
        {
            ShowError(ex.getMessage(),true);
            return;
        }

        try {
            installer.Main.InstallFiles(this);
        }
        catch(Exception ex)
        {
            ShowError(InstallObject.StackTrace2String("There was an error Installing", ex), true);
        }

        console.readLine(installer.Main.GetCompleteStatus() + "\nPress <ENTER> key to continue");
    }
 
}
