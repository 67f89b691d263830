package quicktime.app.time;

import java.util.Vector;

/**
 * Runs its task, such as a controller's idle, again and again until it is interrupted.
 */
public class TaskThread extends Thread {
	private static final Vector threads = new Vector();

	public TaskThread(Runnable task) {
		super(task);
		threads.addElement(this);
	}

	public void run() {
		try {
			while (!isInterrupted())
				super.run();
		} finally {
			threads.removeElement(this);
		}
	}

	/**
	 * Stops every task thread and waits for it to end.
	 */
	public static void killAllThreads() {
		Object[] all = threads.toArray();
		for (int i = 0; i < all.length; i++) {
			TaskThread t = (TaskThread) all[i];
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			threads.removeElement(t);
		}
	}
}
