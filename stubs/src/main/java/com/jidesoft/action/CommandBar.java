package com.jidesoft.action;

import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Stand-in for JIDE's commercial command bar (com.jidesoft.action.CommandBar): a bar holding
 * menus and buttons (a menu bar, so its menus open) that keeps the placement it is given (side,
 * mode, index, subindex) and whether it stretches across its side, which a docking host would
 * read. It never floats.
 */
public class CommandBar extends JMenuBar {
	private int initSide;
	private int initMode;
	private int initIndex;
	private int initSubindex;
	private boolean stretch;

	public CommandBar(String name) {
		setName(name);
	}

	/**
	 * Ignored here, while JIDE's CommandBar floats when this is true.
	 */
	public void setFloatable(boolean floatable) {
	}

	public void addSeparator() {
		add(new JSeparator(SwingConstants.VERTICAL));
	}

	public void setInitSide(int side) {
		initSide = side;
	}

	public void setInitMode(int mode) {
		initMode = mode;
	}

	public void setInitIndex(int index) {
		initIndex = index;
	}

	public void setInitSubindex(int subindex) {
		initSubindex = subindex;
	}

	public void setStretch(boolean stretch) {
		this.stretch = stretch;
	}
}
