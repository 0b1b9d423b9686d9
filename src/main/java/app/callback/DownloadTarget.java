/*
 * Marker type that lets HttpRequest hold a download receiver such as DownloadTask.
 */
package app.callback;

public interface DownloadTarget {
}
