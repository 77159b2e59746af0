package de.zenrarix.util;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see ProgressRenderer
 *
 */
public final class SwingProgressRenderer implements ProgressRenderer {
	private static final Logger LOG = LoggerFactory.getLogger(SwingProgressRenderer.class);

	/** Markierung, ob nach Abschluss die ProgressBar geleert wird */
	private final boolean emptyWhenDone;
	
	private final JLabel labelTitle;
	private final JLabel labelDetail;
	private final boolean oldPaintString;
	private final JProgressBar progressBar; 
	private final boolean showDetail;
	
	static {
		LOG.debug("Class SwingProgressRenderer loaded."); //$NON-NLS-1$
	}
	
	/**
	 * Initialisieren ohne Labels und ohne Details
	 * 
	 * @param progressBar
	 */
	public SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone) {
		this( progressBar, emptyWhenDone, null, null, false );
	}
	
	public SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone, boolean showDetail) {
		this( progressBar, emptyWhenDone, null, null, showDetail );
	}
	
	public SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone, JLabel labelTitle) {
		this( progressBar, emptyWhenDone, labelTitle, null, false );
	}
	
	/**
	 * Für langlaufende Anwendungen sind drei Komponenten sinnvoll:
	 * <ul>
	 * <li><code>labelTop := label("continuosly runnig "action + " ...")</code></li>
	 * <li><code>labelBottom := label("Details...")</code></li>
	 * <li><code>progressBar := new JProgressBar()</code></li>
	 * </ul>
	 *  
	 * @param progressBar JProgressBar, wenn keine Details anzuzeigen seien, ist nur diese erforderlich
	 * @param emptyWhenDone Wenn true, so wird die ProgressBar nach der Done geleert.
	 * @param labelTitle Label für Titel, kann null sein
	 * @param detail Wenn true, so werden Details in der ProgressBar angezeigt
	 */
	public SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone, JLabel labelTitle, boolean detail) {
		this( progressBar, emptyWhenDone, labelTitle, null, detail );
	}
	
	public SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone, JLabel labelTitle, JLabel labelDetail) {
		this( progressBar, emptyWhenDone, labelTitle, labelDetail, false );
	}
	
	
	/**
	 * Für langlaufende Anwendungen sind drei Komponenten sinnvoll:
	 * <ul>
	 * <li><code>labelTop := label("continuosly runnig "action + " ...")</code></li>
	 * <li><code>labelBottom := label("Details...")</code></li>
	 * <li><code>progressBar := new JProgressBar()</code></li>
	 * </ul>
	 *  
	 * @param progressBar JProgressBar, wenn keine Details anzuzeigen seien, ist nur diese erforderlich
	 * @param emptyWhenDone Wenn true, so wird die ProgressBar nach der Done geleert.
	 * @param labelTitle Titelstring, also was getan wird
	 * @param labelDetail Detailinformation, etwa welche Files gelöscfht werden oder hochgeladen (ggf. null)
	 * @param showDetail ob Details angezeigt werden
	 */
	private SwingProgressRenderer(JProgressBar progressBar, boolean emptyWhenDone, JLabel labelTitle, JLabel labelDetail, boolean showDetail) {
		if ( progressBar == null )
			throw new NullPointerException( "progressBar" );
		
		this.progressBar = progressBar;
		this.emptyWhenDone = emptyWhenDone;
		this.labelTitle = labelTitle;
		this.labelDetail = labelDetail;
		this.showDetail = showDetail;
		
		// The original string-painted flag is captured before it may be switched on below, so
		// done() and reset() can restore it.
		this.oldPaintString = progressBar.isStringPainted();
		
		// Without a detail label, the detail text is painted inside the bar itself.
		if ( showDetail && labelDetail == null )
			progressBar.setStringPainted( true );
		
		// Clears both texts. setDetail does nothing unless showDetail is true.
		this.setTitle( null );
		this.setDetail( null );
		
		progressBar.setValue( 0 );
		progressBar.setMinimum( 0 );
		progressBar.setMaximum( 1 );
	}
	
	@Override
    public void done() {
	    if ( emptyWhenDone ) {
	    	progressBar.setValue( 0 );
	    } else {
	    	progressBar.setValue( progressBar.getMaximum() );
	    }
	    
	    // Restores the caller's painting flag, then clears the texts. setString(null) lets the bar
	    // show its own percentage again.
	    progressBar.setStringPainted( oldPaintString );
	    this.setTitle( null );
	    this.setDetail( null );
	    progressBar.setString( null );
    }
	
	@Override
    public void init(String task, int amount) {
	    progressBar.setValue( 0 );
	    progressBar.setMinimum( 0 );
	    // amount becomes the maximum, so renderWorked must pass absolute counts in 0..amount.
	    progressBar.setMaximum( amount );
	    this.setTitle( task );
    }

	@Override
	public void renderDetail(String detail) {
		this.setDetail( detail );
	}

	@Override
	public void renderWorked(int worked, float percentWorked) {
		// Only worked is used; the bar derives its own percentage from its range.
		progressBar.setValue( worked );
	}
	
	@Override
	public void reset() {
		progressBar.setValue( 0 );
		progressBar.setStringPainted( oldPaintString );
		this.setTitle( null );
		this.setDetail( null );
		progressBar.setString( null );
	}

	/**
	 * Wir zeigen hier Details an, entweder in der ProgressBar oder im optionalen labelDetail.
	 * @param detail
	 */
	private void setDetail(String detail) {
		if ( !showDetail )
			return;
		
		if ( labelDetail != null ) {
			labelDetail.setText( detail );
		} else {
			// Null is replaced by "" because a null string would make the bar paint its percentage
			// instead of an empty detail.
			if ( detail == null )
				detail = Strings.EMPTY;
			progressBar.setString( detail );
		}
	}

	/**
	 * Titel setzen
	 * @param title
	 */
	private void setTitle(String title) {
		if ( labelTitle != null )
			labelTitle.setText( title );
	}
}
