package quicktime.std.comp;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.std.StdQTException;

/**
 * An open instance of a component.
 */
public class Component extends QTObject {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(Component.class); }

	protected Component(int id, Object reference) {
		super(id, reference);
	}

	/**
	 * Opens the default component of a type and subtype.
	 */
	public Component(int type, int subType) throws StdQTException {
		super(openDefault(type, subType), null);
	}

	private static int openDefault(int type, int subType) throws StdQTException {
		int ci = OpenDefaultComponent(type, subType);
		StdQTException.checkError(ci);
		return ci;
	}

	/**
	 * Returns the component instance, or a negative error where there is none of that type.
	 */
	private static native int OpenDefaultComponent(int componentType, int componentSubType);
}
