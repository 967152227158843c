/*
 * Buffers the whole reply in memory, decodes it as UTF-8 and maps it to returnClass. A parse error
 * and a null result both become a ParseException, so onSuccess never receives null.
 */
package com.privira.net.callback;

import com.google.gson.JsonParseException;
import com.privira.AppException;
import com.privira.utilities.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the reply body as JSON into the class given to setReturnClass.
 */
public abstract class JsonCallback<T> extends AbstractCallback<T> {

	private Class<T> returnClass;

	/**
	 * Must be called before the request runs. It returns this so it can be chained onto the
	 * anonymous subclass.
	 */
	public JsonCallback<T> setReturnClass(Class<T> returnClass) {
		this.returnClass = returnClass;
		return this;
	}

	@Override
	public T bindData(InputStream in, int contentLength, IProgressListener progress)
			throws IOException, AppException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Progress is never reported here, even when a listener is set on the Request.
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		T result;
		try {
			result = JsonParser.deserializeByJson(body.toString("UTF-8"), returnClass);
		} catch (JsonParseException e) {
			throw new AppException(AppException.EnumException.ParseException, e.getMessage(), e);
		}
		if (result == null) {
			throw new AppException(AppException.EnumException.ParseException, "empty reply", null);
		}
		return result;
	}
}
