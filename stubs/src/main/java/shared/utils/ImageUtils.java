package shared.utils;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Stand-in for the maker's shared library (shared.utils.ImageUtils): icon scaling.
 */
public class ImageUtils {

	public static ImageIcon createScaledImage(ImageIcon icon, int width, int height) {
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}
}
