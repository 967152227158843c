package com.privira.net.callback;

/**
 * Told on the main thread how far a download has come: curPos of contentLength bytes.
 */
public interface IProgressListener {
	void onProgressUpdate(int curPos, int contentLength);
}
