/*
 * Appends each constructed instance's task to a shared static list of pending runnables.
 */
package app.support;

import java.util.ArrayList;

public class TaskQueue {
    public static ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    public static boolean initialized = false;

    public TaskQueue(Runnable task) {
        pendingRunnables.add(task);
    }
}
