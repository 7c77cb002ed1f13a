/*
 * A Swing wizard window that steps through welcome, browser setup, destination and progress
 * screens, then runs Main.InstallFiles and shows the result. The currentPanel string is set only
 * by updatePanel and is the state that nextButtonActionPerformed switches on. The states go from
 * panel one to panel two, panel four, panel progress, and then last. As an IConsoleOutput, the
 * window sends install messages to the progress panel and errors to dialogs.
 */
package installer;

import base.IConsoleOutput;
import base.InstallObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MainScreen extends javax.swing.JFrame implements IConsoleOutput {

    /**
     * Holds the wizard state. It starts as null, but the constructor sets it to panel one before
     * any button can be pressed.
     */
    String currentPanel = null;
    Panel_One pane1 = null;
    Panel_Two pane2 = null;
    EndPanel pane4 = null;
    ProgressPanel progress = null;
    /**
     * Incremented once per message by DisplayOutput.
     */
    private int currentStep = 1;

    /** Creates new form MainScreen */
    public MainScreen() {

        setResizable(false);

        //Java Check
        try {
            // Java is checked before anything is shown, and a failure exits through the fatal
            // ShowError path.
            InstallObject.CheckJava();
        } catch (Exception ex) {
            ShowError(ex.getMessage(), true);
        }

        // Any answer other than Yes, including closing the dialog, exits with status 0.
        if (JOptionPane.showConfirmDialog(this, "Warning:\nYou must be logged on as \"root\" in order to proceed.\n" +
                "Are you logged on as root?", "Setup", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            System.exit(0);
        }

        // initComponents must run first, because updatePanel and the logo scaling use MainPanel
        // and logoLabel, which are created there.
        initComponents();

        pane1 = new Panel_One();
        pane2 = new Panel_Two();

        pane4 = new EndPanel();

        progress = new ProgressPanel();

        updatePanel(pane1, "panel one");

        setPreferredSize(new Dimension(538, 400));

        try {
            Image img = ImageIO.read(getClass().getResource("/install_files/unibase.png"));
            // The logo is scaled to logoLabel's bounds from initComponents, 130 by 330. If an
            // image is missing, the exception is ignored and the labels keep their defaults.
            Image simg = img.getScaledInstance(logoLabel.getWidth(), logoLabel.getHeight(), Image.SCALE_SMOOTH);
            logoLabel.setIcon(new ImageIcon(simg));
            Image img2 = ImageIO.read(getClass().getResource("/install_files/installer.png"));
            setIconImage(img2);
        } catch (Exception e) {
        }

        pack();

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel2 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jSeparator1 = new javax.swing.JSeparator();
        cancelButton = new javax.swing.JButton();
        nextButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        logoLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        MainPanel = new JPanel();

        jLabel2.setText("jLabel2");

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Setup");
        setLocationByPlatform(true);
        jPanel2.setPreferredSize(new java.awt.Dimension(100, 50));
        jPanel2.setLayout(null);

        jPanel2.add(jSeparator1);
        jSeparator1.setBounds(0, 0, 530, 10);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);
        cancelButton.setBounds(380, 10, 90, 23);

        nextButton.setText("Continue");
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        jPanel2.add(nextButton);
        nextButton.setBounds(260, 10, 100, 23);

        getContentPane().add(jPanel2, java.awt.BorderLayout.PAGE_END);

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setMinimumSize(new java.awt.Dimension(100, 100));
        jPanel1.setPreferredSize(new java.awt.Dimension(100, 100));
        jPanel1.setLayout(null);
        jPanel1.add(logoLabel);
        logoLabel.setBounds(-20, -10, 130, 330);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/install_files/background.jpg")));
        jPanel1.add(jLabel1);
        jLabel1.setBounds(-240, -120, 560, 470);
        getContentPane().add(jPanel1, java.awt.BorderLayout.LINE_START);

        MainPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        MainPanel.setLayout(new java.awt.BorderLayout());

        getContentPane().add(MainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void nextButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nextButtonActionPerformed

        // Each branch advances the wizard one step. There is no branch for panel progress, and the
        // button is disabled while that panel is shown.
        if (currentPanel.equals("panel one")) {
            updatePanel(pane2, "panel two");
            nextButton.setEnabled(false);
            cancelButton.setEnabled(false);
            
            this.requestFocus();
            this.invalidate();

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            try {
                // Browser setup runs synchronously inside this handler, with both buttons disabled
                // until it returns. A failure sets Main.browserInstallError, and the wizard
                // continues.
                InstallObject.RunMozillaSetup(this);
            } catch (Exception ex) {
                Main.browserInstallError = true;
                ShowError(InstallObject.StackTrace2String("Unable to Install Mozilla - Continuing", ex), false);
            }
            nextButton.setEnabled(true);
            cancelButton.setEnabled(true);
        } else if (currentPanel.equals("panel two")) {
            updatePanel(pane4, "panel four");
            // The destination text is replaced here with the actual InstallDir.
            pane4.textPane.setText("\n\tSetup will install " + Main.ProductName + " into the following directory:  \n\n\t" + Main.InstallDir);
        } else if (currentPanel.equals("panel four")) {
            updatePanel(progress, "panel progress");
            nextButton.setEnabled(false);
            try {
                // The install runs inside this handler. A thrown exception is shown as fatal and
                // ends the program.
                Main.InstallFiles(this);
            } catch (Exception ex) {
                ShowError(InstallObject.StackTrace2String("There was an error Installing", ex), true);
            }

            // The end panel is reused under the state last, so the next press of Finish exits.
            updatePanel(pane4, "last");
            nextButton.setText("Finish");
            nextButton.setEnabled(true);
            cancelButton.setEnabled(false);
            pane4.textPane.setText(Main.GetCompleteStatus());
        } else if (currentPanel.equals("last")) {
            System.exit(0);
        }

    }//GEN-LAST:event_nextButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only Yes exits. No, Cancel or closing the dialog keeps the wizard open.
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to quit?\n" +
                "Setup may not be complete.", "Setup", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
            System.exit(0);
        }
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Replaces the single child of MainPanel and repacks the frame to the new panel's size, then
     * records the state name that the next button reads.
     */
    public void updatePanel(JPanel panel, String current) {

        MainPanel.removeAll();
        MainPanel.add(panel, BorderLayout.CENTER);
        pack();
        currentPanel = current;

    }

    @Override
    public void DisplayOutput(String value) {
        currentStep++;
        // Every message sets the bar to the fixed value 50 and shows the message text as its
        // label.
        progress.updateProgress(50, value);
    }

    @Override
    public void ShowError(String value, boolean fatal) {
        // Dialogs are parented to this frame, and a fatal error exits with status 1 after the user
        // closes the dialog.
        JOptionPane.showMessageDialog(this, value, Main.ProductName, JOptionPane.ERROR_MESSAGE);
        if (fatal) {
            System.exit(1);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel MainPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel logoLabel;
    private javax.swing.JButton nextButton;
    // End of variables declaration//GEN-END:variables
}
