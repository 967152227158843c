/*
 * FileCallback calls this once per chunk read; JsonCallback never calls it.
 */
package com.privira.net.callback;

/**
 * Told how far a download has come: curPos of contentLength bytes (a Request tells its listener
 * on the main thread).
 */
public interface IProgressListener {
	void onProgressUpdate(int curPos, int contentLength);
}
