package galreno.ui;

import com.jgoodies.forms.layout.CellConstraints;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;

import galreno.config.AppConfig;

public class ButtonPanel extends JPanel {
    private CellConstraints cc = new CellConstraints();
    private Terminal			container;

    public ButtonPanel(String[] HotlistingUDT, Terminal parentComp) {
	container = parentComp;

	setBorder(null);
	int width = 80;
	// A null list yields one empty row, and a non-null but empty array yields zero rows.
	int height = determineRows(HotlistingUDT);

	double[] cellCols = new double[width];
	double[] cellRows = new double[height];

	// FILL columns share the width equally, so a button's width grows with its column span;
	// PREFERRED rows take the buttons' natural height.
	Arrays.fill(cellCols, TableLayout.FILL);
	Arrays.fill(cellRows, TableLayout.PREFERRED);
	double[][] size = { cellCols, cellRows };
	TableLayout layout = new TableLayout(size);
	layout.setVGap(1);
	setLayout(layout);

	if (HotlistingUDT != null) {
	    for (int i = 0; i < HotlistingUDT.length; i++) {
		String[] temp = HotlistingUDT[i].split("" + '\u00fc');
		addButton(temp);
	    }
	}

	// Runs after the buttons are added, so the overridden setBackground colours them too.
	setBackground(AppConfig.getColor("background", Color.BLUE));
    }

    private int determineRows(String[] parms) {
	if (parms == null)
	    return 1;
	int rowcount = 0;
	for (int i = 0; i < parms.length; i++) {
	    String[] temp = parms[i].split("" + '\u00fc');
	    // Only the start row of each entry is compared; for example, rows 1, 3 and 2 give 3 grid
	    // rows.
	    if (rowcount < Integer.parseInt(temp[1]))
		rowcount = Integer.parseInt(temp[1]);
	}
	return rowcount;
    }

    // parms: column, row, column span, row span, label, command (1-based cells)
    private void addButton(String[] parms) {
	JButtonNoFocus button = new JButtonNoFocus(parms[4]);
	button.setActionCommand(parms[5]);

	Insets margin = button.getMargin();
	// Zeroes the left and right margins so the label gets the full width of narrow cells.
	margin.set(margin.top, 0, margin.bottom, 0);
	button.setMargin(margin);

	button.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent me) {
		JButton butt = (JButton) me.getSource();
		// The stored action command, not the visible label, is what reaches the Terminal.
		container.sendButtonString(butt.getActionCommand());
	    }
	});

	int col = Integer.parseInt(parms[0]);
	int row = Integer.parseInt(parms[1]);
	int colspan = Integer.parseInt(parms[2]);
	int rowspan = Integer.parseInt(parms[3]);

	// Converts the 1-based start and span into 0-based first and last cells; for example, col 3,
	// row 2, colspan 2, rowspan 1 gives columns 2 to 3 on row 1.
	TableLayoutConstraints tblCon = new TableLayoutConstraints(col - 1,
		row - 1, col + colspan - 2, row + rowspan - 2, 2, 2);

	add(button, tblCon);
    }

    public void setBackground(Color color) {
	super.setBackground(color);
	Component[] components = getComponents();
	for (int i = 0; i < components.length; i++) {
	    components[i].setBackground(color);
	}
    }

}
