package installer;

public class ProgressPanel extends javax.swing.JPanel {

    /** Creates new form ProgressPanel */
    public ProgressPanel() {
        initComponents();
    }

    /**
     * progress is set on the bar directly, so it is expected to be between the default 0 and 100.
     */
    public void updateProgress(int progress, String info) {
        progressBar.setValue(progress);
        // Only marks the layout as invalid. Painting still needs the event thread to be free.
        progressBar.invalidate();
        progressLabel.setText( info);
        invalidate();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        progressBar = new javax.swing.JProgressBar();
        progressLabel = new javax.swing.JLabel();

        setBackground(new java.awt.Color(255, 255, 255));
        // Absolute layout: the label sits just above the progress bar, at y 134 against y 160.
        setLayout(null);

        jLabel1.setText("<html>Setup is installing the necesary files.<br>This may take a few minutes.</html>");
        add(jLabel1);
        jLabel1.setBounds(30, 40, 330, 50);

        progressBar.setForeground(new java.awt.Color(102, 255, 102));
        // The percentage is painted as text on the bar.
        progressBar.setStringPainted(true);
        add(progressBar);
        progressBar.setBounds(30, 160, 330, 21);

        progressLabel.setText("Installing files...");
        add(progressLabel);
        progressLabel.setBounds(30, 134, 330, 20);

    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JLabel progressLabel;
    // End of variables declaration//GEN-END:variables
}
