/*
 * Contract for the window that hosts Terminal sessions, so a session can open or close itself,
 * update its status, tab text and title, drive a progress dialog, and ask for help, an image
 * viewer, debug output or a layout reload.
 */
package galreno.interfaces;

import galreno.ui.Terminal;
import galreno.utils.ProgressEvent;

public interface IUVTermContainer {
    void closeSession(Terminal terminal, boolean closeTab);

    void openSession(Terminal terminal);

    void updateStatus(Terminal uvcon, String status);

    void updateTab(Terminal uvcon, String text);

    void updateTitle(Terminal uvcon, String title);

    void closeProgressDialog();

    void openProgressDialog(String msg, boolean bindeterminate, int iterminate);

    void updateProgress(ProgressEvent event);

    void showHelp(String helpId);

    void showImageViewer(String[] imagePath) throws Exception;

    void updateDebug(String data, int type);

    void reloadLayout();
}
