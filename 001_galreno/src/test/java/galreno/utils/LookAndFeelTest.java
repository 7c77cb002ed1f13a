/*
 * Calls setJIDELAF and checks that UIManager then shows option-pane banners with a 16-pixel-wide
 * icon, drawn by JIDE's BasicJideOptionPaneUI.
 */
package galreno.utils;

import static org.junit.Assert.assertEquals;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.junit.Test;

public class LookAndFeelTest {

    @Test
    public void setJIDELAFInstallsTheBannerWithGalreNosIcon() throws Exception {
	UIUtilities.setJIDELAF();
	assertEquals(Boolean.TRUE, UIManager.get("OptionPane.showBanner"));
	assertEquals(16, ((ImageIcon) UIManager.get("OptionPane.bannerIcon")).getIconWidth());
	assertEquals("com.jidesoft.plaf.basic.BasicJideOptionPaneUI", UIManager.get("OptionPaneUI"));
    }
}
