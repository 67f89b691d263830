/*
 * Keeps the process-wide QuickTime session for Java: a class with only static members that checks
 * the Java VM and operating system, starts and stops the native QuickTime libraries, and tracks
 * native objects so they can be disposed. initialize and open are reference counted through
 * initDone, and terminate tears down only when the count falls from one. open also reads the
 * QuickTime version with gestalt, calls enterMovies and may start the VR and 3D layers. Native
 * objects are registered with add under a type string and disposed by disposeSessionObject, either
 * singly through remove or together by removeAll during the final terminate. Count changes and the
 * final teardown run while holding the monitor returned by terminationLock.
 */
package quicktime;

import java.awt.Frame;

import quicktime.app.display.QTCanvas;
import quicktime.app.time.TaskThread;
import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.JDirectLinker;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickDraw3DLib;
import quicktime.jdirect.QuickTimeLib;
import quicktime.jdirect.QuickTimeVRLib;
import quicktime.jdirect.SoundLib;
import quicktime.qd.ColorTable;
import quicktime.qd.GDevice;
import quicktime.qd.Pict;
import quicktime.qd.PixMap;
import quicktime.qd.Polygon;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.qd3d.QD3DException;
import quicktime.sound.SPBDevice;
import quicktime.std.StdQTException;
import quicktime.std.anim.SpriteWorld;
import quicktime.std.clocks.TimeBase;
import quicktime.std.comp.Component;
import quicktime.std.image.CSequence;
import quicktime.std.image.CodecNameList;
import quicktime.std.image.DSequence;
import quicktime.std.movies.AtomContainer;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;
import quicktime.std.movies.MovieEditState;
import quicktime.std.movies.TrackEditState;
import quicktime.std.movies.media.UserData;
import quicktime.std.music.NoteChannel;
import quicktime.std.sg.SGDeviceList;
import quicktime.util.QTBuild;
import quicktime.util.QTHandleRef;
import quicktime.util.QTPointerRef;
import quicktime.util.QTUtils;

/**
 * Manages QTJava Session.
* QTJava QTSessions manage the current QuickTime session. Methods on this
* Class are used to close down and discard all objects currently associated
* with the QTSession.
 * @see java.awt.Frame
 */
