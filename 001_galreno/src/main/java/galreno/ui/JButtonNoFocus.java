/*
 * A JButton that never takes keyboard focus: each constructor turns off focus requests on click,
 * and isFocusable always returns false, so pressing it leaves focus where it was.
 */
package galreno.ui;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

class JButtonNoFocus extends JButton {

    public JButtonNoFocus() {
	setRequestFocusEnabled(false);
    }

    public JButtonNoFocus(Action a) {
	super(a);
	setRequestFocusEnabled(false);
    }

    public JButtonNoFocus(Icon icon) {
	super(icon);
	setRequestFocusEnabled(false);
    }

    public JButtonNoFocus(String text) {
	super(text);
	setRequestFocusEnabled(false);
    }

    public JButtonNoFocus(String text, Icon icon) {
	super(text, icon);
	setRequestFocusEnabled(false);
    }

    public boolean isFocusable() {
	return false;
    }
}
