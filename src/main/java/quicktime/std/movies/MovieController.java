package quicktime.std.movies;

import java.util.Hashtable;
import java.util.Vector;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.Dispatcher;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.qd.ColorTable;
import quicktime.qd.QDDimension;
import quicktime.qd.QDException;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;
import quicktime.std.comp.Component;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

/**

	<p>MovieController is a sub-class of Component and is a Java representation
	of a QuickTime MovieController.</p>
	
	<p>A MovieController object attaches a controller to a movie and passes
	user input such as clicks and keystrokes to it.</p>

 */
public class MovieController extends Component implements QuickTimeLib {
	
	private static final boolean isMacOS = QTSession.isCurrentOS(QTSession.kMacOS);
    
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) {JDirectLinker.linkNativeMethods(MovieController.class);} }	
	/**
	 * Both arrays are static one-element out-parameters for GetGWorld, shared by every instance.
	 * They are only touched while QTNative.globalsLock is held, so one call's save and restore
	 * cannot interleave with another's.
	 */
	private static final int[] savedPort = new int[1];
	private static final int[] savedDevice = new int[1];
	
	/**
	 * Maps the native ID of each MovieController to the movies it references.
	 */
	static Hashtable mcHashtable = new Hashtable();
	/**
	 * The session the table belongs to; the table is cleared when a new session starts.
	 */
	private static int currentSessionID=0;

	private Movie movieRef;
    private Dispatcher uppRef; // a reference to the callback dispatcher
    
	private int cWidth;
	private int cHeight;

	/* ---------------------------- Constructors -------------------------------- */
	
	/**Creates a new movie controller and associates it with a
	   specified movie object.
	    
       @param movieRef.
              The movie object.
	 */
	public MovieController(Movie movieRef) throws QTException { this(movieRef,0); }

	/**Creates a new movie controller and associates it with a
	   specified movie object.
	    
       @param movieRef.
         The movie object.
           
       @param flags.
         Bit flags.	   
	 */
	public MovieController(Movie movieRef, int flags) throws QTException {
		// allocate is static and runs before super because the native controller must exist before
		// its reference can be handed to Component. No instance state can be used at that point.
		super(allocate(movieRef, flags), null);
				
		// This needs _ID() and the native movie lookup, so it must follow super. It records the
		// controller's extra size before any later resize.
		initControllerSize();
    	this.movieRef = movieRef;
		
		// The table is keyed by native ID. Entries from an earlier session are dropped before this
		// controller's ID is added.
		if(currentSessionID != sessionAllocated){
			mcHashtable.clear();
			currentSessionID = sessionAllocated;
		}
		
		// Each controller starts with a one-element list holding its movie. setMovie and
		// removeMovie edit this list in place, and _dispose empties and removes it. Creating
		// another controller with the same ID replaces the list.
		Vector listOfMovies = new Vector();
		listOfMovies.addElement(this.movieRef);

		mcHashtable.put(new Integer(_ID()), listOfMovies);
	}
	
	/**Creates a new movie controller, associates it with a
	   specified movie object, and attaches it at a point of a graphics
	   port.
	    
       @param nativeRef Native component reference.
       @param movieRef The movie object.
           
       @param graphics.
         QDGraphics to draw qt controller.
         
       @param box.
         The location for the QuickTime Controller.	   
	 */
    public MovieController(int nativeRef, Movie movieRef, QDGraphics graphics, QDPoint box) throws QTException {
    	super(1886151033, nativeRef);
    	
    	if (graphics == null)
        	throw new StdQTException(-50);
			
		int err;
		// The current port and device are global state. The lock keeps the save, switch, native
		// call and restore steps together so that other threads doing the same cannot change the
		// port in between.
		synchronized(QTNative.globalsLock){	
			// The previous port is saved and restored only on MacOS. Otherwise
			// the port is left set to graphics after the call.
			if(QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
	
			SetGWorld(ID(graphics),0);
			err = MCNewAttachedController(_ID(), ID(movieRef), ID(graphics), box.getPoint());
			if(QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
		// The error is checked only after the lock is released and the port has been restored. A
		// failure therefore never skips the restore.
		StdQTException.checkError(err);
		initControllerSize();
		this.movieRef = movieRef;

		if(currentSessionID != sessionAllocated){
			mcHashtable.clear();
			currentSessionID = sessionAllocated;
		}
		
		Vector listOfMovies = new Vector();
		listOfMovies.addElement(this.movieRef);
		mcHashtable.put(new Integer(_ID()), listOfMovies);
	}
    
/***************************************************************/
	private static native int MCNewAttachedController(int movieController, int theMovie, int theGworld, int theRect);
/***************************************************************/
	    
	private static int allocate (Movie movie, int flags) throws StdQTException, QDException {
		QDRect r = movie.getBounds();
		int mc;
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			// No port is supplied to this constructor, so the controller is created while the
			// scratch graphics is current.
			SetGWorld(ID(QDGraphics.scratch), 0);
			// The caller's flags are ORed with 1, so bit 0 is always set whatever is passed.
			mc = NewMovieController (ID(movie), r.getRect(), 1 | flags);
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld (savedPort[0], savedDevice[0]);
		}
		// NewMovieController returns the controller reference, not an error code, so failure is
		// read through GetMoviesError.
		StdQTException.checkError(GetMoviesError());
		return mc;
	}
/***************************************************************/
	private static native int NewMovieController (int theMovie, byte[] theRect, int flags);
/***************************************************************/

	private static native short GetMoviesError();

	/* Creates a Movie for a native movie reference */
	protected static Object mm (int id, Object parent) {
		return new Movie(id, parent);
	}
	/**
	 * Removes this controller's entry and empties its list so the static table no longer holds its
	 * movies. A missing entry, for example after a session change cleared the table, is ignored.
	 */
	protected void _dispose () throws QTException {
		Integer id = new Integer(_ID());
		Object o = mcHashtable.remove(id); 
		if(o != null){
			((Vector)o).removeAllElements();
		}
	}
	
	private void initControllerSize() throws StdQTException{
		QDRect movieBounds = getMovie().getBounds();
		QDRect bounds = getBounds();
		
		// The difference between the controller bounds and the movie bounds is the area the
		// controller adds. For example, a 320x240 movie with 320x256 controller bounds gives
		// cWidth 0 and cHeight 16.
		cWidth  = bounds.getWidth() - movieBounds.getWidth();
		cHeight = bounds.getHeight() - movieBounds.getHeight();
	}

	/**Returns the size the controller adds to the movie, as measured when
	   the controller was created.
	*/	
	public final QDDimension getRequiredSize(){
		// Returns the values measured at construction. Later bounds changes do not update them.
		return new QDDimension(cWidth,cHeight);
	}

  /**Performs idle processing for the movie controller so that the movie
     keeps playing.
  */
	public final void idle() throws QTException {
		int ret;
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			SetGWorld(MCGetControllerPort(_ID()), 0);
			ret = MCIdle(_ID());
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
		// Only a negative result is treated as failure, and the error code is then taken from
		// GetMoviesError rather than from ret.
		if(ret < 0)
			StdQTException.checkError(GetMoviesError());
	}
	private static native int MCIdle (int theMC);

	/**Installs an application-defined filter to intercept and
	   handle the actions passed to a movie controller. */
	public final void setActionFilter (ActionFilter af) throws StdQTException {
		setActionFilter (af, false);
	}

	/**Installs an application-defined filter to intercept and
	   handle the actions passed to a movie controller.
	   Passing null removes the current filter.
	   @param persistentIDs passed on to the callback dispatcher.
	*/
    public final void setActionFilter (ActionFilter af, boolean persistentIDs) throws StdQTException {
		
		// A null filter means removal. The native filter is cleared even if none was installed.
		if (af == null) {
			removeActionFilter();
			return;
		}
		
		// Any previous dispatcher is cleaned up first, so uppRef only ever holds the dispatcher
		// whose ID is installed natively.
		if (uppRef != null) removeActionFilter ();
		// Keeping the Dispatcher in uppRef keeps it reachable for as long as its ID is registered
		// as the filter. The refcon is always 0.
		uppRef = Dispatcher.make(this,af,persistentIDs);
		StdQTException.checkError(MCSetActionFilterWithRefCon(_ID(), uppRef.ID(), 0));
	}
	private static native int MCSetActionFilterWithRefCon (int theMC, int theFilter, int theRefCon);

	/**Removes the application-defined action filter of a movie controller.
	*/
    public final void removeActionFilter () throws StdQTException {
		if (uppRef != null) uppRef.cleanupMethodClosure();
		uppRef = null;
		// The native filter is cleared even when uppRef was already null.
		StdQTException.checkError(MCSetActionFilterWithRefCon(_ID(), 0, 0));
	}

	/* -------------------- Change movie associated with MC -------------------------- */


	/**Specifies the movie displayed by the movie controller.
	*/
	public void setMovie (Movie newMovie, QDGraphics port, QDPoint position) throws StdQTException{
		Integer id = new Integer(_ID()); 
		if (newMovie != null && port == null)
			throw new StdQTException(-50);

		// The current movie is removed natively only after the new one is checked.
		StdQTException.checkError(MCRemoveMovie(_ID()));

		StdQTException.checkError(MCSetMovie(_ID(), ID(newMovie), ID(port), position.getPoint()));
		
		// If this controller has no list in the table, only movieRef is updated.
		Object o = mcHashtable.get(id);

		if((movieRef != null) && (o != null))
			((Vector)o).removeElement(movieRef);

		// A null newMovie leaves movieRef null and adds nothing to the list.
		movieRef = newMovie;
		if((movieRef != null) && (o != null))
			((Vector)o).addElement(movieRef);
	}
	
	private static native int MCRemoveMovie(int mc);

	private static native int MCSetMovie(int mc, int newMovie,int port, int where);

	/**Returns the movie associated with a movie controller. 
	*/
	public final Movie getMovie() throws StdQTException {
		// Asks the controller for its movie at index 0 on every call instead of returning the
		// cached movieRef. Each call wraps the reference in a new Movie whose parent is this
		// controller.
		int ref = MCGetIndMovie(_ID(), (short)0);
		StdQTException.checkError(GetMoviesError());
		return new Movie(ref, this);
	}
	/* Returns the movie of the controller with the given index, starting from 0 */
	private static native int MCGetIndMovie (int mc, short num);

	private static native int MCGetControllerPort(int mc);

	public void removeMovie() throws StdQTException {
		// The list is looked up before movieRef is cleared, so the old movie can be removed from
		// it.
		Integer id = new Integer(_ID()); 

		StdQTException.checkError(MCRemoveMovie(_ID()));

		Object o = mcHashtable.get(id);
	
		if((movieRef != null) && (o != null))
			((Vector)o).removeElement(movieRef);
		movieRef=null;
	}
 	

	/* ---------------------------- Drawing -------------------------------- */

	/**Draws the movie controller in its graphics port.
	*/
    public final void draw() throws StdQTException {
		int error;
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			SetGWorld(MCGetControllerPort(_ID()), 0);
			// The port is fetched again for MCDraw. It is the same port already made current,
			// since the lock is still held.
			error = MCDraw(_ID(), MCGetControllerPort(_ID()));
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
		StdQTException.checkError(error);
	}

	private static native int MCDraw(int mc, int theWindow);

	/* ---------------------------- Mouse/Key Input Events -------------------------------- */

	/**Sends a mouse click to a movie controller. The
	   movie controller interprets relevant mouse events and processes
	   them appropriately.
	*/
	public final boolean click (QDPoint where, int modifiers) throws StdQTException {
		int ret;
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			
			SetGWorld(MCGetControllerPort(_ID()), 0);
			// TickCount supplies the event time, and the Java modifiers are converted by QTUtils
			// before being passed.
			ret = MCClick(_ID(), MCGetControllerPort(_ID()), where.getPoint(), TickCount(), QTUtils.convertEventModifier(modifiers));
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
		// Here a negative return is itself the error code. Only a return of exactly 1 counts as
		// handled.
		if (ret < 0)
			StdQTException.checkError(ret);
		return ((ret == 1) ? true : false);
	}

	private static native int MCClick( int mc, int theWindow, int where, int when, int modifiers);
	private static native int TickCount();

	/**Sends a character from a keystroke to a movie controller.
	*/
	public final boolean key (int charKey, int modifiers) throws StdQTException {
		int ret;
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			
			SetGWorld(MCGetControllerPort(_ID()), 0);
			// The converted key value is narrowed to a byte, so only its low 8 bits reach the
			// controller.
			ret = MCKey(_ID(), (byte)QTUtils.convertKeyValue(charKey), QTUtils.convertEventModifier(modifiers));
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
		if (ret < 0) 
			StdQTException.checkError(ret);
		return ((ret == 1) ? true : false);
	}

	private static native int MCKey(int mc, byte key, int modifiers);

	/* ---------------------------- DoAction -------------------------------- */

	/**MCDoAction method sends an action to the movie controller component.
	*/
	private final boolean doAction (short action, int parameter[]) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, int[] parameter);

	private final boolean doAction (short action, int parameter) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, int parameter);

	private final boolean doAction (short action, short parameter[]) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, short[] parameter);

	private final boolean doAction (short action, short parameter) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, short parameter);

	private final boolean doAction (short action, byte parameter) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, byte parameter);
	private final boolean doAction (short action, byte[] parameter) throws StdQTException {
		int ret;
		ret = MCDoAction(_ID(), action, parameter);
		StdQTException.checkError(ret);
		return (ret == 0 ? false : true);
	}
	private static native int MCDoAction(int mc, short action, byte[] parameter);

	/* -------------------------- MCActions -------------------------------------- */

  /**Activates a movie using a movie controller.
   */
  public final void activate () throws StdQTException {
		doAction ((short)3, 0);
	}

  /**Deactivates a movie using a movie controller.
   */
	public final void deactivate () throws StdQTException {
		doAction ((short)4, 0);
	}

  /**Sends a command to the movie controller to play a
     movie at a specific speed.
     @param rate The playback rate.
     A value of 1.0 represents
     the normal playback rate. Positive values, such as 2.0, play the movie
     forward faster than normal, and a negative value, such as -2.0, represents
     the movie played backward faster than normal.
	*/
	public final void play (float rate) throws StdQTException {
		doAction ((short)8, QTUtils.X2Fix(rate));
	}

  /**Sends a command to the movie controller that causes a
     movie to go to a new time.
     @param time The new time for the movie.
  */
 	public final void goToTime(TimeRecord time) throws StdQTException {
		doAction ((short)12, ID(time));
  }

  /**Sends a command to the movie controller to set the audio
     volume of the movie.
     @param vol The movie's volume.
  */
 	public final void setVolume (float vol) throws StdQTException {
		doAction((short)14, QTUtils.X2ShortFix(vol));
	}

  /**Gets the audio volume of the movie associated with the movie controller.
  */
 	public final float getVolume() throws StdQTException {
		short s[] = new short[1];
		doAction ((short)15, s);
		return QTUtils.ShortFix2X(s[0]);
	}

  /**Moves the movie forward or backward by frames.
     @param delta A positive value moves the movie forward or a negative
     value moves the movie backwards, where 1 is one frame.
  */
 	public final void step(int delta) throws StdQTException {
		// delta is narrowed to a short, so values outside the short range wrap. For example, 70000
		// becomes 4464.
		doAction ((short)18, (short)delta);
	}

  /**Determines if movie loops; that is, when the movie is played it
     automatically rewinds when the end is reached.
     @param looping Pass true to make the movie loop else false.
  */
 	public final void setLooping(boolean looping) throws StdQTException {
		doAction ((short)21, (byte)(looping?1:0));
  }

  /**Determines if the movie is looping; that is, if it rewinds and plays
     when the end is reached.
  */
 	public final boolean getLooping() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)22, b);
		// Only a byte equal to 1 reads as true. Any other value reads as false.
		return (b[0] == (byte)1 ? true : false);
  }

  /**Sets the looping palindrome mode. With the loop-palindrome
     mode enabled, a movie plays from the beginning to the end and then
     backwards from the end to the beginning, and continues to alternate
     until the user stops the movie.
    *
    * @param isPal Whether looping plays back and forth.
    */
	public final void setLoopIsPalindrome(boolean isPal) throws StdQTException {
		doAction ((short)23, (byte)(isPal?1:0));
	}

	/**Returns whether looping plays back and forth.
	*/
	public final boolean getLoopIsPalindrome() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)24, b);
		return (b[0] == (byte)1 ? true : false);
	}

	/**Sets the bounding rectangle for growing the movie controller.
	*/
	public final void setGrowBoxBounds(QDRect rect) throws StdQTException {
		doAction((short)25, rect.getRect());
	}

	/**Sets the time that is the beginning of a
     selection within a movie.
  */
 	public final void setSelectionBegin(TimeRecord time) throws StdQTException {
		doAction ((short)29, ID(time));
	}

	/**Sets the duration of a selection within a movie.
  */
 	public final void setSelectionDuration(TimeRecord duration) throws StdQTException {
		doAction ((short)30, ID(duration));
	}

	/**Set this to true to enable the use of keyboard input.
  */
 	public final void setKeysEnabled(boolean keysEnabled) throws StdQTException {
		doAction ((short)32, (byte)(keysEnabled?1:0));
	}

	/**Returns whether the
     movie controller allows the use of keyboard input.
  */
	public final boolean getKeysEnabled() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)33, b);
		return (b[0] == (byte)1 ? true : false);
  }

	/**Call this to enable or disable the playing of a selection rather than
    the whole movie.
  */
 	public final void setPlaySelection(boolean playSelection) throws StdQTException {
		doAction ((short)34, (byte)(playSelection?1:0));
	}

	/**Returns whether
    the movie controller plays a selection rather than the whole movie.
  */
 	public final boolean getPlaySelection() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)35, b);
		return (b[0] == (byte)1 ? true : false);
  }

	/**Call this to pass true if you want to use a badge for this movie controller.
  */
 	public final void setUseBadge(boolean badge) throws StdQTException {
		doAction ((short)36, (byte)(badge?1:0));
	}

	/**Returns whether the
     movie controller is displaying a badge.
  */
 	public final boolean getUseBadge() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)37, b);
		return (b[0] == (byte)1 ? true : false);
  }

	/**Sets the movie controller flags.
	*/
 	public final void setFlags(int flags) throws StdQTException {
		doAction ((short)38, flags);
	}

	/**Retrieves the various movie controller state flags.
	*/
	public final int getFlags() throws StdQTException {
		int i[] = new int[1];
		doAction ((short)39, i);
		return i[0];
	}

	/**Call this to pass true to play all frames of a movie, dropping
	 synchronization as needed to ensure that all frames are played.
	 Pass false to turn off this feature.
  */
	public final void setPlayEveryFrame(boolean playEveryFrame) throws StdQTException {
		doAction ((short)40, (byte)(playEveryFrame?1:0));
	}

	/**Returns whether
	 the movie controller plays every frame of the movie.
  */
 	public final boolean getPlayEveryFrame() throws StdQTException {
 		byte b[] = new byte[1];
		doAction ((short)41, b);
		return (b[0] == (byte)1 ? true : false);
  }

	/**Returns a movie playback rate.
	*/
	public final float getPlayRate() throws StdQTException {
		int i[] = new int[1];
		doAction ((short)42, i);
		return QTUtils.Fix2X(i[0]);
	}

	/**Sends a movie controller message requesting a suspension of use of the
	 controller.
*/
	public final void suspend() throws StdQTException {
		doAction ((short)46, 0);
	}

	/**Sends a movie controller message requesting a resumption of use of the
	 controller.
	*/
	public final void resume() throws StdQTException {
		doAction ((short)47, 0);
	}

  /**Enables or disables keyboard use of the controller.
     Pass true to enable the controller keys, or false to disable the keys.
  */
 	public final void setControllerKeysEnabled(boolean enabled) throws StdQTException {
		doAction ((short)48, (byte)(enabled?1:0));
	}

	/**Returns the rectangle of the MovieController time slider.
	*/
 	public final QDRect getTimeSliderRect() throws StdQTException {
		QDRect r = new QDRect();
		doAction ((short)49, r.getRect());
		return r;
  }

  /**Returns whether
	 the movie controller allows the user to drag the contents of the
	 movie around.
*/
	public final boolean getDragEnabled() throws StdQTException {
		int i[] = new int[1];
		doAction ((short)51, i);
		// This flag is read back as an int. Only the value 1 is true.
		return (i[0] == 1 ? true : false);
	}

	/**Call this to enable or disable the dragging of a movie's content
     by the user.
  */
 	public final void setDragEnabled(boolean enabled) throws StdQTException {
		doAction ((short)52, (byte)(enabled?1:0));
	}

	/**Retrieves the beginning time of a selection within a movie.
	*/
	public final TimeRecord getSelectionBegin() throws QTException {
		TimeRecord time = new TimeRecord();
		// The native action fills the new TimeRecord through its native ID.
		doAction ((short)53, ID(time));
		return time;
	}

	/**Retrieves the duration of a selection within a movie.
	*/
	public final TimeRecord getSelectionDuration() throws QTException {
		TimeRecord time = new TimeRecord();
		doAction ((short)54, ID(time));
		return time;
	}

	public final void prerollAndPlay(float rate) throws StdQTException {
		synchronized(QTNative.globalsLock){
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				GetGWorld(savedPort, savedDevice);
			SetGWorld(MCGetControllerPort(_ID()), 0);
			// Runs with the controller's port current, as idle and draw do.
			doAction((short)55, QTUtils.X2Fix(rate));
			if (QTSession.isCurrentOS(QTSession.kMacOS))
				SetGWorld(savedPort[0], savedDevice[0]);
		}
	}

	public final boolean getCursorSettingEnabled() throws StdQTException {
		int i[] = new int[1];
		doAction ((short)56, i);
		return (i[0] == 1 ? true : false);
	}

	public final void setCursorSettingEnabled(boolean enabled) throws StdQTException {
		doAction ((short)57, (byte)(enabled ? 1 : 0));
	}

	/**
	 * Sets the color table used by the movie controller.
	 * @param colorTable
	 * @throws StdQTException
	 */
	public final void setColorTable(ColorTable colorTable) throws StdQTException{
		doAction((short)58, ID(colorTable));
	}

	/**
     Notifies the movie controller component
     that it is now a different size than it was when the component
     was created.
	*/
	public final void controllerSizeChanged() throws StdQTException {
		doAction ((short)26, 0);
	}

	 /**
     Notifies the controller that it should respond as
     if the user had clicked in the badge.
	*/
	public final void badgeClick(boolean bool) throws StdQTException {
		doAction ((short)44, (byte)(bool?1:0));
	}

  /**Call this to inform the movie controller that the movie has been edited.
  */
	public final void movieEdited() throws StdQTException {
		doAction ((short)50, 0);
	}

	/**Updates the timing information of the movie controller, for
     example after a track has been moved to a new time in the movie.
   */
	public final void forceTimeTableUpdate() throws StdQTException {
		doAction ((short)61, 0);
	}

  /**Asks the movie controller to link to the given URL.
  */
	public final void linkToURL(String URL) throws QTException {
		// file URLs need read permission from the security manager
		if(URL.startsWith("file:")){
			SecurityManager sm = System.getSecurityManager();
			if (sm != null)
				sm.checkRead(URL);
		}
		doAction ((short)59, ID(new StringHandle(URL, 1)));
	}
	
	public final boolean clickAndHoldPoint(QDPoint pt) throws StdQTException {
		
		// The result of the action is returned directly as the boolean.
		return doAction((short)67, pt.getPoint());
	}

   /**Instructs the movie controller component to attach
     itself to the movie or to detach itself from
     the movie.
   */
	public final void setAttached(boolean attached) throws QTException {
		StdQTException.checkError(MCSetControllerAttached(_ID(), (byte)(attached?1:0)));
	}
	private static native int MCSetControllerAttached(int mc, byte theAttachedState);

   /**Returns true if the movie controller is attached
     and false if the movie controller is detached.
   */
	public final boolean isAttached() throws StdQTException {
		int ret;
		ret = MCIsControllerAttached(_ID());
		// A negative return is the error code. Only 1 means attached.
		if (ret < 0){
			StdQTException.checkError(ret);
		}
		return (ret == 1 ? true : false);
	}
	private static native int MCIsControllerAttached(int theMC);

   /**
    Sets the bounding rectangle of the movie controller.
   */
	public final void setBounds(QDRect rect) throws StdQTException {
		StdQTException.checkError(MCSetControllerBoundsRect(_ID(), rect.getRect()));
	}
	private static native int MCSetControllerBoundsRect(int theMC, byte[] bound);

	/**
	 * Gets the bounding rectangle of the movie controller.
	 */
	public final QDRect getBounds() throws StdQTException {
		QDRect rect = new QDRect();
		int ret = MCGetControllerBoundsRect(_ID(), rect.getRect());
		StdQTException.checkError(ret);
		return rect;
	}
	private static native int MCGetControllerBoundsRect (int mc, byte[] bounds);
	
  /**Instructs the movie controller to use a new graphics port.
  */
	public final void setPort(QDGraphics port) throws StdQTException {
		if (port == null)
			throw new StdQTException(-50);
		StdQTException.checkError(MCSetControllerPort(_ID(), ID(port)));
	}
	private static native int MCSetControllerPort(int mc, int thePort);

 /**Returns the current graphics port used by the movie controller.
 */
	public final QDGraphics getPort() throws StdQTException {
		return QDGraphics.fromMovieController(this);
	}

  /**Sets the visibility of the movie controller.
  */
	public final void setVisible (boolean visible) throws StdQTException {
		StdQTException.checkError(MCSetVisible (_ID(), (byte) (visible ? 1 : 0)));
	}
	private static native int MCSetVisible (int mc, byte visible);

  /**Gets the visibility of the movie controller.
   true if the movie controller is displayed and false if the movie controller
   is not displayed.
   */
	public final boolean getVisible () throws StdQTException {
		int ret = MCGetVisible (_ID());
		// MCGetVisible returns the state, so failure is read from GetMoviesError.
		StdQTException.checkError(GetMoviesError());
		return ((ret == 1) ? true : false);
	}
	private static native int MCGetVisible (int mc);


   /**Returns the bounds region of the movie controller.
  */ 
	public final Region getBoundsRgn() throws QTException {
		return Region.fromMovieControllerBounds (this);
	}

  /**Gets the current window region used by the movie controller.
  */
	public final Region getWindowRgn (QDGraphics port) throws QTException {
		return Region.fromMovieControllerWindow (this, port);
	}

  /**Notifies a movie controller when the information in a movie
      has changed.
   */
	public final void movieChanged() throws StdQTException {
		// The movie passed to the controller is the one at native index 0, not the cached field.
		int movie = MCGetIndMovie(_ID(), (short)0);
		StdQTException.checkError(MCMovieChanged(_ID(), movie));
	}
	private static native int MCMovieChanged (int mc, int movieRef);


  /**Updates the movie's duration once new portions have been loaded.
  */
 	public final void setDuration (int duration) throws StdQTException {
		StdQTException.checkError(MCSetDuration (_ID(), duration));
	}
	private static native int MCSetDuration (int mc, int theDuration);

  /**Get the current time within a movie, relative to the movie's time scale.
   For example a movie with a time coordinate system of 100 units per second and
   a movie that is two thirds finished has the current time 66.
  */
 	public final int getCurrentTime() throws StdQTException {
		int[] timeScale = new int[1];
		// The time scale written to timeScale is discarded here. Only the returned current time is
		// used, and errors come from GetMoviesError.
		int currentTime = MCGetCurrentTime (_ID(), timeScale);
		StdQTException.checkError(GetMoviesError());
		return currentTime;
	}

  /**Returns the time scale of the movie.
  */
 	public final int getTimeScale() throws StdQTException {
		int[] timeScale = new int[1];
		// Only timeScale[0] is returned.
		StdQTException.checkError(MCGetCurrentTime (_ID(), timeScale));
		return timeScale[0];
	}
	private static native int MCGetCurrentTime (int mc, int[] timeScale);

  /**Activates or deactivates a movie controller.
  */
	public final void activate (QDGraphics port, boolean active) throws StdQTException, QDException {
		if (port == null)
			throw new StdQTException(-50);

		StdQTException.checkError(
			MCActivate (_ID(), ID(port), (byte)(active?1:0)));
	}
	private static native int MCActivate (int mc, int thePort, byte activate);

  /**Enables or disables editing of the movie.
  */
	public final void enableEditing (boolean enable) throws StdQTException {
		StdQTException.checkError(
			MCEnableEditing (_ID(), (byte)(enable ? 1 : 0)));
	}
	private static native int MCEnableEditing (int theMC, byte enable);

  /**Determines whether or not editing is currently enabled.
   */
	public final boolean isEditingEnabled() throws StdQTException {
		int ret = MCIsEditingEnabled (_ID());
		// MCIsEditingEnabled returns the state, so failure is read from GetMoviesError. Only 1
		// counts as enabled.
		StdQTException.checkError(GetMoviesError());
		return ((ret == 1) ? true : false);
	}
	private static native int MCIsEditingEnabled (int mc);

  /**Copies information out of a movie referenced by a movie controller.
     @return A newly created movie
     that's independent from the original movie.
   */
	public final Movie copy() throws QTException {
		int mr = MCCopy (_ID());
		StdQTException.checkError(GetMoviesError());
		// The copied movie has a null parent, so unlike getMovie it is not tied to this
		// controller.
		return new Movie(mr, null);
	}
	private static native int MCCopy (int mc);

  /**Cuts information out of a movie referenced by a movie controller.
  */
	public final Movie cut() throws QTException {
		int mr = MCCut (_ID());
		StdQTException.checkError(GetMoviesError());
		// As with copy, the returned movie has a null parent.
		return new Movie(mr, null);
	}
	private static native int MCCut (int mc);

	/**
	 * Delegates with a null source movie.
	 */
	public final void paste() throws StdQTException { paste(null); }
	/**Inserts a movie at the current position.
	*/
	public final void paste(Movie srcMovie) throws StdQTException {
		StdQTException.checkError(MCPaste (_ID(), ID(srcMovie)));
	}
	private static native int MCPaste (int mc, int srcMovie);


	/**Clears a user-specified part of a movie.
	*/
	public final void clear() throws StdQTException {
		StdQTException.checkError(MCClear (_ID()));
	}
	private static native int MCClear (int mc);

  /**Undoes the last user-specified editing action
  */
	public final void undo() throws StdQTException {
		StdQTException.checkError(MCUndo (_ID()));
	}
	private static native int MCUndo (int mc);

   /**Positions the controller and, optionally, the movie.*/
  
	public final void position (QDRect controllerRect, QDRect sourceRect, int flags) throws StdQTException{
		StdQTException.checkError(MCPositionController (_ID(), controllerRect.getRect(),
														sourceRect.getRect(), flags));
	}
	
	public final void position (QDRect controllerRect, int flags) throws StdQTException {
		// A null movie rectangle is passed when no source rectangle is given.
		StdQTException.checkError(MCPositionController (_ID(), controllerRect.getRect(),
														null, flags));
	}
	
	private static native int MCPositionController (int mc, byte[] controllerRect,
        byte[] movieRect, int someFlags);


  /**Returns the information flags of the movie controller.
	*/
	public final int getControllerInfo() throws StdQTException{
		int[] flags = new int[1];
		StdQTException.checkError(MCGetControllerInfo(_ID(), flags));
		return  flags[0];
	}

	private static native int MCGetControllerInfo(int mc, int[] flags);

	public final void setClip(Region clipRgn) throws StdQTException {
		// Passing 0 for the movie clip leaves that region untouched in this call. setMovieClip
		// does the reverse.
		StdQTException.checkError(
			MCSetClip(_ID(), ID(clipRgn), 0));
	}
	public final Region getClip() throws QTException {
		return Region.fromMovieControllerClip(this);
	}
	public final void setMovieClip(Region movieClipRgn) throws StdQTException {
		StdQTException.checkError(
			MCSetClip(_ID(), 0, ID(movieClipRgn)));
	}
	private static native int MCSetClip(int mc, int clipRgn, int movieClipRgn);
	
	/**Draws the badge that can appear within the movie controller bar.
	*/
	public final Region drawBadge (Region partialRgn, boolean badge) throws QTException {
		return Region.fromMovieControllerBadge (this, partialRgn, badge);
	}

	public final boolean inController(QDPoint pt) throws StdQTException {
		byte[] inControl = new byte[1];
		StdQTException.checkError(MCPtInController(_ID(), pt.getPoint(), inControl));
		// Only a byte equal to 1 means the point is inside the controller.
		return (inControl[0] == 1 ? true : false);
	}
	private static native int MCPtInController(int mc, int theLocalPt, byte[] inController);

	public final void invalidate(QDGraphics invalidPort, Region invalidRgn) 
															throws StdQTException, QDException{
		if(invalidPort == null)
			throw new StdQTException(-50);

		StdQTException.checkError(MCInvalidate(_ID(), ID(invalidPort), ID(invalidRgn)));
	}
	private static native int MCInvalidate(int mc, int invalidPortRef, int invalidRgnRef);

	/**************** Native Methods************************/
	private static native void SetGWorld(int gWorldRef, int device);
	/**
	 * Writes the current port and device into element 0 of the arrays passed in.
	 */
	private static native void GetGWorld(int []gWorldRef, int[] device);
}
