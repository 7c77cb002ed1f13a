package installer;

public class Panel_Two extends javax.swing.JPanel {

    /** Creates new form Panel_Two */
    public Panel_Two() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        // White background, to match the other content panels.
        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout());

        // HTML text: the br tags break lines inside the BorderLayout centre.
        jLabel1.setText("<html>For " + installer.Main.ProductName + " to run correctly, the a browser<br>" +
                "must be installed on your system.<br><br>" +
                "Please ensure that the following Pre-Reqs installed on your system<br></br><ul><li>libgnome2-0</li></ul></</html>");
        add(jLabel1, java.awt.BorderLayout.CENTER);

        // The getResource result is passed to ImageIcon with no null check, so the image has to be
        // present on the classpath.
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/install_files/mozilla.png")));
        add(jLabel2, java.awt.BorderLayout.EAST);

    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables

}
