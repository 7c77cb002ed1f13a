package obrito.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obrito.main.AppConfig;
import obrito.main.ObriTo;
import obrito.main.Workspace;

/**
 * ObriTo Server Options Form
 */

@SuppressWarnings("serial")
public class OptionsDialog extends JDialog {

	// #################### MEMBER VARIABLES ####################
	private JPanel dlgMainPanel;
	private JPanel dlgButtonPanel;
	private JButton butOK;
	private JTextField txtPort;
	private JTextField txtInterval;

	// #################### CONSTRUCTORS ########################
	/**
	 *  Build and Invoke the Options Dialog
	 *  
	 *  @param owner Parent Frame
	 */

	public OptionsDialog ( JFrame owner ) {
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is hidden by
		// OK or Cancel. The caller then disposes it.
		super ( owner , "Modify Options" , true );

		// create the button panel for the dialog
		BuildButtonPanel( );

		// create the main panel for the dialog
		BuildMainPanel();

		// add the panels to the dialog
		getContentPane ( ).setLayout ( new BorderLayout ( ) );
		getContentPane ( ).add ( dlgMainPanel , BorderLayout.CENTER );
		getContentPane ( ).add ( dlgButtonPanel , BorderLayout.SOUTH );

		// Packing comes before centring so the dialog's final size is known when it is positioned
		// over the parent.
		pack( );

		// centre the dialog
		setLocationRelativeTo ( getParent() );
	}

	// #################### PRIVATE METHODS ########################

	/**
	 *  Build the Button Panel for the dialog
	 */

	private void BuildButtonPanel ( ) {
		// create the panel
		dlgButtonPanel = new JPanel ( );
		dlgButtonPanel.setLayout ( new FlowLayout ( FlowLayout.RIGHT ) );

		// create the ok button
		butOK = new JButton( "OK" );

		// attach the ok button listener
		butOK.addActionListener ( new ActionListener ( ) {
			public void actionPerformed ( ActionEvent e ) {
				ValidateData( );
			}
		} );

		// add to the dialog
		dlgButtonPanel.add ( butOK );

		// set as default button for the dialog
		getRootPane ( ).setDefaultButton ( butOK );

		// create the cancel button
		JButton butCancel = new JButton( "Cancel" );

		// attach the cancel button listener
		butCancel.addActionListener ( new ActionListener ( ) {
			public void actionPerformed ( ActionEvent e ) {
				// Cancel only hides the dialog. Nothing typed is stored, and the fields are not
				// reset.
				setVisible( false );
			}
		} );

		// add to the dialog
		dlgButtonPanel.add ( butCancel );
	}

	/**
	 *  Build the main Panel for the dialog
	 */

	private void BuildMainPanel ( ) {
		dlgMainPanel = new JPanel ( );
		dlgMainPanel.setLayout ( new FlowLayout ( ) );
		dlgMainPanel.setBorder ( BorderFactory.createEmptyBorder ( 10 , 10 , 10 , 10 ) );

		// create and add the Port label
		JLabel lblPort = new JLabel( "Web Port:" , JTextField.LEFT );
		dlgMainPanel.add ( lblPort );

		// create the port entry
		txtPort = new JTextField( 3 );
		// Both fields start from the stored configuration, falling back to the ObriTo defaults
		// when no value is stored.
		txtPort.setText( AppConfig.getProperty( "WebPort" , ObriTo.webPort ) );
		txtPort.setToolTipText( "Default Web Connection Port" );
		txtPort.setName( "txtPort" );
		dlgMainPanel.add( txtPort );

		// create and add the Interval label
		JLabel lblInterval = new JLabel( "Check Interval:" , JTextField.LEFT );
		dlgMainPanel.add ( lblInterval );

		// create the interval entry
		txtInterval = new JTextField( 3 );
		txtInterval.setText( AppConfig.getProperty( "Interval" , ObriTo.interval ) );
		txtInterval.setToolTipText( "Default Check Interval" );
		txtInterval.setName( "txtInterval" );
		dlgMainPanel.add( txtInterval );
	}

	/**
	 *  Perform validation on the data entered
	 */

	public void ValidateData ( ) {
		// The empty checks run before parsing so a blank field gets its own prompt and keeps
		// focus. Whitespace is not blank here; it fails later at the parse.
		if ( txtPort.getText().equalsIgnoreCase( "" ) ) {
			Workspace.ShowErrorDialog( getParent( ) , "Please enter a Web Port" , null );
			txtPort.requestFocus();
			return;
		}

		if ( txtInterval.getText().equalsIgnoreCase( "" ) ) {
			Workspace.ShowErrorDialog( getParent( ) , "Please enter the Check Interval" , null );
			txtInterval.requestFocus();
			return;
		}

		try {
			try {
				// The parse only checks that the text is an int. The text is stored exactly as
				// typed, so "+80" and "-5" both pass and neither is range-checked.
				Integer.parseInt( txtPort.getText() );
				// WebPort is set before the interval is checked. If the interval then fails, the
				// new port stays in memory but is not written, because writeConfig is skipped.
				AppConfig.setProperty( "WebPort" , txtPort.getText() );
			} catch ( Exception exc ) {
				Workspace.ShowErrorDialog( getParent( ) , "Please enter a Web Port" , null );
				txtPort.requestFocus();
				return;
			}

			try {
				Integer.parseInt( txtInterval.getText() );
				AppConfig.setProperty( "Interval" , txtInterval.getText() );
			} catch ( Exception exc ) {
				Workspace.ShowErrorDialog( getParent( ) , "Please enter a numeric Connection Interval" , null );
				txtInterval.requestFocus();
				return;
			}

			// write the configuration file
			AppConfig.writeConfig();

			// close the dialog
			setVisible(false);

		} catch ( Exception exc ) {
			;
		}
	}
}
