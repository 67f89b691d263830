/*
 * Wraps a native QuickTime handle, held as an int, and ties its lifetime to the current QTSession.
 * Constructors record the session ID and register the handle with QTSession unless a referencing
 * object is supplied. _ID and stillValid compare the recorded ID with the live session, so handles
 * from an earlier session are rejected. Finalization disposes the native object only while that
 * same session is initialized and no reference owns it.
 */
package quicktime;

import quicktime.std.clocks.QTCallBack;
import quicktime.std.movies.media.Media;

public abstract class QTObject {
  /**
   * Evaluated once at class load, so a security manager installed later does not turn the check
   * on.
   */
  private static final boolean doSecurityCheck = 
    (System.getSecurityManager() != null) && !QTSession.isClassSigned();
  static boolean qtIsNOTInitialized = true;

  /**
   * Maps null to 0, so an absent object can be passed as a zero handle.
   */
  public static final int ID(QTObject me) {
    return me == null ? 0 : me.nativeRep;
  }

  private transient int nativeRep;
  private transient Object ref;

  protected QTObject(int id) {
    _doSC(); nativeRep = id;
    QTSession.add(this, nativeRep);
  }

  protected QTObject(int id, Object reference) {
    _doSC();
    nativeRep = id;
    this.ref = reference;
    // A non-null reference means another object owns the handle, so it is not registered and
    // finalize will not dispose it.
    if (ref == null) {
      QTSession.add(this, nativeRep);
    }
  }

  /**
   * A session restart changes QTSession.sessionID, which invalidates every object created before
   * it.
   */
  protected final transient int sessionAllocated = QTSession.sessionID;

  protected final int _ID() {
    // Throws if QT is uninitialized, the handle is 0, or it belongs to an older session.
    if (! (qtIsNOTInitialized || nativeRep == 0 ||
           sessionAllocated != QTSession.sessionID)) {
      return nativeRep;
    } else {
      throw new QTNullPointerException(getClass().getName() +
                                       "QT initialized=" +
                                       !qtIsNOTInitialized);
    }
  }

  protected boolean stillValid() {
    if (QTSession.isMember(nativeRep) && sessionAllocated ==
        QTSession.sessionID)
      return true;
    return false;
  }

  protected final void finalize() throws Throwable {
    try {
      synchronized (QTSession.terminationLock()) {
        if (QTSession.isInitialized() && nativeRep != 0 && ref == null) {
          if(sessionAllocated == QTSession.sessionID) {
            if (QTSession.isMember(nativeRep)) {
              _dispose();
              QTSession.remove(nativeRep);
            } else {
              _dispose();
            }
          }
        }
      }
    } finally {
      // Runs even if _dispose throws, so ID and _ID see 0 afterwards.
      nativeRep = 0;
      super.finalize();
    }
  }

  protected void _dispose()
    throws QTException {}

  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || !(obj instanceof QTObject)) return false;
    // Compares native handles only, so wrappers of different classes around one handle are equal.
    return nativeRep == QTObject.ID((QTObject) obj);
  }

  public String toString() {
    return getClass().getName() + "@" + Integer.toHexString(nativeRep);
  }
	
  // Under a security manager, only callbacks, media and classes in the
  // quicktime packages may be constructed unless this class is signed.
  private final void _doSC() {
    if (!doSecurityCheck) return;
    if ((this instanceof QTCallBack)  ||
        (this instanceof Media)       ||
        (getClass().getName().startsWith("quicktime.")))  return;
    throw new SecurityException(getClass().getName() + 
                                " cannot be constructed with current Security settings");

  }

}
