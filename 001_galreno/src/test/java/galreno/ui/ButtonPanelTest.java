/*
 * Builds a ButtonPanel from two button specs, then checks its TableLayout grid and the bytes its
 * buttons send through a Terminal into an in-memory host stream.
 */
package galreno.ui;

import static org.junit.Assert.assertEquals;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.swing.JButton;

import org.junit.Test;

public class ButtonPanelTest {

    @Test
    public void buttonsAreLaidOnTheGridAndSendTheirCommandToTheHost() throws Exception {
	ByteArrayOutputStream host = new ByteArrayOutputStream();
	ButtonPanel panel = new ButtonPanel(new String[] { "3\u00fc1\u00fc2\u00fc1\u00fcSales\u00fcSALES",
		"1\u00fc4\u00fc80\u00fc1\u00fcLog Off\u00fcOFF\u00e9" }, new Terminal(new Properties(), host));

	TableLayout layout = (TableLayout) panel.getLayout();
	// The grid is expected to reach the furthest cell: the second spec starts at column 1 with
	// width 80 and sits on row 4.
	assertEquals(80, layout.getNumColumn());
	assertEquals(4, layout.getNumRow());
	JButton sales = (JButton) panel.getComponent(0);
	TableLayoutConstraints cell = layout.getConstraints(sales);
	// The first spec's column 3 and width 2 map to zero-based columns 2 through 3, and its row 1
	// maps to row 0.
	assertEquals(2, cell.col1);
	assertEquals(3, cell.col2);
	assertEquals(0, cell.row1);
	assertEquals(Color.BLUE, sales.getBackground());

	JButton logOff = (JButton) panel.getComponent(1);
	sales.dispatchEvent(new MouseEvent(sales, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	logOff.dispatchEvent(new MouseEvent(logOff, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
	assertEquals("SALES\rOFF\u00e9\r", host.toString("ISO-8859-1"));
    }
}
