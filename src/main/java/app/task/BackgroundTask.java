/*
 * Subclasses put their work in run and must call attach before start, because start names the
 * thread after taskName and sets its daemon flag. pause only sets a volatile flag, so run has to
 * poll isCancelled to stop.
 */
package app.task;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * A job bound to a screen that runs its run() on its own thread: attach names it and its host,
 * start launches the thread, pause stops it at the next isCancelled() check.
 */
public abstract class BackgroundTask implements Runnable {

    public Activity activity;
    /** The screen the task works for. */
    public Fragment host;
    public String taskName = "";
    private boolean daemon;
    /**
     * volatile, so the worker thread sees a pause made on another thread. Nothing resets it, so a
     * paused task stays cancelled.
     */
    private volatile boolean cancelled;

    /**
     * @param daemon true lets the process end while the task still runs
     */
    public void attach(Activity activity, Fragment host, boolean daemon, String taskName) {
        this.activity = activity;
        this.host = host;
        this.daemon = daemon;
        this.taskName = taskName;
    }

    public void start() {
        Thread thread = new Thread(this, taskName);
        thread.setDaemon(daemon);
        thread.start();
    }

    public void pause() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
