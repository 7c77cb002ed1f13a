/*
 * Contract for views that redraw themselves from a swappable TerminalBuffer.
 */
package galreno.interfaces;

import galreno.ui.TerminalBuffer;

public interface ITerminalDisplay {
    void redraw();
    void setTerminalBuffer(TerminalBuffer term);
    TerminalBuffer getTerminalBuffer();
}
