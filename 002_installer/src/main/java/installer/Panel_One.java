package installer;

public class Panel_One extends javax.swing.JPanel {

    /** Creates new form Panel_One */
    public Panel_One() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();

        // Absolute layout: the bounds below fix where each label sits.
        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(null);

        // Built when the panel is created, so it shows the ProductName in effect at that time.
        jLabel1.setText("<html>Welcome to the " + installer.Main.ProductName + " Installer.<br>This will install " +
                installer.Main.ProductName + " on your system.</html>");
        add(jLabel1);
        jLabel1.setBounds(30, 30, 320, 50);

        // logo.png is loaded from the installer's own classpath, not from the installed copy.
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/install_files/logo.png")));
        add(jLabel2);
        jLabel2.setBounds(20, 100, 180, 180);

    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables

}
