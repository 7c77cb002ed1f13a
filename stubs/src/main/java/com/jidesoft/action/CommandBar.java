package com.jidesoft.action;

import javax.swing.JToolBar;

/**
 * Stand-in for JIDE's commercial command bar (com.jidesoft.action.CommandBar): a tool bar that
 * keeps the placement it is given (side, mode, index, subindex) and whether it stretches across
 * its side, which a docking host would read.
 */
public class CommandBar extends JToolBar {
	private int initSide;
	private int initMode;
	private int initIndex;
	private int initSubindex;
	private boolean stretch;

	public CommandBar(String name) {
		super(name);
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
