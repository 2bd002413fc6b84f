package com.lf.commons.wizard;

import com.lf.commons.codec.Configuration;
import com.lf.commons.db.ConnectionDescriptor;
import com.lf.commons.core.Localizer;
import com.lf.commons.ui.ComponentUtils;
import com.lf.commons.ui.ProgressHandle;
import com.lf.commons.ui.StatusBar;
import com.lf.commons.filebrowser.HeaderPanel;
import com.lf.commons.i18n.I18nBundle;
import com.lf.commons.i18n.I18nEntry;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitConfigs;
import com.lf.commons.unit.UnitRegistry;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class represents a dialog that guides the user through
 * a series of steps. This is done by instances of {@link WizardStep}.<br>
 * You can install an instance of WizardDialog in a few simple steps:<br>
 * <ul>
 * <li>Create instances of {@link WizardStep} that exactly represent your wizard's
 * pages and that define their order. You need to have a starting page which is
 * declared to be the starting point of the wizard dialog.</li>
 * <li>Instantiate a WizardDialog</li>
 * <li>Set the starting page by calling {@link #setStartPage(WizardStep)}</li>
 * <li>Display the wizard dialog by calling {@link #setVisible(boolean)}</li>
 * </ul>
 * The wizard dialog is intended to be modal.
 */

public class WizardDialog extends JDialog implements ConfigurableUnit, ActionListener
{
	// [ static members ]

	/**
	 * Wizard button identifier
	 * @see #isButtonEnabled(int)
	 * @see #setButtonEnabled(int,boolean)
	 * @see #clickButton(int)
	 */
	public static final int FINISH_BUTTON = 1;
	/**
	 * Wizard button identifier
	 * @see #isButtonEnabled(int)
	 * @see #setButtonEnabled(int,boolean)
	 * @see #clickButton(int)
	 */
	public static final int CANCEL_BUTTON = 2;
	/**
	 * Wizard result identifier
	 * @see #getResult()
	 */
	public static final int FINISH_BUTTON_CODE = 1;
	/**
	 * Wizard result identifier
	 * @see #getResult()
	 */
	public static final int CANCEL_BUTTON_CODE = 2;
	/**
	 * Wizard button identifier
	 * @see #isButtonEnabled(int)
	 * @see #setButtonEnabled(int,boolean)
	 * @see #clickButton(int)
	 */
	public static final int BACK_BUTTON = 3;
	/**
	 * Wizard button identifier
	 * @see #isButtonEnabled(int)
	 * @see #setButtonEnabled(int,boolean)
	 * @see #clickButton(int)
	 */
	public static final int NEXT_BUTTON = 4;

	// [ instance members ]

	/** The starting page */
	protected WizardStep startPage = null;
	protected JButton buttonHelp;
	/** The navigation history */
	protected Stack history = new Stack();
	/**
	 * The current navigation mode can be one of:
	 * <ul>
	 * <li><code>1</code> = <code>STATIC</code></li>
	 * <li><code>2</code> = <code>DYNAMIC</code></li>
	 * </ul>
	 */
	protected int navigationMode = 2;
	/**
	 * The next pages sequence. This value is null if the starting page chain branches.
	 */
	protected Vector pageSequence = null;
	/**
	 * The result, usually one of
	 * <ul>
	 * <li><code>1</code> = <code>FINISH_BUTTON_CODE</code></li>
	 * <li><code>2</code> = <code>CANCEL_BUTTON_CODE</code></li>
	 * </ul>
	 * @see #getResult()
	 */
	protected int result = 2;
	/**
	 * The help context identifier
	 */
	private String helpId = null;
	/**
	 * Hashtable of listeners. The keys are {@link WizardStep} instances
	 * and the values are {@link Vector} instances, filled with
	 * {@link WizardListener} instances.
	 */
	protected Hashtable pageListeners;
	/**
	 * The current hierarchy listener instance. It is installed for the
	 * status bar while the dialog is visible.
	 */
	protected HierarchyBoundsListener hierarchyListener = null;
	/**
	 * Last button flag, identifies the clicked button
	 */
	protected int lastButton = -1;
	/**
	 * The central "modeless" status bar
	 */
	protected StatusBar statusBar;
	/**
	 * The 'Back' button
	 */

	protected JButton buttonBack_I18N;
	/**
	 * The 'Next' button
	 */

	protected JButton buttonNext_I18N;
	/**
	 * The 'Finish' button
	 */

	protected JButton buttonFinish_I18N;
	/**
	 * The 'Cancel' button
	 */

	protected JButton buttonCancel_I18N;
	private JSplitPane splitPane;
	private JLabel labelOverview_I18N;
	private JPanel stepsPanel;
	private JLabel pageTitleLabel;
	private JLabel pageIconLabel;
	private JPanel pagePanel;

	    // [ constructors ]
		/**
		 * Using this constructor is not intended by the class designer,
		 * and it should only be used to instantiate the class within an IDE.
		 * @exception InstantiationException if this constructor is used outside of design time
		 */

		@I18nBundle({
				@I18nEntry(
				name = "TITLE",
				pattern = "Wizard Dialog"
		),
				@I18nEntry(name = "buttonBack.text", pattern = "Back"),
				@I18nEntry(name = "buttonNext.text", pattern = "Next")
		})
		public WizardDialog() throws InstantiationException {
			// Outside a GUI builder this constructor refuses to run, because it skips initialize()
			// and leaves listeners and localization unset.
			if (!Beans.isDesignTime())
					throw new InstantiationException("Do not use this constructor!");
			// build the GUI
			buildLayout();
		}
	/**
	 * Create a modal wizard dialog owned by the given frame.
	 */
	public WizardDialog ( Frame frame )
	{
		// call super
		super( frame );
		// the owner must not be null
		if ( frame == null )
			throw new NullPointerException( "Frame owner must not be null" );
		// the wizard is always modal
		super.setModal( true );
		// build the GUI
		buildLayout();
		// let the design mode finish - cancel the creational part
		if ( Beans.isDesignTime() )
			return;
		// initialize
		initialize();
	}
	/**
	 * Create a modal wizard dialog owned by the given dialog.
	 */
	public WizardDialog ( Dialog dialog )
	{
		// call super
		super( dialog );
		// the owner must not be null
		if ( dialog == null )
			throw new NullPointerException( "Dialog owner must not be null" );
		// the wizard is always modal
		super.setModal( true );
		// build the GUI
		buildLayout();
		// let the design mode finish - cancel the creational part
		if ( Beans.isDesignTime() )
			return;
		// initialize
		initialize();
	}

	// [ private methods ]
	/**
     * Initializes the UI and attaches this class as action listener to the buttons
     */
    private void initialize()
    {
        // initialize I18N
        Localizer.localize(this,WizardDialog.class);
        // localize this
	    super.setTitle( Localizer.getString(WizardDialog.class,"TITLE") );



	    // Set the button labels
	    String backLabel = Localizer.getString(WizardDialog.class,"buttonBack.text");
	    // The padding keeps text clear of the left arrow icon on 'Back'; 'Next' has its icon on
	    // the trailing side, so its padding goes after the text.
	    buttonBack_I18N.setText( "  " + backLabel );
		String nextLabel = Localizer.getString(WizardDialog.class,"buttonNext.text");
		buttonNext_I18N.setText( nextLabel + "  " );
        // Set the button listeners
        buttonBack_I18N.addActionListener( this );
        buttonNext_I18N.addActionListener(this);
        buttonFinish_I18N.addActionListener(this);
        buttonCancel_I18N.addActionListener(this);
		// set the help button listener
		buttonHelp.addActionListener( this );
		// hashtable for the page listeners
		pageListeners = new Hashtable( 0 );
		// remove the progress component from the status bar
		ProgressHandle h = statusBar.getProgressHandle();
		// Only the status bar text area is wanted; the progress component is detached from its
		// parent here. This requires it to already sit inside a parent.
		h.setProgress(100);
		h.getComponent().getParent().remove(h.getComponent() );
    }
    /**
     * Clears the navigation history and all page listeners.
     */
	@Override
	protected void finalize() throws java.lang.Throwable
	{
		// call super to ensure that the structure is freed
		super.finalize();
		// remove all wizard pages let the GC do the rest for us
		if ( history != null ) history.clear();
		// remove all page listeners
		if ( pageListeners != null ) {
			// Each listener vector is emptied before the table is cleared.
			for ( Enumeration it = pageListeners.keys(); it.hasMoreElements(); ) {
				((Vector)pageListeners.get( it.nextElement() )).removeAllElements();
			}
			pageListeners.clear();
		}
	}

	// [ public methods ]
	/**
	 * Set the starting page of the wizard. If the pages that follow it
	 * form a single chain, the navigation becomes static and the whole
	 * chain is shown in the steps overview.
	 * @exception NullPointerException if <code>startPage == null</code>
	 * @exception IllegalStateException if a page returns a single possible
	 * next page that is <code>null</code>
	 */
	public void setStartPage ( WizardStep startPage )
	{
		// the first page must not be a null object
		if ( startPage == null )
			throw new NullPointerException( "Starting page must not be null" );
		// safe this page
		this.startPage = startPage;
		// do we have a page chain?
		int count = 100;
		// container for navigation mode analysis
		pageSequence = new Vector( 0 );
		// add the starting page
		pageSequence.addElement( startPage );
		// Walks the single-successor chain from the start page, recording each page in order; the
		// local startPage is reused as the walk cursor, while the field keeps the real start page.
		// The counter only advances on a single successor, so at most 100 further pages are
		// collected before the loop ends.
		for ( int i = 1; i <= count; ) {
			WizardStep[] pages = startPage.getPossibleNextPages();
			if ( pages == null || pages.length == 0 ) {
				// A page with no successors ends a pure chain, so navigation becomes static and
				// the recorded sequence drives both the 'Next' button and the steps overview.
				this.navigationMode = 1;
				return;
			}
			else if ( pages.length == 1 ) {
				if ( pages[0] == null )
					throw new IllegalStateException( "Invalid possible next pages array for " + startPage.getTitle() );
				else {
					// The walk moves on to the only possible successor; a chain longer than the
					// counter limit falls out of the loop with the mode left unchanged.
					startPage = pages[0];
					pageSequence.addElement( startPage );
					i++;
				}
			}
			else {
				// Any page with two or more successors means the path is chosen at runtime, so the
				// sequence is discarded and navigation becomes dynamic.
				pageSequence.removeAllElements();
				pageSequence = null;
				this.navigationMode = 2;
				return;
			}
		}
	}
	/**
	 * Get the current page.
	 * @return WizardStep the current page or <code>null</code>
	 */
	public WizardStep getCurrentPage ()
	{
		// The top of the history stack is always the page being shown.
		return ( !history.isEmpty() ) ? (WizardStep)history.peek() : null;
	}
	/**
	 * Return the previous page.
	 * @return WizardStep the previous page or <code>null</code>
	 */
	public WizardStep getPreviousPage ()
	{
		int size = history.size();
		// With history [A, B, C], size 3 gives index 1, so B is returned.
		return ( size >= 2 ) ? (WizardStep)history.get( size - 2 ) : null;
	}
	/**
	 * Return all previous pages (that means all pages up to and including
	 * the first page).
	 * @return WizardStep[] the array of previous pages
	 * or <code>null</code> if there are no previous pages
	 */
	public WizardStep[] getPreviousPages ()
	{
		int size = history.size();
		if ( size >= 2 ) {
			WizardStep[] result = new WizardStep[size-1];
			int j = 0;
			// Returns pages nearest first: with history [A, B, C] the result is [B, A].
			for ( int i = size - 2; i >= 0; i-- ) {
				result[j] = (WizardStep)history.get( i );
				j++;
			}
			return result;
		}
		else
			return null;
	}
	
	/**
	 * This method is used to show the wizard. It blocks the current
	 * thread until the wizard deindexes itself from the window system.<br>
	 * If the current thread is the event-dispatching thread, we do not use
	 * SwingUtilities.invokeAndWait to keep the event-queue alive.
	 */

	    public int showWizard ()
    {
        Runnable r = () -> setVisible( true );

        // The dialog is modal, so on the event thread setVisible blocks in a nested event loop
        // until the dialog closes. From any other thread, invokeAndWait blocks the caller until
        // the dialog has closed.
        if ( !SwingUtilities.isEventDispatchThread() ) {
            try {
                SwingUtilities.invokeAndWait( r );
            }
            catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        else {
            setVisible( true );
        }
        // The result reflects the last Finish or Cancel; if invokeAndWait failed, this is whatever
        // result was set by the previous run.
        return result;
    }
	/**
	 * Set the visibility. When the wizard is displayed, the first
	 * page is displayed.
	 */
	@Override
	public void setVisible ( boolean visible )
	{
		// flag if there was an action
		boolean hide = false;
		// if the window should be visible now, install hierarchy listener
		if ( visible && hierarchyListener == null ) {
			// The status bar hook is installed once per showing and removed on hide; the null
			// check keeps repeated calls from installing it twice.
			hierarchyListener = ComponentUtils.installStatusBar(statusBar,this);
		}
		else if ( !visible && hierarchyListener != null ) {
			ComponentUtils.uninstallStatusBar(this,hierarchyListener);
			hierarchyListener = null;
		}
		// if the dialog should be visible, display the first page
		if ( visible && !super.isVisible() ) {
			if ( startPage == null )
				throw new IllegalStateException( "No starting page available" );
			// reset the page stack and push the first page
			history.clear();
			history.push( startPage );
			switchPage( startPage, null );
			// the default result is Cancel
			result = CANCEL_BUTTON_CODE;
		}
		else {
			// implicit close (e.g. Esc key)
			hide = true;
			// de-activate hide the current page
			WizardStep p = getCurrentPage();
			// Every other call, including setVisible(false) on an already hidden dialog, runs the
			// hiding hooks for the current page. Errors thrown by the page or its listeners are
			// swallowed, so closing can never be blocked.
			if ( p != null )
				try { p.hiding(); } catch ( Exception e ) { /* do nothing here */ }
			// call listeners
			try {
				// A null page means the table lookup finds no listeners, so this is skipped when
				// there is no current page.
				Vector listeners = (Vector)pageListeners.get( p );
				if ( listeners != null ) {
					for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
						((WizardListener)it.next()).pageHiding(p);
					}
				}
			}
			catch ( Exception e ) {}
		}
		// update visibility
		super.setVisible( visible );
		// if a step to hide was applied, close it
		if ( hide ) {
			// de-activate hide the current page
			WizardStep p = getCurrentPage();
			// The hidden hooks run only after the window is actually hidden, which keeps the order
			// hiding, hide, hidden.
			if ( p != null )
				try { p.hidden(); } catch ( Exception e ) { /* do nothing here */ }
			// call listeners
			try {
				Vector listeners = (Vector)pageListeners.get( p );
				if ( listeners != null ) {
					for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
						((WizardListener)it.next()).pageHidden(p);
					}
				}
			}
			catch ( Exception e ) {}
		}
	}
	/**
	 * This method is used to switch from one <code>WizardStep</code> to another.
	 * @param next -
	 * The next step to switch to. Cannot be <code>null</code>
	 * @param current -
	 * The current (last) step to switch from. To mark this as the starting step,
	 * use a <code>null</code> object.
	 * @exception NullPointerException If <code>next == null</code>
	 */
	protected void switchPage ( WizardStep next, WizardStep current )
	{
		// hide the current page - exception safe
		if ( current != null ) try { current.hiding(); } catch ( Exception e ) { /* do nothing here */ }
		// call listeners
		try {
			// When current is null, as for the starting page, no listeners are found and this step
			// is skipped.
			Vector listeners = (Vector)pageListeners.get( current );
			if ( listeners != null ) {
				for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
					((WizardListener)it.next()).pageHiding(current);
				}
			}
		}
		catch ( Exception e ) {}
		// call the start hook
		try { next.enter(WizardDialog.this); } catch ( Exception e ) { e.printStackTrace(); }
		// call listeners
		try {
			Vector listeners = (Vector)pageListeners.get( next );
			if ( listeners != null ) {
				for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
					((WizardListener)it.next()).pageEntering(next);
				}
			}
		}
		catch ( Exception e ) {}
		// refresh the 'Next' button as the focused one
		buttonNext_I18N.requestFocus();
		// prepare the next page
		try {
			next.prepare();
		}
		// on error do nothing
		catch ( Exception e ) {
			e.printStackTrace();
		}
		// call listeners
		try {
			Vector listeners = (Vector)pageListeners.get( next );
			if ( listeners != null ) {
				for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
					((WizardListener)it.next()).pagePrepared(next);
				}
			}
		} catch ( Exception e ) {}
		{
			// reset the component - label text
			String t = next.getTitle();
			pageTitleLabel.setText( ( t != null ) ? " " + t : " " );
			// set the icon
			pageIconLabel.setIcon( next.getIcon() );
			// remove all components first, then add the panels' main comp
			pagePanel.removeAll();
			// The old page component is removed before the new one is added, so the page panel
			// only ever holds the current page.
			pagePanel.add( "Center", next.getComponent() );
			// repaint the page comp
			pagePanel.repaint();
		}
		// the previous page is now hidden - exception safe
		if ( current != null ) try { current.hidden(); } catch ( Exception e ) { /* do nothing here */ }
		// call listeners
		try {
			Vector listeners = (Vector)pageListeners.get( current );
			if ( listeners != null ) {
				for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
					((WizardListener)it.next()).pageHidden(current);
				}
			}
		}
		catch ( Exception e ) {}
		// the 'Back' button alway is enabled except for the 1st page
		buttonBack_I18N.setEnabled( history.size() >= 2 );
		// this is the last step to do
		try {
			next.shown();
		}
		// errors of the 'becomes current' hook are only printed
		catch ( Exception e ) {
			e.printStackTrace();
		}
		// call listeners
		try {
			Vector listeners = (Vector)pageListeners.get( next );
			if ( listeners != null ) {
				for ( Iterator it = listeners.iterator(); it.hasNext(); ) {
					((WizardListener)it.next()).pageShown(next);
				}
			}
		}
		catch ( Exception e ) {}
		// ensure 'Back' is disable if we are at the first page again
		if ( buttonBack_I18N.isEnabled() && history.size() == 1 ) buttonBack_I18N.setEnabled( false );
		/* Finally set the state of the 'Next' button */
		// this is done after the page became current, so the button is only
		// clickable after the current page becomes fully current
		if ( buttonNext_I18N.isEnabled() && next.getNextPage() == null )
			buttonNext_I18N.setEnabled( false );
		// if there is a next page, 'Finish' is disabled
		if ( buttonFinish_I18N.isEnabled() && next.getNextPage() != null )
			buttonFinish_I18N.setEnabled( false );

		// update the steps panel
		updateStepsPanel();
	}
	protected void updateStepsPanel()
	{
		// - physical pages
		stepsPanel.removeAll();
		if ( history.isEmpty() )
			return;
		// - static navigation = use the pre-defined sequence
		if ( this.navigationMode == 1 ) {
			// feed the GUI
			int n = pageSequence.size();
			// The grid gets one row per entry, so every step label gets the same height with 3
			// pixel gaps between rows.
			stepsPanel.setLayout( new GridLayout( n, 1, 0, 3 ) );
			for ( int i = 0; i < n; i++ ) {
				addStepRow( (WizardStep)pageSequence.elementAt( i ), i+1 );
			}
		}
		else if ( this.navigationMode == 2 ) {
			// feed the GUI with the visited pages (including the current one)
			int n = history.size();
			// In dynamic mode only the visited path is listed, so the overview grows as the user
			// moves forward and shrinks on 'Back'.
			stepsPanel.setLayout( new GridLayout( n, 1, 0, 3 ) );
			for ( int i = 0; i < n; i++ ) {
				addStepRow( (WizardStep)history.elementAt( i ), i+1 );
			}
		}
		// force the panel to refresh its view
		stepsPanel.setVisible( false );
		stepsPanel.setVisible( true );
	}
	private void addStepRow( WizardStep wizardStep, int i )
	{
		int JNUMBER_WIDTH = 20;
		// get the title
		String title = wizardStep.getStepTitle();
		// highlight the current
		boolean current = ( wizardStep == getCurrentPage() );
		// surrounding panel
		JPanel p = new JPanel( new BorderLayout( 5, 0 ) );
		// Identity comparison against the top of the history marks the current step. The same page
		// instance listed twice would be highlighted in both rows.
		if ( current )
			p.setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
		else
			p.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
		p.setOpaque( current );
		p.setBackground( Color.WHITE );
		// number
		JLabel label;
		label = new JLabel( i + "." );
		label.setOpaque( current );
		// Rows that are not current are transparent with white text, so they depend on the darker
		// background painted behind the steps panel.
		label.setForeground( current ? Color.BLACK : Color.WHITE );
		if ( current ) label.setBackground( Color.WHITE );
		label.setHorizontalAlignment( SwingConstants.TRAILING );
		// The number column is pinned to 20 pixels so step titles line up whatever the digit
		// count.
		label.setMinimumSize( new Dimension( JNUMBER_WIDTH, label.getPreferredSize().height ) );
		label.setPreferredSize( new Dimension( JNUMBER_WIDTH, label.getPreferredSize().height ) );
		label.setMaximumSize( new Dimension( JNUMBER_WIDTH, label.getPreferredSize().height ) );
		label.setFont( label.getFont().deriveFont( Font.BOLD ) );
		p.add( "West", label );
		// step label
		label = new JLabel( ( title != null ) ? title : "" );
		label.setOpaque( current );
		label.setForeground( current ? Color.BLACK : Color.WHITE );
		if ( current ) label.setBackground( Color.WHITE );
		label.setHorizontalAlignment( SwingConstants.LEADING );
		label.setFont( label.getFont().deriveFont( Font.BOLD ) );
		p.add( "Center", label );
		// add the jrow to the overview panel
		stepsPanel.add( p );
	}
	public void setCancelKey ( int vkCode )
	{
		bindCloseKey( vkCode );
	}

	public void setDefaultKey ( int vkCode )
	{
		bindDefaultKey( vkCode );
	}

	/** The width of the steps overview at the left. */
	public void setSidePanelWidth ( int width )
	{
		setDividerLocation( width );
	}

	/**
	 * Bind the given key code to close the wizard, as long as the
	 * 'Cancel' button is enabled.
	 */
	public void bindCloseKey ( int vkCode )
	{
		// get the keystroke
		KeyStroke key = KeyStroke.getKeyStroke( vkCode, 0 );
		// execute an action listener that just closes the dialog
		super.getRootPane().registerKeyboardAction( this, key, JComponent.WHEN_IN_FOCUSED_WINDOW );
		// set the default behaviour - we want to close explicitly
		super.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		// add the window adapter
		super.addWindowListener( new WizardCloseListener( this ) );
	}
	
	/**
	 * Attaches the return key (or any other key code supplied) to
	 * fire a click on the 'next' button if it is enabled, and then on the
	 * 'finish' button if it is enabled.
	 */

	    public void bindDefaultKey ( int vkCode )
    {
        // the action listener executing the next button's click
        ActionListener listener = event -> {
			// Both checks run in one key press. If 'Next' is enabled, the 'Finish' check sees the
			// state after its click, but actionPerformed defers the page switch with invokeLater,
			// so it still sees the button state from before the switch.
			if(buttonNext_I18N.isEnabled()) {
				buttonNext_I18N.doClick();
			}
			if(buttonFinish_I18N.isEnabled()) {
				buttonFinish_I18N.doClick();
			}
		};
        // get the keystroke
        KeyStroke key = KeyStroke.getKeyStroke( vkCode, 0 );
        // execute the listener on keypress
        super.getRootPane().registerKeyboardAction( listener, key, JComponent.WHEN_IN_FOCUSED_WINDOW );
    }
	
	/**
	 * Set a new divider location for the split pane
	 */
	public void setDividerLocation ( int location )
	{
		splitPane.setDividerLocation( location );
	}
	/**
	 * Set the `Back', `Next', `Cancel' or `Finish' button's enabled/disabled
	 * state independently.
	 * <b>Note</b> that this flag will be reverted if a page changes.
	 * Unknown button identifiers are ignored.
	 * @param button The button to process. MUST be one of <code>YourWizardDialog.FINISH_BUTTON, YourWizardDialog.NEXT_BUTTON, YourWizardDialog.CANCEL_BUTTON</code> or <code>YourWizardDialog.BACK_BUTTON</code>
	 * @param enabled <code>true</code> enables the button, <code>false</code> disables it
	 */
	public void setButtonEnabled ( int button, boolean enabled )
	{
		// Unknown identifiers fall through silently here, unlike isButtonEnabled, which throws.
		if ( button == BACK_BUTTON )
			buttonBack_I18N.setEnabled( enabled );
		else if ( button == NEXT_BUTTON )
			buttonNext_I18N.setEnabled( enabled );
		else if ( button == FINISH_BUTTON )
			buttonFinish_I18N.setEnabled( enabled );
		else if ( button == CANCEL_BUTTON )
			buttonCancel_I18N.setEnabled( enabled );
	}
	/**
	 * Set the `Back' button's enabled/disabled state independently.
	 * <b>Note</b> that this flag may be reverted if a page changes. Howeere
	 * you shall use {@link WizardStep#prepare()} to disable/enable
	 * the button for the current page.
	 */
	public void setBackEnabled ( boolean enabled )
	{
		buttonBack_I18N.setEnabled( enabled );
	}
	/**
	 * Set the `Next' button's enabled/disabled state independently.
	 * <b>Note</b> that this flag may be reverted if a page changes. Howeere
	 * you shall use {@link WizardStep#prepare()} to disable/enable
	 * the button for the current page.
	 */
	public void setNextEnabled ( boolean enabled )
	{
		buttonNext_I18N.setEnabled( enabled );
	}
	/**
	 * Set the `Finish' button's enabled/disabled state independently.
	 * <b>Note</b> that this flag may be reverted if a page changes. Howeere
	 * you shall use {@link WizardStep#prepare()} to disable/enable
	 * the button for the current page.
	 */
	public void setFinishEnabled ( boolean enabled )
	{
		buttonFinish_I18N.setEnabled( enabled );
	}
	/**
	 * Set the `Cancel' button's enabled/disabled state independently.
	 * <b>Note</b> that this flag may be reverted if a page changes. However
	 * you shall use {@link WizardStep#prepare()} to disable/enable
	 * the button for the current page.
	 */
	public void setCancelEnabled ( boolean enabled )
	{
		buttonCancel_I18N.setEnabled( enabled );
	}
	/**
	 * Return the 'Back' button.
	 */
	public JButton getBackButton ()
	{
		return buttonBack_I18N;
	}
	/**
	 * Return the 'Next' button.
	 */
	public JButton getNextButton ()
	{
		return buttonNext_I18N;
	}
	/**
	 * Return the 'Finish' button.
	 */
	public JButton getFinishButton ()
	{
		return buttonFinish_I18N;
	}
	/**
	 * Return the 'Cancel' button.
	 * @see #getLastButton()
	 */
	public JButton getCancelButton ()
	{
		return buttonCancel_I18N;
	}
	/**
	 * Get the result. This is <code>CANCEL_BUTTON_CODE</code> if the user
	 * closes the wizard or clicks the 'Cancel' button.<br>
	 * If the wizard is finished by clicking 'Finish', this method
	 * returns <code>FINISH_BUTTON_CODE</code>.
	 * @see #showWizard()
	 */
	public int getResult ()
	{
		return result;
	}

	@Override
	public void configureUnit(String name, Configuration config) {
		// this bounds
		UnitConfigs.restore(name,config,this,"this");
		// splitPane
		UnitConfigs.restore(name,config,splitPane,"splitPane");
	}
	@Override
	public void storeUnit(String name, Configuration config) {
		// this bounds
		UnitConfigs.store(name,config,this,"this");
		// splitPane
		UnitConfigs.store(name,config,splitPane,"splitPane");
	}
	@Override
	public void unitRegistered(UnitRegistry registry, String name) {
		// no action
	}
	@Override
	public void unitUnregistered(UnitRegistry registry, String name) {
		// no action
	}
	/**
	 * Set the overview text, displayed above the steps overview
	 */
	public void setOverviewText ( String text )
	{
		labelOverview_I18N.setText( text );
	}
	/**
	 * Click one of the special buttons. Use this whenever a key event
	 * or shortcut handler is used. Unknown button identifiers are ignored.
      */

	    public void clickButton ( int button )
    {
        if ( button == BACK_BUTTON )
            buttonBack_I18N.doClick();
        else if ( button == NEXT_BUTTON )
            buttonNext_I18N.doClick();
        else if ( button == FINISH_BUTTON )
            buttonFinish_I18N.doClick();
        else if ( button == CANCEL_BUTTON )
            buttonCancel_I18N.doClick();
    }
	/**
	 * Check if the button with the passed identifier is enabled.
	 * @throws IllegalArgumentException If <code>button</code> is not one of this class' button identifiers.
	 * @see #BACK_BUTTON
	 * @see #NEXT_BUTTON
	 * @see #FINISH_BUTTON
	 * @see #CANCEL_BUTTON
	 */
	public boolean isButtonEnabled ( int button )
	{
		if ( button == BACK_BUTTON )
			return buttonBack_I18N.isEnabled();
		else if ( button == NEXT_BUTTON )
			return buttonNext_I18N.isEnabled();
		else if ( button == FINISH_BUTTON )
			return buttonFinish_I18N.isEnabled();
		else if ( button == CANCEL_BUTTON )
			return buttonCancel_I18N.isEnabled();
		else
			throw new IllegalArgumentException( "Unknown wizard button" );
	}
	/**
	 * Set the context help identifier. The 'Help' button is
	 * enabled only if the helpId is not null.
	 */
	public void setHelpId ( String helpId )
	{
		this.helpId = helpId;
		// The 'Help' button is enabled only while a help id is set, so a help click always passes
		// a non-null id.
		buttonHelp.setEnabled( this.helpId != null );
	}

	/**
	 * Get the status bar
	 * @return StatusBar
	 */
	public StatusBar getStatusBar ()
	{
		return statusBar;
	}
	/**
	 * Refresh (e.g. update) the current step's icon. You can use this
	 * to change the page's icon at runtime!
	 */
	public void refreshPageIcon()
	{
		// get the current page
		WizardStep s = getCurrentPage();
		// update the page icon
		if ( s != null ) {
			pageIconLabel.setIcon( s.getIcon() );
		}
	}
	/**
	 * Creates and lays out the dialog's components.
	 */
	private void buildLayout()
	{
		JPanel dialogPane = new JPanel();
		JPanel buttonBar = new JPanel();
		statusBar = new StatusBar();
		JPanel panel3 = new JPanel();
		JPanel panel2 = new JPanel();
		buttonBack_I18N = new JButton();
		buttonNext_I18N = new JButton();
		buttonFinish_I18N = new JButton();
		buttonCancel_I18N = new JButton();
		JToolBar toolBar = new JToolBar();
		buttonHelp = new JButton();
		splitPane = new JSplitPane();
		JPanel panelOverview = new JPanel();
		JPanel panel1 = new JPanel();
		labelOverview_I18N = new JLabel();
		JScrollPane scrollPaneOverview = new JScrollPane();
		HeaderPanel panel5 = new HeaderPanel();
		stepsPanel = new JPanel();
		JPanel panelMain = new JPanel();
		JPanel panel4 = new JPanel();
		pageTitleLabel = new JLabel();
		pageIconLabel = new JLabel();
		pagePanel = new JPanel();

		// ======== this ========
		setTitle("Wizard Dialog");
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setModal(true);
		// This dialog is excluded from application-modal blocking, which lets it stay usable when
		// opened from another modal dialog.
		setModalExclusionType(java.awt.Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setName("this");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			dialogPane.setName("dialogPane");
			dialogPane.setLayout(new BorderLayout());

			// ======== buttonBar ========
			{
				buttonBar.setBorder(new EmptyBorder(5, 0, 0, 0));
				buttonBar.setName("buttonBar");
				buttonBar.setLayout(new TableLayout(new double[][] {
					{TableLayout.FILL, TableLayout.PREFERRED},
					{TableLayout.FILL}}));
				((TableLayout)buttonBar.getLayout()).setHGap(5);

				//---- statusBar ----
				statusBar.setProgressShown(false);
				statusBar.setTextShown(false);
				statusBar.setBorder(null);
				statusBar.setName("statusBar");
				buttonBar.add(statusBar, new TableLayoutConstraints(0, 0, 0, 0, 2, 1));

				// ======== panel3 ========
				{
					panel3.setName("panel3");
					panel3.setLayout(new FlowLayout());

					// ======== panel2 ========
					{
						panel2.setName("panel2");
						panel2.setLayout(new TableLayout(new double[][] {
							{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
							{TableLayout.PREFERRED}}));
						((TableLayout)panel2.getLayout()).setHGap(5);

						//---- buttonBack_I18N ----
						buttonBack_I18N.setText("Back");
						buttonBack_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_left_16.png")));
						buttonBack_I18N.setToolTipText("Click here to show the previous page");
						buttonBack_I18N.setName("buttonBack_I18N");
						panel2.add(buttonBack_I18N, new TableLayoutConstraints(0, 0, 0, 0, 2, 1));

						//---- buttonNext_I18N ----
						buttonNext_I18N.setText("Next");
						buttonNext_I18N.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/navigate_right_16.png")));
						buttonNext_I18N.setHorizontalTextPosition(SwingConstants.LEADING);
						buttonNext_I18N.setToolTipText("Show the next page");
						buttonNext_I18N.setName("buttonNext_I18N");
						panel2.add(buttonNext_I18N, new TableLayoutConstraints(1, 0, 1, 0, 2, 1));

						//---- buttonFinish_I18N ----
						buttonFinish_I18N.setText("Finish");
						buttonFinish_I18N.setToolTipText("Close the wizard after all steps have been finished");
						buttonFinish_I18N.setName("buttonFinish_I18N");
						panel2.add(buttonFinish_I18N, new TableLayoutConstraints(2, 0, 2, 0, 2, 1));

						//---- buttonCancel_I18N ----
						buttonCancel_I18N.setText("Cancel");
						buttonCancel_I18N.setToolTipText("Click here to cancel the wizard");
						buttonCancel_I18N.setName("buttonCancel_I18N");
						panel2.add(buttonCancel_I18N, new TableLayoutConstraints(3, 0, 3, 0, 2, 1));

						//======== toolBar ========
						{
							toolBar.setFloatable(false);
							toolBar.setName("toolBar");

							//---- buttonHelp ----
							buttonHelp.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/help2_16.png")));
							buttonHelp.setEnabled(false);
							buttonHelp.setName("buttonHelp");
							toolBar.add(buttonHelp);
						}
						panel2.add(toolBar, new TableLayoutConstraints(4, 0, 4, 0, 2, 1));
					}
					panel3.add(panel2);
				}
				buttonBar.add(panel3, new TableLayoutConstraints(1, 0, 1, 0, 2, 2));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);

			//======== splitPane ========
			{
				splitPane.setContinuousLayout(true);
				splitPane.setName("splitPane");

				//======== panelOverview ========
				{
					panelOverview.setName("panelOverview");
					panelOverview.setLayout(new BorderLayout(0, 5));

					//======== panel1 ========
					{
						panel1.setBorder(new EtchedBorder());
						panel1.setBackground(Color.white);
						panel1.setName("panel1");
						panel1.setLayout(new TableLayout(new double[][] {
							{TableLayout.FILL},
							{TableLayout.FILL}}));

						//---- labelOverview_I18N ----
						labelOverview_I18N.setText(" Steps");
						labelOverview_I18N.setFont(new Font("Tahoma", Font.BOLD, 12));
						labelOverview_I18N.setBorder(new EmptyBorder(3, 3, 3, 3));
						labelOverview_I18N.setForeground(Color.darkGray);
						labelOverview_I18N.setBackground(Color.white);
						labelOverview_I18N.setName("labelOverview_I18N");
						panel1.add(labelOverview_I18N, new TableLayoutConstraints(0, 0));
					}
					panelOverview.add(panel1, BorderLayout.NORTH);

					//======== scrollPaneOverview ========
					{
						scrollPaneOverview.setName("scrollPaneOverview");

						//======== panel5 ========
						{
							panel5.setSecondaryColor(Color.white);
							panel5.setPrimaryColor(UIManager.getColor("InternalFrame.activeTitleBackground"));
							panel5.setName("panel5");
							panel5.setLayout(new BorderLayout());

							//======== stepsPanel ========
							{
								stepsPanel.setOpaque(false);
								stepsPanel.setBorder(new EmptyBorder(10, 0, 5, 0));
								stepsPanel.setName("panelSteps");
								// This is only the initial layout; updateStepsPanel replaces it
								// with one row per listed step.
								stepsPanel.setLayout(new GridLayout(10, 1, 0, 3));
							}
							panel5.add(stepsPanel, BorderLayout.NORTH);
						}
						scrollPaneOverview.setViewportView(panel5);
					}
					panelOverview.add(scrollPaneOverview, BorderLayout.CENTER);
				}
				splitPane.setLeftComponent(panelOverview);

				//======== panelMain ========
				{
					panelMain.setName("panelMain");
					panelMain.setLayout(new BorderLayout(0, 5));

					//======== panel4 ========
					{
						panel4.setBackground(Color.white);
						panel4.setBorder(new EtchedBorder());
						panel4.setName("panel4");
						panel4.setLayout(new TableLayout(new double[][] {
							{TableLayout.FILL, TableLayout.PREFERRED},
							{TableLayout.FILL}}));

						//---- pageTitleLabel ----
						pageTitleLabel.setText(" Page Title");
						pageTitleLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
						pageTitleLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
						pageTitleLabel.setName("labelMainText");
						panel4.add(pageTitleLabel, new TableLayoutConstraints(0, 0));

						//---- pageIconLabel ----
						pageIconLabel.setBorder(new EmptyBorder(3, 3, 3, 3));
						pageIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/lf/commons/resource/cut_16.png")));
						pageIconLabel.setName("labelMainIcon");
						panel4.add(pageIconLabel, new TableLayoutConstraints(1, 0));
					}
					panelMain.add(panel4, BorderLayout.NORTH);

					//======== pagePanel ========
					{
						pagePanel.setBorder(new EtchedBorder());
						pagePanel.setName("panelPage");
						pagePanel.setLayout(new BorderLayout());
					}
					panelMain.add(pagePanel, BorderLayout.CENTER);
				}
				splitPane.setRightComponent(panelMain);
			}
			dialogPane.add(splitPane, BorderLayout.CENTER);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// The default size and centering on the owner can be overridden later by configureUnit
		// restoring stored bounds.
		setSize(595, 460);
		setLocationRelativeTo(getOwner());
	}
	/**
	 * Called when the user actions as follows:
	 * <ul>
	 * <li><b>Cancel button</b> - remember the button and exit</li>
	 * <li><b>Finish button</b> - set result to <code>FINISH_BUTTON_CODE</code> and exit</li>
	 * <li><b>Next button</b> - switch to the next page if any</li>
	 * <li><b>Back button</b> - switch to the previous page if any</li>
	 * <li><b>Help button</b> - display context-sensitive help for the help ID</li>
	 * </ul>
	 */
	@Override
	public void actionPerformed ( ActionEvent event )
	{
		// handle the action later on the event dispatch thread
		SwingUtilities.invokeLater( () -> {
				// Close-key actions registered through bindCloseKey arrive with the root pane as
				// their source.
				Object source = event.getSource();
				// the bound close key closes the wizard
				if ( source == getRootPane() ) {
					// only if cancelling is allowed
					if ( buttonCancel_I18N.isEnabled() )
						setVisible( false );
				}
				else if ( source == buttonBack_I18N ) {
					// set the last button appropriately
					lastButton = WizardDialog.BACK_BUTTON;
					// go back
					WizardStep last = (WizardStep)history.pop();
					// The popped page becomes the one left behind; once the pop empties the
					// history no page switch happens.
					if ( !history.isEmpty() ) {
						switchPage( (WizardStep)history.peek(), last );
					}
				}
			else if ( source == buttonNext_I18N ) {
				// set the last button appropriately
				lastButton = WizardDialog.NEXT_BUTTON;
				// process static navigations
				if ( navigationMode == 1 ) {
					// Static mode steps through the precomputed sequence, not through
					// getNextPage(). With a sequence of 3 pages and the current page at index 1,
					// the page at index 2 is pushed; at index 2 the size check fails and nothing
					// happens.
					int currentIndex = pageSequence.indexOf( getCurrentPage() );
					if ( pageSequence.size() > currentIndex + 1 ) {
						// The page being left is read before the push, because after the push the
						// top of the history is the new page.
						WizardStep lastStep = (WizardStep)history.peek();
						history.push( pageSequence.elementAt( currentIndex + 1 ) );
						switchPage( (WizardStep)pageSequence.elementAt( currentIndex + 1 ), lastStep );
					}
				}
				// process dynamic navigations
				else if ( navigationMode == 2 ) {
					// Dynamic mode asks the current page for its successor at click time, so a
					// page may pick a different next page depending on its input.
					WizardStep curr = getCurrentPage();
					if ( curr == null ) return;
					WizardStep next = curr.getNextPage();
					if ( next == null ) return;
					WizardStep last = (WizardStep)history.peek();
					history.push( next );
					switchPage( next, last );
				}
			}
			else if ( source == buttonFinish_I18N ) {
				// set the last button appropriately
				lastButton = WizardDialog.NEXT_BUTTON;
				// identify by pressing 'Finish' at 'this' scope
				result = WizardDialog.FINISH_BUTTON_CODE;
				// hide
				setVisible( false );
			}
			else if ( source == buttonCancel_I18N ) {
				// set the last button appropriately
				lastButton = WizardDialog.CANCEL_BUTTON;
				// hide
				setVisible( false );
			}
			else if ( source == buttonHelp ) {
				// The help id may be null only if the button was enabled by other code, because
				// setHelpId disables it for null.
				Localizer.showHelp(helpId);
			}
		});
	}
	/**
	 * Add a listener for a given page. Its interface methods will
	 * be called whenever specific wizard page events occur.
	 * @param page The page to notify when its events occur. <b>Cannot be <code>null</code></b>.
	 * @param l The object to notify
	 */

	    public void addPageListener ( WizardStep page, WizardListener l )
    {
        ((Vector)pageListeners.computeIfAbsent( page, h -> new Vector( 1 ) )).addElement( l );
    }
	/**
	 * Remove the given listener for the given page. The previous call
	 * to {@link #addPageListener(WizardStep, WizardListener)} must have supplied the given
	 * page and listener principles to have a chance on removing the given values.
	 * @param page The page to notify when its events occur. <b>Cannot be <code>null</code></b>.
	 * @param l The object to notify
	 */
	public void removePageListener ( WizardStep page, WizardListener l )
	{
		// A page that never had a listener added has no vector, so removal is a no-op.
		Vector h = (Vector)pageListeners.get( page );
		if ( h == null ) return;
		h.remove( l );
	}
	/**
	 * The connection of the program's embedded database, that the database set-up pages offer.
	 */
	public ConnectionDescriptor getEmbeddedConnection () {
		return embeddedConnection;
	}

	public void setEmbeddedConnection ( ConnectionDescriptor embeddedConnection ) {
		this.embeddedConnection = embeddedConnection;
	}

	private ConnectionDescriptor embeddedConnection = null;

	/**
	 * Get the last pressed button. Returns one of:
	 * <ul>
	 * <li><code>-1</code> = no button pressed yet</li>
	 * <li><code>2</code> = <code>CANCEL_BUTTON</code></li>
	 * <li><code>3</code> = <code>BACK_BUTTON</code></li>
	 * <li><code>4</code> = <code>NEXT_BUTTON</code> (also for 'Finish')</li>
	 * </ul>
	 */
	public int getLastButton ()
	{
		return this.lastButton;
	}

	/**
	 * Listener for the events of one page, see {@link #addPageListener(WizardStep, WizardListener)}.
	 */
	public interface WizardListener
	{
		void pageHiding ( WizardStep page );
		void pageHidden ( WizardStep page );
		void pageEntering ( WizardStep page );
		void pagePrepared ( WizardStep page );
		void pageShown ( WizardStep page );
	}
	/**
	 * Closing the window cancels the wizard, as long as the 'Cancel' button is enabled.
	 */
	static class WizardCloseListener extends WindowAdapter
	{
		private final WizardDialog wizard;

		WizardCloseListener ( WizardDialog wizard )
		{
			this.wizard = wizard;
		}
		@Override
		public void windowClosing ( WindowEvent e )
		{
			if ( wizard.isButtonEnabled( CANCEL_BUTTON ) )
				wizard.clickButton( CANCEL_BUTTON );
		}
	}
}
