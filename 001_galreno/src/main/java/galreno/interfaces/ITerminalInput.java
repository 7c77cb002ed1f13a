/*
 * Contract for receiving a terminal's key events, mouse clicks with grid position and point, wheel
 * moves, and completed local edits.
 */
package galreno.interfaces;

import java.awt.Point;
import java.awt.event.KeyEvent;

public interface ITerminalInput {
    void keyPressed(KeyEvent e);
    void keyTyped(KeyEvent e);
    void mouseClicked(int row, int col, Point p);
    void mouseWheelMoved(int input1, int input2);
    void localEditComplete(String code, String command);
}