@SuppressWarnings("unused")
public final class QTSession
    implements QuickTimeLib, QuickTimeVRLib, QuickDraw3DLib {
	/**
	 * Caches the Class object for this class; the static initializer fills it when it first links
	 * native methods.
	 */
	static Class sessionClass;
	
    // not instantiable
    private QTSession() {
    }

 	/**
 	 * doneVMCheck is set only after every test passes, so a rejected VM throws QTRuntimeException
 	 * again on each later call. Besides the version test, on Windows the vendor must not start
 	 * with Netscape or Microsoft, and on any other system it must start with "Apple ".
 	 */
 	private static void doVMCheck() {
		if (!doneVMCheck) {
			String vmVersion = System.getProperty("java.version");
			
			// Major is the leading number. Only a "1.x" version has a minor, from the third
			// character: "1.1.8" gives 0x00010001, "1.8.0" 0x00010008 and "17.0.15" 0x00110000.
			int major = Integer.parseInt(vmVersion.split("\\D")[0]);
			jVersion = major << 16;
			int minor=0;
			if (major == 1 && vmVersion.length() > 2)
				minor = Character.getNumericValue(vmVersion.charAt(2));
			else if (major == 1 && vmVersion.length() > 1)
				minor = Character.getNumericValue(vmVersion.charAt(1));
				
			jVersion |= minor;
				
			// Rejects anything below 1.1, that is a major of 0, or major 1 with minor 0 as in
			// "1.0.2"; jVersion has already been stored when this throws.
			if ((major < 1) || (((major == 1) && (minor < 1)))) {
			    throw new QTRuntimeException(
				"QTJava requires Java Version 1.1 or greater");
			}
	    	String vmVendor = System.getProperty("java.vendor");
			String vmOSName = System.getProperty("os.name");
			if (isCurrentOS(kWin32)) {
			    if ((vmVendor.startsWith("Netscape") || vmVendor.startsWith("Microsoft"))) {
			    	throw new QTRuntimeException(
					    "QTJava requires Sun Java VM 1.1 or greater");
				}
			} else if (!vmVendor.startsWith("Apple ")) {
			    	throw new QTRuntimeException(
				    "QTJava requires Apple Java VM 1.1 or greater");
			}
			doneVMCheck = true;
	    }
	}
	
	/**
	 * Fills jVersion lazily through doVMCheck, so the first call can throw; the static initializer
	 * compares the result with 0x00010001 to detect a 1.1 VM.
	 */
	public static int getJavaVersion(){
		if(jVersion == 0){
			doVMCheck();
		}
		return jVersion;
	}
	
	/**
	 * Looks at the class handed to the first initialize of the session; before initialization, or
	 * after terminate clears theClass, the answer is false.
	 */
	public static boolean isClassSigned(){
	   if(theClass != null){
	      Object[] signers = theClass.getSigners();
	      if(signers == null)
	         return false;
	      return true;
	   }
	   return false;
	}
	
	public  static boolean canDoFullScreen(){
	   if(System.getSecurityManager() != null){
	      // With a security manager installed, this returns true only when the initializing class
	      // is signed and the top-level-window check returns true. Every other case returns false.
	      if(isClassSigned() && System.getSecurityManager().checkTopLevelWindow(new Frame()))
	         return true;
	      return false;
	   }
	   // Without a security manager no check is made and full screen is always reported possible.
	   return true;
	}
	
	/**
	 * Detects the platform once from os.name and caches it in osConstant. The argument is a bit
	 * mask, so isCurrentOS(kMacOS | kWin32), which is 3, is true on either platform.
	 */
	public static boolean isCurrentOS(int theOSToCheck) {
		if (osConstant <= 0) {// -ve means not found
			if (osConstant == -1) {
				return false;
			} else {
				String osProp = System.getProperty("os.name");
				// regionMatches with false is case-sensitive, so "Mac OS X" maps to kMacOS and
				// "Windows 10" to kWin32, while "Linux" stores -1 and every later call returns
				// false at once.
				if (osProp.regionMatches(false, 0, "Mac", 0, 3)) {
					osConstant = kMacOS;
				} else if (osProp.regionMatches(false, 0, "Win", 0, 3)) {
					osConstant = kWin32;
				} else {
					osConstant = -1;
					return false;
				}
			}
		}
		return (!((theOSToCheck & osConstant) == 0));
	}
	
	/**
	 * Any positive nesting count means a session is live.
	 */
	public static boolean isInitialized() {
		if (initDone == 0) {
			return false;
		}
		return true;
	}
	
	public static boolean isVRInitialized() {
		return vrinitialized;
	}
	
	public static boolean is3DInitialized() {
		return threeDInitialised;
	}
	
	public static void initialize(int flags) throws QTException {
		initialize(flags, null);
	}
	
	/**
	 * Only the call that finds initDone at 0 does the native setup, records initClass and bumps
	 * sessionID; later calls just increment the count, ignoring their flags and class, and each
	 * needs a matching terminate. The VM check runs first, outside the lock.
	 */
	public static void initialize(int flags, Class initClass)
	    throws QTException {
		doVMCheck();
		synchronized (terminationLock()) {
		    if (initDone == 0) {
				theClass = initClass;
				if (!isCurrentOS(kMacOS)) {
					// Outside Mac OS the native layer needs InitializeQTML first; an error status
					// throws here, before initDone changes, so a failed start leaves the session
					// uninitialized.
					StdQTException.checkError(InitializeQTML(flags));
					hWnd = WinJNINative.GetHWND();
				}
				// The not-initialized flag is cleared before the two 1x1 scratch QDGraphics are
				// built on the main GDevice; terminate drops both again.
				QTObject.qtIsNOTInitialized = false;
				initDone = 1;
				sessionID++;
				QDGraphics.scratch = new QDGraphics(
				    QDGraphics.kDefaultPixelFormat, new QDRect(1, 1), null,
				    GDevice.getMain(), 2);
				QDGraphics.validScratch = new QDGraphics(
				    QDGraphics.kDefaultPixelFormat, new QDRect(1, 1), null,
				    GDevice.getMain(), 2);
				// The quit handler is made once per process and kept in macQuitter; terminate
				// never clears it.
				if (isCurrentOS(kMacOS) && macQuitter == null) {// Make sure
												// user quit works on MacOS
				    macQuitter = new MacDoQuit();// keep internal pointer to it
				}
		    } else {
				initDone++;// increment initialization count
		    }
		}
	}
	
	/**
	 * Starts a base session with initialize(0) when none is live, which also adds to the count.
	 * Only non-Mac systems need the QuickTimeVRLib binding and InitializeQTVR; on Mac OS the flag
	 * is simply set.
	 */
	public static void initializeVR() throws QTException {
		if (!isInitialized()) {
			initialize(0);
		}
		if (!vrinitialized && !isCurrentOS(kMacOS)) {
			if (QuickTimeVRLib.libraryInstance == null) {
				throw new UnsatisfiedLinkError("QuickTimeVRLib");
			}
			StdQTException.checkError(InitializeQTVR());
		}
		// no need to do any more initialization
		vrinitialized = true;
	}
	
	/**
	 * On Mac OS a Gestalt query is made only for its error check; elsewhere the QuickDraw3DLib
	 * binding must exist. Q3Initialize returning 0 raises QD3DException and leaves
	 * threeDInitialised false.
	 */
	public static void initialize3D() throws QTException {
		if (!isInitialized()) {
			initialize(0);
		}
		if (!threeDInitialised) {

			if (isCurrentOS(kMacOS)) {
				gestalt(1902392164);
			} else {
		    	if (QuickDraw3DLib.libraryInstance == null) {
					throw new UnsatisfiedLinkError("QuickDraw3DLib");
		    	}
		    }
		    if (Q3Initialize() == 0) {
		    	throw new QD3DException(-28487);
			}
		}
		// no need to do any more initialization
		threeDInitialised = true;
	}
	
	/**
	 * This and the next overload require at least QuickTime 3.0.
	 */
	public static void open() throws QTException {
		open(3, 0, 0);
	}
	
	public static void open(int extraInit) throws QTException {
		open(3, 0, extraInit);
	}
	
	/**
	 * Each open adds one to the initialization count. The version passes when its major nibble
	 * exceeds the requirement, or equals it with a minor nibble at least as high: with version
	 * 0x05008000 and the default 3.0, major 5 passes; asking for 6.0 instead calls close, which
	 * undoes this open's count, and throws QTException.
	 */
	public static void open(int requiredMajorVersion, int requiredMinorVersion,
	    int extraInit) throws QTException {
		initialize(0);
		version = gestalt(1903454573);
		qtPresent = true;
		if ((getMajorVersion() > requiredMajorVersion)
		    || (getMajorVersion() == requiredMajorVersion
		    && getMinorVersion() >= requiredMinorVersion)) {
		    enterMovies();
		    enterCalled = true;
		    // extraInit is a bit mask: 1 (kInitVR) starts VR, 2 (kInit3D) starts 3D, and 3 starts
		    // both, VR first.
		    if (((kInitVR & extraInit) != 0)) {
			initializeVR();
		    }
		    if (((kInit3D & extraInit) != 0)) {
			initialize3D();
		    }
		} else {
			close();
			throw new QTException("Version of QuickTime not found");
		}
	}
	
	public static void open(Class qtClass) throws QTException {
		open(3, 0, 0, qtClass);
	}
	
	public static void open(int extraInit, Class qtClass)
	    throws QTException {
		open(3, 0, extraInit, qtClass);
	}
	
	/**
	 * Same steps as the overload above, except that qtClass is passed to initialize, which records
	 * it only when this call starts the session.
	 */
	public static void open(int requiredMajorVersion, int requiredMinorVersion,
	    int extraInit, Class qtClass) throws QTException {
		initialize(0, qtClass);
		version = gestalt(1903454573);
		qtPresent = true;
		if ((getMajorVersion() > requiredMajorVersion)
		    || (getMajorVersion() == requiredMajorVersion
		    && getMinorVersion() >= requiredMinorVersion)) {
		    enterMovies();
		    enterCalled = true;
		    if (((kInitVR & extraInit) != 0)) {
			initializeVR();
		    }
		    if (((kInit3D & extraInit) != 0)) {
			initialize3D();
		    }
		} else {
			close();
			throw new QTException("Version of QuickTime not found");
		}
	}
	
	/**
	 * Alias for terminate, so it also releases just one level of the count.
	 */
	public static void close() {
		terminate();
	}
	
	/**
	 * While more than one initialize is outstanding this only decrements; the call that finds the
	 * count at 1 tears everything down, and a count of 0 does nothing.
	 */
	public static void terminate() {
		synchronized (terminationLock()) {
			if (initDone > 1) {
				initDone--;
				return;
			}
		}
		if (initDone == 1) {
			// Canvases, task threads and reclaimable memory are released before the lock is taken
			// again and before native objects are disposed.
			removeAllCanvases();
			TaskThread.killAllThreads();
			QTUtils.reclaimMemory();
			synchronized (terminationLock()) {
		    	// The count is zeroed and objects are flagged uninitialized before disposal
		    	// starts, so isInitialized already reports false while removeAll, the VR and 3D
		    	// shutdown and exitMovies run.
		    	QTObject.qtIsNOTInitialized = true;
		    	initDone = 0;
		    	removeAll(); // dispose all the objects registered with the session
		    	terminateVR();
		    	terminate3D();
		    	// Only a successful open sets enterCalled; a session started by initialize alone
		    	// never entered Movies and skips exitMovies.
		    	if (enterCalled) {// enterMovies was called
					exitMovies();
					enterCalled = false;
		    	}
		    	QDGraphics.scratch = null;
		    	QDGraphics.validScratch = null;
		    	// Windows teardown releases port associations and the window handle obtained at
		    	// startup, then calls TerminateQTML last.
		    	if (isCurrentOS(kWin32)) {
					WinJNINative.DestroyPortAssociations();
					if (hWnd != 0) {
			    		WinJNINative.DestroyHWnd(hWnd);
			    		hWnd = 0;
					}
					TerminateQTML();
		    	}
		    	theClass = null;
			}
		}
	}

	/**
	 * Returns the one monitor created in the static initializer; initialize and terminate
	 * synchronize on it, so code holding it blocks count changes and the final teardown.
	 */
	public static Object terminationLock() {
		return termLock;
	}

	/**
	 * Does nothing unless VR was started; reclaimable memory is released first, and TerminateQTVR
	 * is skipped on Mac OS, as InitializeQTVR is in initializeVR.
	 */
	public static void terminateVR() {
		if (vrinitialized) {
			// don't bother to check flags and state
			QTUtils.reclaimMemory();
			if (!isCurrentOS(kMacOS)) {
				TerminateQTVR();
			}
			vrinitialized = false;
		}
	}

	/**
	 * Same pattern for 3D, except that Q3Exit runs on every platform and its result is ignored.
	 */
	public static void terminate3D() {
		if (threeDInitialised) {
			// don't bother to check flags and state
			QTUtils.reclaimMemory();
			Q3Exit();
			threeDInitialised = false;
		}
	}

	/**
	 * True only when the Gestalt response is exactly 1; a Gestalt error is caught and reported as
	 * false.
	 */
	public static boolean isQD3DAvailable() throws StdQTException {
		try {
		    if (gestalt(1902392164) == 1) {
		    	return true;
			}
		} catch (QTException qtde) {
		    return false;
		}
		return false;
	}

	/**
	 * Tests only bit 0 of the response, so 1 or 3 yields true and 2 yields false; errors also give
	 * false.
	 */
	public static boolean isQTVRAvailable() throws StdQTException {
		try {
		    if ((gestalt(1903457906) & 1) != 0) {
		    	return true;
			}
		} catch (QTException qtde) {
		    return false;
		}
		return false;
	}

 	/**
 	 * The native call fills ret[0] as an out parameter and returns a status; an error status
 	 * throws StdQTException, otherwise the filled value is returned.
 	 */
 	public static final int gestalt(int selector) throws StdQTException {
		int[] ret = new int[1];
		StdQTException.checkError(Gestalt(selector, ret));
		return ret[0];
	}
	
	/**
	 * Runs the VM check even when called directly, and enters Movies while holding
	 * QTNative.globalsLock.
	 */
	public static final void enterMovies() throws QTException {
		doVMCheck();
		synchronized (QTNative.globalsLock) {
		    StdQTException.checkError(EnterMovies());
		}
	}

	public static final void exitMovies() {
		ExitMovies();
	}

 	/**
 	 * version packs QuickTime's number in nibbles: 0x07608000 gives major 7, getMinorVersion 6,
 	 * getBugFixVersion 0 and getDeveloperVersion 0x8000. version stays 0 until open reads it.
 	 */
 	public static final int getMajorVersion() {
		return (version & 0x0F000000) >> 24;
	}

	public static final int getMinorVersion() {
		return (version & 0x00F00000) >> 20;
	}

 	public static final int getBugFixVersion() {
		return (version & 0x000F0000) >> 16;
	}

 	public static final int getDeveloperVersion() {
		return (version & 0x0000FFFF);
	}

 	public static int getQTVersion() {
		return version;
	}
	
	/**
	 * Keeps the whole top byte: ~8388607 masks bits 23 to 31 and the unsigned shift drops bit 23,
	 * so 0x17000000 gives 23 where getMajorVersion gives 7.
	 */
	public static int getQTMajorVersion() {
		return (version & (~8388607)) >>> 24;
	}

 	/**
 	 * Takes the whole second byte, so 0x07608000 gives 0x60, that is 96, not the 6 from
 	 * getMinorVersion.
 	 */
 	public static int getQTMinorVersion() {
		return (version & 0x00FF0000) >>> 16;
	}

	/**
	 * Walks the superclass chain comparing names with the QTCanvas class name, so QTCanvas and
	 * every subclass match; a null argument throws NullPointerException at getClass.
	 */
	static boolean isQTCanvas(Object canvas) {
		Class canvasClass = canvas.getClass();
		while (canvasClass != null) {
		    if (canvasClass.getName().equals("quicktime.app.display.QTCanvas"))
		    	break;
		    canvasClass = canvasClass.getSuperclass();
		}
		if (canvasClass == null) {
		    return false;
		} else {
			return true;
		}
	}

	/**
	 * Objects that are not QTCanvas instances, and ones already listed, are ignored, so each
	 * canvas appears once.
	 */
	public static void addActiveCanvas(Object canvas) {
		if (!isQTCanvas(canvas) || canvases.contains(canvas)) {
		    return;
		}
		canvases.addElement(canvas);
	}

	public static void removeActiveCanvas(Object canvas) {
		canvases.removeElement(canvas);
	}

	/**
	 * Always takes the first element and removes it after removeClient, shrinking the list each
	 * pass; terminate runs this before taking the termination lock.
	 */
	private static void removeAllCanvases() {
		while (canvases.size() > 0) {
			QTCanvas tCan = (QTCanvas) (canvases.elementAt(0));
			tCan.removeClient();
			removeActiveCanvas(tCan);
		}
	}

	/**
	 * Spins with Thread.yield while removeAll holds the locked flag; with no registry yet, or
	 * after a full terminate discarded it, nothing is a member.
	 */
	static boolean isMember(int ref) {
		while (locked)
		    Thread.yield();
		if (qtObjects == null) {
			return false;
		}
		return qtObjects.containsKey(new Integer(ref));
	}

	/**
	 * Registers a native reference under a type string that later selects its disposal call. Null
	 * objects, a 0 reference, a reference already present and unrecognized classes are refused
	 * with false; the table is created on first use.
	 */
	static boolean add(QTObject newObj, int reference) {
		if (newObj != null && reference != 0) {
		    if (qtObjects == null) {
			qtObjects = new java.util.Hashtable();
		    }
		    if (qtObjects.containsKey(new Integer(reference))) {
		    	return false;
			}
		    String type = null;
		    // A subclass test must come before its base: MovieController before the generic
		    // Component, and the QTHandleRef and QTPointerRef subtypes before their fallbacks.
		    // DSequence and CSequence share one type, so both end through CDSequenceEnd.
		    if (newObj instanceof Component) {
				if (newObj instanceof MovieController)
				    type = MOVIE_CONTROLLER;
				else
				    type = COMPONENT;
		    } else if (newObj instanceof QTHandleRef) {
				if (newObj instanceof Region)
				    type = REGION;
				else if (newObj instanceof Polygon)
				    type = POLYGON;
				else if (newObj instanceof Pict)
				    type = PICT;
				else if (newObj instanceof AtomContainer)
				    type = ATOM_CONTAINER;
				else if (newObj instanceof ColorTable)
				    type = COLOR_TABLE;
				else if (newObj instanceof PixMap)
				    type = PIX_MAP;
				else if (newObj instanceof SGDeviceList)
				    type = SG_DEVICE_LIST;
				else
				    type = QT_HANDLE_REF;
		    } else if (newObj instanceof QTPointerRef) {
				if (newObj instanceof QDGraphics)
				    type = QD_GRAPHICS;
				else if (newObj instanceof CodecNameList)
				    type = CODEC_NAME_LIST;
				else
				    type = QT_POINTER_REF;
		    } else if (newObj instanceof DSequence
			|| newObj instanceof CSequence) {
				type = CD_SEQUENCE;
		    } else if (newObj instanceof Movie) {
				type = MOVIE;
		    } else if (newObj instanceof SpriteWorld) {
				type = SPRITE_WORLD;
		    } else if (newObj instanceof MovieEditState) {
				type = MOVIE_EDIT_STATE;
		    } else if (newObj instanceof SPBDevice) {
				type = SPB_DEVICE;
		    } else if (newObj instanceof TimeBase) {
				type = TIME_BASE;
		    } else if (newObj instanceof TrackEditState) {
				type = TRACK_EDIT_STATE;
		    } else if (newObj instanceof UserData) {
				type = USER_DATA;
		    } else if (newObj instanceof NoteChannel) {
				type = NOTE_CHANNEL;
		    } else {
				return false;
		    }
		    qtObjects.put(new Integer(reference), type);
		    return true;
		}
		return false;
	}

	/**
	 * The finally block drops the entry even when disposal throws, so a failed dispose is not
	 * retried while the exception still reaches the caller. A reference never added returns false
	 * and disposes nothing.
	 */
	static boolean remove(int reference) throws QTException {
		Integer ref = new Integer(reference);
		if (qtObjects.containsKey(ref)) {
		    String type = (String) qtObjects.get(ref);
		    try {
		    	disposeSessionObject(reference, type);
		    } catch (QTException qte) {
				throw qte;
		    } finally {
		    	qtObjects.remove(ref);
		    }
		    return true;
		}
		return false;
	}

	/**
	 * Disposal runs in a fixed order: sprite worlds and CD sequences, then every other type, then
	 * movies, and QDGraphics last. A QTException is printed and skipped so one failure does not
	 * stop the rest. locked makes isMember wait until the pass ends; the registry is then
	 * discarded, and the next add builds a new one.
	 */
	private static void removeAll() {
		if (qtObjects == null) {
		    return;
		}
		while (locked)
		    Thread.yield();
		locked = true;
		java.util.Enumeration e = qtObjects.keys();
		while (e.hasMoreElements()) {
		    Integer reference = (Integer) e.nextElement();
		    String type = (String) qtObjects.get(reference);
		    if (SPRITE_WORLD.equals(type)) {
				try {
		    		disposeSessionObject(reference.intValue(), SPRITE_WORLD);
				} catch (QTException qte) {
		    		qte.printStackTrace();
				}
		    }
		    if (CD_SEQUENCE.equals(type)) {
				try {
		    		disposeSessionObject(reference.intValue(), CD_SEQUENCE);
				} catch (QTException qte) {
		    		qte.printStackTrace();
				}
		    }
		}
		// The second pass over the same keys holds back movies and QDGraphics for the later passes
		// and disposes all types the first pass did not handle.
		e = qtObjects.keys();
		java.util.Vector movies = new java.util.Vector();
		java.util.Vector qdGraphics = new java.util.Vector();
		while (e.hasMoreElements()) {
		    Integer reference = (Integer) e.nextElement();
		    String type = (String) qtObjects.get(reference);
		    if (MOVIE.equals(type)) {
				movies.addElement(reference);
		    } else if (QD_GRAPHICS.equals(type)) {
				qdGraphics.addElement(reference);
		    } else if (SPRITE_WORLD.equals(type) || CD_SEQUENCE.equals(type)) {// dealt
															// with
															// just
															// prior
		    	// do nothing
		    } else {
				try {
		    		disposeSessionObject(reference.intValue(), type);
				} catch (QTException qte) {
		    		qte.printStackTrace();
				}
		    }
		}
		e = movies.elements();
		while (e.hasMoreElements()) {
		    Integer ref = (Integer) e.nextElement();
		    try {
		    	disposeSessionObject(ref.intValue(), MOVIE);
		    } catch (QTException qte) {
		    	qte.printStackTrace();
		    }
		}
		e = qdGraphics.elements();
		while (e.hasMoreElements()) {
		    Integer ref = (Integer) e.nextElement();
		    try {
		    	disposeSessionObject(ref.intValue(), QD_GRAPHICS);
		    } catch (QTException qte) {
		    	qte.printStackTrace();
		    }
		}
		// The table is emptied before locked is released, so a waiting isMember finds either an
		// empty table or none.
		qtObjects.clear();
		locked = false;
		qtObjects = null;
		movies.removeAllElements();
		movies = null;
		qdGraphics.removeAllElements();
		qdGraphics = null;
	}
	
	/**
	 * Maps a type string to its native disposal call. Only some calls return a status; err stays 0
	 * for the void calls and for NoteChannel, SGDeviceList or an unknown type, none of which
	 * dispose anything here.
	 */
	private static void disposeSessionObject(int reference, String type)
	    throws QTException {
		short err = 0;
		if (ATOM_CONTAINER.equals(type)) {
		    err = QTDisposeAtomContainer(reference);
		} else if (COMPONENT.equals(type)) {
		    err = CloseComponent(reference);
		} else if (CD_SEQUENCE.equals(type)) {
		    err = CDSequenceEnd(reference);
		} else if (CODEC_NAME_LIST.equals(type)) {
		    err = DisposeCodecNameList(reference);
		} else if (COLOR_TABLE.equals(type)) {
		    DisposeCTable(reference);
		} else if (QD_GRAPHICS.equals(type)) {
		    DisposeGWorld(reference);
		} else if (QT_HANDLE_REF.equals(type)) {
		    DisposeHandle(reference);
		} else if (MOVIE.equals(type)) {
		    DisposeMovie(reference);
		} else if (MOVIE_CONTROLLER.equals(type)
		    || MULTI_MOVIE_CONTROLLER.equals(type)) {
		    DisposeMovieController(reference);
		} else if (MOVIE_EDIT_STATE.equals(type)) {
		    err = DisposeMovieEditState(reference);
		} else if (PICT.equals(type)) {
		    KillPicture(reference);
		} else if (PIX_MAP.equals(type)) {
		    DisposeMatte(reference);
		} else if (QT_POINTER_REF.equals(type)) {
		    DisposePtr(reference);
		} else if (REGION.equals(type)) {
		    DisposeRgn(reference);
		} else if (POLYGON.equals(type)) {
		    KillPoly(reference);
		} else if (SPB_DEVICE.equals(type)) {
		    SPBCloseDevice(reference);
		} else if (NOTE_CHANNEL.equals(type)) {
		    // do nothing
		} else if (SG_DEVICE_LIST.equals(type)) {
		    // do nothing
		} else if (SPRITE_WORLD.equals(type)) {
		    DisposeSpriteWorld(reference);
		} else if (TIME_BASE.equals(type)) {
		    DisposeTimeBase(reference);
		} else if (TRACK_EDIT_STATE.equals(type)) {
		    err = DisposeTrackEditState(reference);
		} else if (USER_DATA.equals(type)) {
		    err = DisposeUserData(reference);
		}
		QTException.checkError(err);
	}

	/**
	 * Stays false until doVMCheck passes every test, so each call repeats the checks until then.
	 */
	private static boolean doneVMCheck = false;

	private static boolean qtPresent;

	private static boolean gestaltDone = false;

	private static boolean vrinitialized = false;

	/**
	 * Nesting count of initialize and open calls not yet matched by terminate; 0 means no session.
	 */
	private static int initDone = 0;

	private static boolean threeDInitialised = false;

	private static boolean enterCalled = false;

	/**
	 * Packed QuickTime version from Gestalt, written by open and decoded by the version getters.
	 */
	private static int version = 0;
	
	/**
	 * 0 until isCurrentOS first runs, then kMacOS, kWin32, or -1 for any other system.
	 */
	private static int osConstant = 0;
	
	private static int jVersion = 0;
	
	/**
	 * Class given to the first initialize of a session; isClassSigned inspects it and terminate
	 * clears it.
	 */
	private static Class theClass = null;

	private static final boolean debug = false;

	private static final boolean addDebug = false;

	private static final boolean removeDebug = false;

	private static int addCount,removeCount;

	/**
	 * Maps each registered reference, boxed as an Integer, to the type string naming its disposal
	 * call; null until the first add and again after removeAll.
	 */
	private static java.util.Hashtable qtObjects;

	private final static String ATOM_CONTAINER = "AtomContainer";

	private final static String COMPONENT = "Component";

	private final static String CD_SEQUENCE = "CDSequence";

	private final static String CODEC_NAME_LIST = "CodecNameList";
	
	private final static String COLOR_TABLE = "ColorTable";

	private final static String QT_HANDLE_REF = "QTHandleRef";

	private final static String MOVIE = "Movie";

	private final static String MOVIE_EDIT_STATE = "MovieEditState";

	private final static String MOVIE_CONTROLLER = "MovieController";

	private final static String MULTI_MOVIE_CONTROLLER = "MultiMovieController";

	private final static String NOTE_CHANNEL = "NoteChannel";

	private final static String PICT = "Pict";

	private final static String PIX_MAP = "PixMap";

	private final static String QT_POINTER_REF = "QTPointerRef";

	private final static String QD_GRAPHICS = "QDGraphics";

	private final static String REGION = "Region";

	private final static String POLYGON = "Polygon";

	private final static String SPB_DEVICE = "SPBDevice";

	private final static String SG_DEVICE_LIST = "SGDeviceList";

	private final static String SPRITE_WORLD = "SpriteWorld";

	private final static String TIME_BASE = "TimeBase";

	private final static String TRACK_EDIT_STATE = "TrackEditState";

	private final static String USER_DATA = "UserData";

	/**
	 * Busy-wait flag raised by removeAll; isMember and a second removeAll yield until it drops.
	 */
	private static boolean locked = false;
	
	private static final Object termLock;
	
	private static Object frame;

	private static Object macQuitter;
	
	private static int windowPort;
	
	/**
	 * Window handle fetched by initialize on non-Mac systems; 0 means none is held, which
	 * terminate checks before destroying it.
	 */
	private static int hWnd = 0;

	/**
	 * Canvases registered through addActiveCanvas; the final terminate detaches and removes all of
	 * them.
	 */
	private static java.util.Vector canvases;

	static int sessionID;// incremented on each fresh initialization so
			     // sessions can be told apart

	private static native short InitializeQTML(int libraryFileID);

	private static native void TerminateQTML();

	private static native short EnterMovies();

	private static native void ExitMovies();

	private static native short Gestalt(int selector, int[] response);

	private static native short QTDisposeAtomContainer(int container);

	private static native void DisposeCTable(int CTable);

	private static native void DisposeHandle(int hand);

	private static native void DisposeRgn(int localPtr);

	private static native short DisposeCodecNameList(int list);

	private static native void DisposeMatte(int theMatte);

	private static native void DisposePtr(int ptr);

	private static native short DisposeMovieEditState(int state);

	private static native void DisposeTimeBase(int tb);

	private static native short DisposeTrackEditState(int state);

	private static native short DisposeUserData(int theUserData);

	private static native void DisposeMovieController(int mc);

	private static native void DisposeMovie(int m);

	private static native short CloseComponent(int ci);

	private static native short CDSequenceEnd(int dseq);

	private static native void DisposeSpriteWorld(int sw);

	private static native void KillPicture(int pictH);

	private static native void KillPoly(int poly);

	private static native void DisposeGWorld(int localPtr);

	private static native short SPBCloseDevice(int spbRefNum);

	private static native short InitializeQTVR();

	private static native short TerminateQTVR();

	private static native void DestroyPortAssociation(int qdPort);

	private static native int CreatePortAssociation(int hWnd, int flags,
	    int portFlags);

	static {
		// The build check runs first, before any security setup or library check.
		QTBuild.isValid();// make sure that the player and the Macro stubs match

		// Only a security manager needs setting up here.
		if (System.getSecurityManager() != null)
			if (isCurrentOS(QTSession.kWin32))
				if (getJavaVersion() == 0x00010001) {
					// Reached only with a security manager, on Windows and a 1.1 VM; a non-zero
					// native result aborts class initialization with SecurityException. The
					// trailing else binds to the version test, so other VM versions on Windows run
					// PrivelegedAction, and other systems do nothing. getJavaVersion runs
					// doVMCheck, which can itself throw here.
					int res = WinJNINative.DoSecurityInit();
					if (res != 0) {
						System.out.println("SecurityException:quicktime.QTSession");
						throw new SecurityException("quicktime.QTSession");
					}
				} else
					new PrivelegedAction().establish();
		
		// On Windows each library binding must already exist; a missing one fails class
		// initialization with an UnsatisfiedLinkError naming it.
		if (isCurrentOS(QTSession.kWin32)) {
			if (QuickTimeLib.libraryInstance == null) {
			    throw new UnsatisfiedLinkError("QuickTimeLib");
			}
			if (InterfaceLib.libraryInstance == null) {
			    throw new UnsatisfiedLinkError("InterfaceLib");
			}
			if (PrimitivesLib.libraryInstance == null) {
			    throw new UnsatisfiedLinkError("PrimitivesLib");
			}
			if (SoundLib.libraryInstance == null) {
			    throw new UnsatisfiedLinkError("SoundLib");
			}
		}
		
		// Native methods are bound only on Windows, using the cached Class object or loading this
		// class by name once.
		if (isCurrentOS(QTSession.kWin32))
			JDirectLinker.linkNativeMethods( (sessionClass != null ? sessionClass : 
				(sessionClass = classForName("quicktime.QTSession"))));
		
		// termLock and canvases are assigned only here, at the end of class initialization, before
		// any initialize or terminate call can use them.
		theClass = null;
		termLock = new Object();
		canvases = new java.util.Vector();
	}
	
	/**
	 * This constant indicates that the Mac OS is the current platform
	 * 
	 */	
	public static final int kMacOS = 1;
	
	/**
	 * This constant indicates that Windows NT/9x is the current platform
	 * 
	 */	
	public static final int kWin32 = 2;
	
	/**
	 * This constant is passed to open() to indicate that the 
	 * QuickTime VR libraries should be initialized.
	 * 
	 */			
	public static final int kInitVR = 1;
	
	/**
	 * This constant is passed to open() to indicate that the 
	 * QuickDraw 3D libraries should be initialized.
	 * 
	 */		
	public static final int kInit3D = 2;

	/**
	 * Sets the property inside AccessController.doPrivileged, so the write is checked against this
	 * class's own permissions rather than those of every caller on the stack.
	 */
	private static class PrivelegedAction{
		void establish(){
			java.security.AccessController.doPrivileged(
					new java.security.PrivilegedAction(){
							public Object run(){
								String pkgDef=
								 "restrict.package.definition.quicktime";
								System.setProperty(pkgDef, "true");
								return null;
							}
						}
					);
		}
	}
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be thrown from
	 * the static initializer.
	 */
	private static Class classForName(String className) {
			try {
			    return Class.forName(className);
			} catch (ClassNotFoundException e) {
			    throw new NoClassDefFoundError(e.getMessage());
			}
    }
    
	/**
	 * initialize3D treats a return of 0 from Q3Initialize as failure, and terminate3D calls
	 * Q3Exit.
	 */
	private static native int Q3Initialize();
    private static native int Q3Exit();
}
