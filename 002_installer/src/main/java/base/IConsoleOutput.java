/*
 * Callback through which installer code reports progress lines and error messages.
 */
package base;

public interface IConsoleOutput {
    void DisplayOutput(String data);
    void ShowError(String message, boolean showJOptionPane);
}
