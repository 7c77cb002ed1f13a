package obrito.ui;

import UNIBASE_UPDATER.Forms.NetworkInfo;
import UNIBASE_UPDATER.Forms.SettingsForm;

import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideMenu;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.util.MimeMessageUtils;

import shared.utils.ImageUtils;

import obrito.main.AppConfig;
import obrito.main.Listener;
import obrito.main.ObriTo;
import obrito.main.Workspace;

import utils.NetParms;

/**
 * Main Tool Bar Form
 */

@SuppressWarnings("serial")
public class Toolbar extends CommandBar implements ActionListener {

	// #################### MEMBER VARIABLES ####################
    private JideButton addButton = null;
    private JideButton removeButton = null;
    private JideButton modifyButton = null;
    private JideButton startButton = null;
    private JideButton stopButton = null;

    private MenuItem startItem = null;
    private MenuItem stopItem = null;

    private JideMenu fileMenu = null;
    private PopupMenu popupMenu = null;

	// #################### CONSTRUCTORS ########################
	/**
	 *  Build the Toolbar with its File Menu, Buttons and Tray Popup Menu
	 */

    public Toolbar( ) {
        // The command bar is fixed in place and stretched across its side. The Init values set its
        // starting placement.
        super( "Toolbar" );

        setInitSide( 1 );
        setInitMode( 3 );
        setInitIndex( 1 );
        setInitSubindex( 0 );
        setStretch( true );
        setFloatable( false );

        // create the File Menu
        fileMenu = new JideMenu( "File" );
        fileMenu.setMnemonic( 'F' );
        // The AWT popup menu mirrors a subset of the File menu. Each mirrored item copies the
        // Swing item's action command, so both routes reach the same branch of actionPerformed.
        popupMenu = new PopupMenu( "ObriTo" );

        MenuItem pitem = new MenuItem( "Show" );
        pitem.setActionCommand( "Maximize" );
        pitem.addActionListener( this );
        popupMenu.add( pitem );

        JMenuItem item1 = new JMenuItem( "Get Support", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/support.png" ),24, 24));
        item1.setToolTipText( "click here to send a Screen Dump of your Desktop to Vendor Support" );
        item1.setActionCommand( "ScreenDump" );
        item1.addActionListener( this );
        fileMenu.add( item1 );

        pitem = new MenuItem( "Get Support" );
        pitem.setActionCommand( item1.getActionCommand( ) );
        pitem.addActionListener( this );
        popupMenu.add( pitem );

        // add the settings entries
        item1 = new JMenuItem( "Proxy Settings...", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/proxy.png" ),24, 24));
        item1.setActionCommand( "Proxy" );
        item1.addActionListener( this );
        fileMenu.add( item1 );

        item1 = new JMenuItem( "Network Information...", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/network.png" ),24, 24));
        item1.setActionCommand( "Network" );
        item1.addActionListener( this );
        fileMenu.add( item1 );

        item1 = new JMenuItem( "Options...", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/config.png" ),24, 24));
        item1.setActionCommand( "Options" );
        item1.addActionListener( this );
        fileMenu.add( item1 );

        popupMenu.addSeparator();

        // The start and stop items are kept as fields so UpdateBar can enable them together with
        // the matching toolbar buttons.
        startItem = new MenuItem( "Start Listeners..." );
        startItem.setActionCommand( "Start" );
        startItem.addActionListener( this );
        popupMenu.add( startItem );

        stopItem = new MenuItem( "Stop Listeners..." );
        stopItem.setActionCommand( "Stop" );
        stopItem.addActionListener( this );
        popupMenu.add( stopItem );
        
        fileMenu.add( new JSeparator() );

        item1 = new JMenuItem( "Exit", ImageUtils.createScaledImage(ObriToIconsFactory.getImageIcon( "icons/exit.png" ),24, 24));
        item1.setActionCommand( "Exit" );
        item1.addActionListener( this );
        fileMenu.add( item1 );

        pitem = new MenuItem( "Exit" );
        pitem.setActionCommand( item1.getActionCommand( ) );
        pitem.addActionListener( this );
        popupMenu.addSeparator();
        popupMenu.add( pitem );

        // add the menu to the bar
        add( fileMenu );

        // add the Add Listener button
        addButton = new JideButton( ObriToIconsFactory.getImageIcon( "icons/add.png" ) );
        addButton.setToolTipText( "click here to add additional ObriTo Listeners" );
        addButton.setActionCommand( "AddServer" );
        addButton.addActionListener( this );
        add( addButton );

        // add the Delete Listener button
        removeButton = new JideButton( ObriToIconsFactory.getImageIcon( "icons/delete.png" ) );
        removeButton.setToolTipText( "click here to delete the selected ObriTo Listener" );
        removeButton.setActionCommand( "DeleteServer" );
        removeButton.addActionListener( this );
        add( removeButton );

        // add the Modify Listener button
        modifyButton = new JideButton( ObriToIconsFactory.getImageIcon( "icons/modify.png" ) );
        modifyButton.setToolTipText( "click here to modify the selected ObriTo Listener" );
        modifyButton.setActionCommand( "ModifyServer" );
        modifyButton.addActionListener( this );
        add( modifyButton );

        addSeparator();

        // add the Start Listeners button
        startButton = new JideButton( ObriToIconsFactory.getImageIcon( "icons/start.png" ) );
        startButton.setToolTipText( "click here to start all In-Active ObriTo Listeners" );
        // The toolbar button and the popup item share the "Start" command, and "Stop" works the
        // same way. Both are forwarded to PerformBarOperation.
        startButton.setActionCommand( "Start" );
        startButton.addActionListener( this );
        add( startButton );

        // add the Stop Listeners button
        stopButton = new JideButton( ObriToIconsFactory.getImageIcon( "icons/stop.png" ) );
        stopButton.setToolTipText( "click here to stop all Active ObriTo Listeners" );
        stopButton.setActionCommand( "Stop" );
        stopButton.addActionListener( this );
        add( stopButton );
    }

	// #################### PUBLIC METHODS ########################

	/**
	 *  Perform Action on Toolbar Operation : Called Automatically when the User clicks
	 *  a Toolbar Button.
	 *  
	 *  @param e Selection Criteria
	 */

	public void actionPerformed(ActionEvent e) {
		// ScreenDump, Options, Proxy and Network are handled here and return early. Every other
		// command falls through to PerformBarOperation.
		if ( e.getActionCommand(  ).equals( "ScreenDump" ) ) {
			try {
				SendScreenDump( );
			} catch ( Exception exc ) {
				// This catch only sees failures from the screen capture. Mail-building errors are
				// reported inside SendScreenDump.
				Workspace.ShowErrorDialog( ObriTo.space , "Unable to send Request to Support" , exc );
			}

			return;
		} else if ( e.getActionCommand( ).equals( "Options" ) ) {
			// create the Options Dialog and Display
			OptionsDialog dialog = new OptionsDialog( ObriTo.space );
			dialog.setVisible(true);

			// Dispose runs only after the modal dialog has been hidden, so its window resources
			// are released on each use.
			dialog.dispose();

			return;
		} else if ( e.getActionCommand( ).equals( "Proxy" ) ) {
			ShowProxy( );

			return;
		} else if ( e.getActionCommand( ).equals( "Network" ) ) {
			// create the Network Information Dialog and Display
			NetworkInfo dialog = new NetworkInfo( ObriTo.space );
			dialog.setVisible(true);

			dialog.dispose();

			return;
		}

		try {
			ObriTo.space.PerformBarOperation( e.getActionCommand(  ) );
		} catch ( Exception exc ) {
			Workspace.ShowErrorDialog( ObriTo.space , "Unable to Perform Toolbar Command" , exc );
		}
	}

	/**
	 *  Update the Toolbar State
	 *  
	 *  @param buttonList Updates for the Buttons
	 */

	public void UpdateBar ( Hashtable<String , Boolean> buttonList ) {
		// if we have nothing to update return
		if ( buttonList == null ) return;

		// process all buttons
		if ( buttonList.containsKey( "start" ) ) {
			// A key is applied only when present, so a caller can update some buttons and leave
			// the rest as they are. A Hashtable cannot hold null values, so an existing key always
			// unboxes.
			startButton.setEnabled( buttonList.get( "start" ) );
			startItem.setEnabled( buttonList.get( "start" ) );
		}

		if ( buttonList.containsKey( "stop" ) ) {
			stopButton.setEnabled( buttonList.get( "stop" ) );
			stopItem.setEnabled( buttonList.get( "stop" ) );
		}

		if ( buttonList.containsKey( "modify" ) ) {
			modifyButton.setEnabled( buttonList.get( "modify" ) );
		}

		if ( buttonList.containsKey( "remove" ) ) {
			removeButton.setEnabled( buttonList.get( "remove" ) );
		}
	}

	/**
	 *  Update the Toolbar States
	 */

	public void UpdateControlButtons ( )  {
		int noStarted = 0 , noStopped = 0;

		// get the current listeners
		Hashtable<String , Listener> listenerList = AppConfig.listeners;

		// count the connected and disconnected servers
		Enumeration<Listener> servers = listenerList.elements( );

		// The loop counts connected and disconnected listeners. With no listeners, both counts
		// stay 0 and Start and Stop are both disabled.
		while ( servers.hasMoreElements( ) ) {
			Listener server = servers.nextElement( );

			if ( ! server.IsConnected( ) ) {
				// not connected
				noStopped++;
			} else {
				// connected
				noStarted++;
			}

			// if we have a mix of connections, we can exit
			if ( noStarted > 0 && noStopped > 0 ) break;
		}

		// create the button states to be updated
		Hashtable<String , Boolean> buttonList = new Hashtable<String , Boolean>( );

		// add the stop and start values
		buttonList.put( "stop" , noStarted > 0 );
		// Modify and remove are left out, so this call never changes their state.
		buttonList.put( "start" , noStopped > 0 );

		// update the toolbar
		UpdateBar( buttonList );
	}

	/**
	 *  Retrieve the Popup Menu linked to the Toolbar
	 *  
	 *  @return Popup Menu
	 */

	public PopupMenu GetPopupMenu( ) {
		return popupMenu;
	}

	// #################### PRIVATE METHODS ########################

	/**
	 *  Display the Proxy Settings and store the changes
	 */

	private void ShowProxy ( ) {
		// create the server list
		String[] servers = new String[3];

		// Slot 0 holds the configured web path, slot 1 the built-in default, and slot 2 the
		// autoUpdate flag as "true" or "false".
		servers[0] = AppConfig.getProperty("WebPath", ObriTo.webPath);
		servers[1] = ObriTo.webPath;
		servers[2] = AppConfig.getProperty("autoUpdate", String.valueOf(true));

		// create a proxy settings form
		SettingsForm settings = new SettingsForm( ObriTo.space , AppConfig.GetProxyParms( ) , servers );
		settings.setVisible( true );
		// The settings form is read through static members after its modal display returns. The
		// values are stored and written even if the user did not change anything.
		AppConfig.UpdateProxy( SettingsForm.returnString );
		AppConfig.setProperty("WebPath", SettingsForm.getServer());
		AppConfig.setProperty("autoUpdate", String.valueOf(SettingsForm.getAutoUpdate()));
		AppConfig.writeConfig();
		settings.dispose();
	}

	/**
	 *  Prepare a Screen Dump email to Support and open it in the mail client
	 */

	private static void SendScreenDump ( ) throws Exception {
			// capture the screen to a file
			Toolkit toolkit = Toolkit.getDefaultToolkit( );
			Dimension screenSize = toolkit.getScreenSize( );
			Rectangle screenRect = new Rectangle( screenSize );
			String filePath = System.getProperty( "user.dir" ) + System.getProperty( "file.separator" ) + "Temp" + System.getProperty( "file.separator" ) + "scrnDump.png";
			File dumpFile = new File( filePath );
			// The capture is written to the Temp folder under the working directory.
			dumpFile.getParentFile().mkdirs();
			Robot robot = new Robot( );
			BufferedImage image = robot.createScreenCapture( screenRect );
			ImageIO.write( image , "png" , dumpFile );

			// build a message to send to support
			try {
				HtmlEmail email = new HtmlEmail();

				// create a local mail host
				email.setHostName( "localhost" );

				// add the from address
				email.setFrom( "support@vendor.example" );

				email.addTo( "support@vendor.example", "Vendor Support" );

				email.attach( dumpFile );

				// The first entry from getNetworkInfo is placed in the message body.
				email.setHtmlMsg( String.format( "<html><body><p>Please find enclosed the screen dump for IP: %s</p></img></body></html>" , NetParms.getNetworkInfo()[0] ) );

				// set the subject
				email.setSubject( "ObriTo Screen Dump" );

				// The MIME message is built here, without being sent, so it can be edited and
				// written to a file.
				email.buildMimeMessage();

				MimeMessage message = email.getMimeMessage();

				// add the unsent header
				message.setHeader( "X-Unsent" , "1" );

				// remove the from header
				message.removeHeader( "from" );

				// write the mail message
				File emlFile = File.createTempFile( "TMP" , ".eml" );
				// The temporary file is only used to get a unique name. It is deleted at once, and
				// the name is reused inside the Temp folder.
				String emlfileName = emlFile.getName();
				emlFile.delete();

				emlFile = new File( System.getProperty( "user.dir" ) + System.getProperty( "file.separator" ) + "Temp" + System.getProperty( "file.separator" ) + emlfileName );
				// The .eml file is removed when the JVM exits. The mail client opens it before
				// then.
				emlFile.deleteOnExit();

				// create the email file
				MimeMessageUtils.writeMimeMessage( message , emlFile );

				// open the eml file
				Desktop.getDesktop().open( emlFile );
			} catch ( Exception exc ) {
				// Errors are both logged and shown. They are not rethrown, so the caller's handler
				// does not report them a second time.
				ObriTo.LogErrData( "Unable to Send Email to Support" , exc );
				Workspace.ShowErrorDialog( null , "Unable to send Email to Support" , exc );
			}
		}

}
