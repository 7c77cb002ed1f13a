package galreno.utils;

import com.jidesoft.icons.IconsFactory;

import javax.swing.ImageIcon;

/**
 * GalreNo's icons, kept beside this class (e.g. "icons/galreno.png").
 */
public class GalreNoIconsFactory {
    public static ImageIcon getImageIcon(String name) {
	// Icons move with this class; relocating it changes where names resolve.
	return IconsFactory.getImageIcon(GalreNoIconsFactory.class, name);
    }
}
