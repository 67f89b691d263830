package quicktime.jdirect;

import java.util.Hashtable;

import quicktime.std.movies.ActionFilter;
import quicktime.std.movies.MovieController;

/**
 * Carries the actions of a native movie controller to the action filter of its Java object. A
 * dispatcher is registered under its ID, the proc that the controller is handed, until it is cleaned up.
 */
public final class Dispatcher {
	private static final Hashtable dispatchers = new Hashtable();
	private static int lastID = 0;

	private final int id;
	private final Object target;
	private final ActionFilter filter;

	private Dispatcher(int id, Object target, ActionFilter filter) {
		this.id = id;
		this.target = target;
		this.filter = filter;
	}

	/**
	 * Registers a dispatcher that hands the actions of target to filter.
	 * @param persistentIDs not used: an ID stays registered until cleanupMethodClosure
	 */
	public static synchronized Dispatcher make(Object target, ActionFilter filter, boolean persistentIDs) {
		Dispatcher d = new Dispatcher(++lastID, target, filter);
		dispatchers.put(new Integer(d.id), d);
		return d;
	}

	/**
	 * The ID under which this dispatcher is registered.
	 */
	public int ID() {
		return id;
	}

	/**
	 * Unregisters this dispatcher.
	 */
	public void cleanupMethodClosure() {
		dispatchers.remove(new Integer(id));
	}

	/**
	 * Called by the native controller with each action before it acts on it.
	 * @return true when the filter handled the action
	 */
	private static boolean execute(int id, int action) {
		Dispatcher d = (Dispatcher) dispatchers.get(new Integer(id));
		return d != null && d.filter.execute((MovieController) d.target, action);
	}
}
