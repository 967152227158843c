/*
 * Defines what a Request does with its reply: an optional shortcut result before sending, the
 * parsing step on the worker thread, and the two outcomes on the main thread.
 */
package com.privira.net.callback;

import com.privira.AppException;

import java.io.IOException;
import java.io.InputStream;

/**
 * What a Request does with its reply: bindData turns the body into T off the main thread, and
 * onSuccess or onFailure get the outcome on the main thread.
 */
public abstract class AbstractCallback<T> {

	/**
	 * Called before the request is sent; a result other than null is delivered to onSuccess in
	 * place of the reply, and nothing is sent.
	 */
	public T onPreRequest() {
		// The default never short-circuits, so every request is sent.
		return null;
	}

	public abstract void onSuccess(T result);

	public abstract void onFailure(AppException e);

	/**
	 * Reads the reply body. progress is told each chunk read, with the body's length.
	 */
	public abstract T bindData(InputStream in, int contentLength, IProgressListener progress)
			throws IOException, AppException;
}
