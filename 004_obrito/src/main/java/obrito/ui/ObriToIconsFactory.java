package obrito.ui;

import com.jidesoft.icons.IconsFactory;

import javax.swing.ImageIcon;

/**
 * ObriTo's icons, kept beside this class (e.g. "icons/printer.png").
 */
public class ObriToIconsFactory {
	/**
	 * Resolves the name relative to this class's package, not the classpath root.
	 */
	public static ImageIcon getImageIcon(String name) {
		return IconsFactory.getImageIcon(ObriToIconsFactory.class, name);
	}
}
