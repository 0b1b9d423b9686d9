/*
 * Callbacks for WorkerThread: process runs off the UI thread, then onSuccess or onError runs.
 */
package app.callback;

public interface TaskListener {
    boolean process(int code);
    void onError(int code);
    void onSuccess(int code);
}
