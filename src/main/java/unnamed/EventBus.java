/*
 * Runs posted tasks one at a time, in the order they were posted, on a single worker thread that
 * the first getInstance starts. post appends to the shared queue under its lock and wakes the
 * worker. run waits while the queue is empty, takes the head task, and runs it outside the lock.
 * shutdown stops the loop, drops the waiting tasks and cancels the running one.
 */
package unnamed;

import java.util.Vector;

/** One background thread that runs the posted tasks (page loads, update checks) in order. */
public class EventBus implements Runnable {

    private static EventBus instance;

    private final Vector queue = new Vector();
    private boolean stopped;
    private BaseLoader current;

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
            // A new worker thread starts only when no instance exists, which is at first use or
            // after shutdown.
            new Thread(instance).start();
        }
        return instance;
    }

    public void post(BaseLoader task) {
        synchronized (queue) {
            queue.addElement(task);
            queue.notify();
        }
    }

    public void shutdown() {
        synchronized (queue) {
            stopped = true;
            queue.removeAllElements();
            queue.notify();
        }
        if (current != null) {
            current.cancel();
        }
        // Clearing the instance makes the next getInstance build a new bus with its own thread.
        instance = null;
    }

    /** The task that runs now, or null. */
    public BaseLoader getCurrent() {
        return current;
    }

    public void run() {
        while (true) {
            synchronized (queue) {
                // Interrupts are ignored and the wait resumes until a task arrives or the bus is
                // stopped.
                while (queue.isEmpty() && !stopped) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (stopped) {
                    return;
                }
                current = (BaseLoader) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            // Running outside the lock lets post add tasks meanwhile; a throwing task is printed
            // and the loop goes on.
            try {
                current.execute();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            current = null;
        }
    }
}
