package quicktime.std.movies;

/**
 * What a caller installs with MovieController.setActionFilter to see the controller's actions.
 */
public interface ActionFilter {
	/**
	 * Called with each action before the controller acts on it.
	 * @return true when the filter handled the action, so the controller does not act on it
	 */
	boolean execute(MovieController mc, int action);
}
