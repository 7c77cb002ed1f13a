package galreno.ui;

/**
 * The screen contents an ITerminalDisplay paints.
 */
public class TerminalBuffer {
}
