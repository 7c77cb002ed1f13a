package installer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class EndPanel extends JPanel {

    private JScrollPane jScrollPane1;
    public JTextPane textPane;

    /** Creates new form EndPanel */
    public EndPanel() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        // The panel is created once, and MainScreen replaces this text before showing it, so only
        // that later text reaches the user.
        textPane = new JTextPane();

        setLayout(new BorderLayout());

        textPane.setBorder(null);
        textPane.setEditable(false);
        // ProductName is joined to "into" with no space between them.
        textPane.setText("\n\n\tSetup will install " + installer.Main.ProductName + "into the following directory:\n\n");
        jScrollPane1.setViewportView(textPane);

        add(jScrollPane1, BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents

}
