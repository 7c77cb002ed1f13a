package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Stand-in for JIDE's commercial colour palette (com.jidesoft.combobox.ColorChooserPanel): a
 * grid of colours; a click selects one and fires an item event. The selected colour is outlined.
 */
public class ColorChooserPanel extends JPanel implements ItemSelectable {
	private static final Color[] PALETTE = { Color.WHITE, Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY,
			Color.BLACK, Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.MAGENTA,
			Color.CYAN, Color.BLUE, new Color(255, 255, 153), new Color(204, 255, 204), new Color(204, 229, 255) };
	private Color selectedColor;

	/**
	 * @param columns colours a row
	 * @param showBorder outline the palette
	 * @param showTooltips name each colour's r,g,b in its tool tip
	 */
	public ColorChooserPanel(int columns, boolean showBorder, boolean showTooltips) {
		setLayout(new GridLayout(0, Math.max(4, columns * 4), 2, 2));
		if (showBorder)
			setBorder(BorderFactory.createEtchedBorder());
		for (final Color color : PALETTE) {
			JButton swatch = new JButton();
			swatch.setBackground(color);
			swatch.setPreferredSize(new Dimension(24, 24));
			if (showTooltips)
				swatch.setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
			swatch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setSelectedColor(color);
					fireItemStateChanged(new ItemEvent(ColorChooserPanel.this, ItemEvent.ITEM_STATE_CHANGED, color, ItemEvent.SELECTED));
				}
			});
			add(swatch);
		}
	}

	public void setSelectedColor(Color color) {
		selectedColor = color;
		for (int i = 0; i < getComponentCount(); i++) {
			JButton swatch = (JButton) getComponent(i);
			swatch.setBorder(swatch.getBackground().equals(color) ? BorderFactory.createLineBorder(Color.BLACK, 2) : BorderFactory.createEmptyBorder());
		}
	}

	public Color getSelectedColor() {
		return selectedColor;
	}

	public Object[] getSelectedObjects() {
		return selectedColor == null ? null : new Object[] { selectedColor };
	}

	public void addItemListener(ItemListener listener) {
		listenerList.add(ItemListener.class, listener);
	}

	public void removeItemListener(ItemListener listener) {
		listenerList.remove(ItemListener.class, listener);
	}

	private void fireItemStateChanged(ItemEvent event) {
		for (ItemListener listener : listenerList.getListeners(ItemListener.class))
			listener.itemStateChanged(event);
	}
}
