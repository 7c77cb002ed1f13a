package obrito.ui;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.plaf.basic.ThemePainter;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import shared.utils.ImageUtils;

import obrito.main.Listener;
import obrito.main.ObriTo;

/**
 * Connection Status Information Panel
 */

@SuppressWarnings("serial")
public class StatusPanel extends JPanel implements ActionListener {

	// #################### MEMBER VARIABLES ####################
	/** The Listener Start / Stop Button */
	private JideButton listenerButton;

	/** The Printer Selection Button */
	private JideSplitButton printButton;

	/** The Output Text Area */
	private JTextArea area = null;

	// #################### CONSTRUCTORS ########################
	/**
	 *  Build the Status Panel with its display area and control buttons
	 */

	public StatusPanel ( ) {
		// create the main text area
		area = new JTextArea();
		// The text area scrolls, so long status output stays reachable.
		JScrollPane pane = new JScrollPane( area );

		// ButtonPanel is given left alignment. The buttons are added in order: listener toggle,
		// clear, then printer.
		ButtonPanel buttonPanel = new ButtonPanel( SwingConstants.LEFT );

		buttonPanel.addButton( CreateListenerButton( ) );
		buttonPanel.addButton( CreateClearButton( ) );
		buttonPanel.addButton( CreatePrinterButton( ) );

		// create and set a panel layout
		setLayout( new BorderLayout( ) );

		add( pane , BorderLayout.CENTER );
		add( buttonPanel , BorderLayout.SOUTH );
	}

	// #################### PRIVATE METHODS ########################

	/**
	 *  Create the Listener Control Button
	 *  
	 *  @return Start / Stop Button
	 */

	private JideButton CreateListenerButton ( ) {
		listenerButton = new JideButton( );
		listenerButton.addActionListener( this );

		// This call must follow the assignment above, because UpdateListenerButton dereferences
		// listenerButton. The button starts in the Start state, enabled.
		UpdateListenerButton( false , false );
		
		return listenerButton;
	}

	/**
	 *  Create the Printer Selection Button
	 *  
	 *  @return Printer Button
	 */

	private JideSplitButton CreatePrinterButton ( ) {
		printButton = new JideSplitButton();
		// The default state of the split button is drawn in black.
		printButton.setForegroundOfState( ThemePainter.STATE_DEFAULT , Color.black );

		printButton.setIcon( ObriToIconsFactory.getImageIcon( "icons/printer.png" ) );

		// The printer menu is filled once at creation. It is rebuilt only through the Refresh
		// entry.
		BuildPrinters( );

		return printButton;
	}

	/**
	 *  Create the List Clear Button
	 *  
	 *  @return Clear Button
	 */

	private JideButton CreateClearButton ( ) {
		JideButton clearButton = new JideButton();
		clearButton.addActionListener( this );
		clearButton.setActionCommand( "Clear" );
		clearButton.setText( "Clear" );
		clearButton.setIcon( ObriToIconsFactory.getImageIcon( "icons/clear.png" ) );
		clearButton.setToolTipText( "click here to Clear the Active Display" );

		return clearButton;
	}

	/**
	 *  Update the Listener Control Button
	 *  
	 *  <p>
	 *  If the Listener is Started, set to Stop & vice-versa
	 *  
	 *  @param isStarted Is a Listener Started ?
	 *  @param isConnecting Are we busy connecting ?
	 */

	public void UpdateListenerButton ( boolean isStarted , boolean isConnecting ) {
		// switch the button according to the current state
		if ( isStarted )  {
			// Start Listener is Active, change to Stop
			listenerButton.setActionCommand( "Stop" );
			// The action command, not the label, tells actionPerformed whether this click is a
			// Start or a Stop. The command is forwarded unchanged.
			listenerButton.setText( "Stop Listener" );
			listenerButton.setIcon( ObriToIconsFactory.getImageIcon( "icons/stop.png" ) );
			listenerButton.setToolTipText( "click here to Stop Listener" );
		} else {
			// Listener is Not Active, change to Start
			listenerButton.setActionCommand( "Start" );
			listenerButton.setText( "Start Listener" );
			listenerButton.setIcon( ObriToIconsFactory.getImageIcon( "icons/start.png" ) );
			listenerButton.setToolTipText( "click here to Start Listener" );
		}

		// deactivate if we are busy connecting
		listenerButton.setEnabled( ! isConnecting );
	}

	/**
	 *  Build the Printer List for the form
	 */

	private void BuildPrinters ( ) {
		JMenuItem menuItem = null;

		// Clearing first stops a refresh from appending duplicate printer entries after the
		// existing ones.
		printButton.removeAll( );

		// create and add the refresh button
		menuItem = new JMenuItem("Refresh Printer List", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/refresh.png" ),16, 16));
		menuItem.setActionCommand( "PrinterRefresh" );
		menuItem.addActionListener( this );
		printButton.add( menuItem );

		// check to see if we have any printers
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		// A null flavor with an empty attribute set asks for every print service, whatever it can
		// print. With no printers, only the Refresh entry remains.
		DocFlavor flavor = null;
		PrintService[] printService = PrintServiceLookup.lookupPrintServices(flavor, pras);

		// we have some printers
		for (int i = 0; i < printService.length; i++) {
			PrintService service = printService[i];

			// create the menu entry
			menuItem = new JMenuItem( service.getName( ) , ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/printer.png" ),16, 16));
			// The "Printer_" prefix lets actionPerformed tell printer picks from other commands.
			// The full command, name included, is forwarded.
			menuItem.setActionCommand( "Printer_" + service.getName( ) );
			menuItem.addActionListener( this );
			printButton.add(menuItem);
		}
	}

	// #################### PUBLIC METHODS ########################

	/**
	 *  Perform Action on a Panel Button : Called Automatically when the User clicks
	 *  a button or printer entry.
	 *  
	 *  @param e Selection Criteria
	 */

	public void actionPerformed( ActionEvent e ) {
		// Refresh is handled here and not forwarded to the server operation.
		if ( e.getActionCommand( ).equals( "PrinterRefresh" ) ) {
			BuildPrinters( );
			printButton.repaint( );
		} else {
			// check if we have a print action
			if ( e.getActionCommand( ).startsWith( "Printer_" ) ) {
				// split the actioncommand to determine the printer selected
				String[] data = e.getActionCommand( ).split("_", 2);

				// The whole name after "Printer_" is shown. For example, "Printer_Office_2" shows
				// "Office_2".
				printButton.setText( data[1] );
			}

			// perform the action
			ObriTo.space.PerformServerOperation( e.getActionCommand( ) );
		}
	}

	/**
	 *  Initialize the Status Panel based on the active Listener Data
	 *  
	 *  @param listener Current Listener
	 */

	public void initializeComponents ( Listener listener ) {
		// setup the buttons
		UpdateListenerButton( listener.IsConnected( ) , listener.IsConnecting( ) );

		// The button caption is set to the listener's stored printer property.
		printButton.setText( listener.GetProperty( "printer" ) );

		// display the current display data
		UpdateDisplayText( listener.GetDisplay( ) );
	}

	/**
	 *  Perform the update of the text area
	 *  
	 *  @param text Text for display
	 */

	public void UpdateDisplayText( String text ) {
		// display the current display data
		area.setText( text );
	}
}
