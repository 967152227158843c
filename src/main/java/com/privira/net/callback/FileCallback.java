/*
 * Streams a reply straight into a file and reports the bytes written so far after each chunk.
 */
package com.privira.net.callback;

import com.privira.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Writes the reply body to the path given to setPath; onSuccess gets that path.
 */
public abstract class FileCallback extends AbstractCallback<String> {

	private String path;

	public FileCallback setPath(String path) {
		this.path = path;
		return this;
	}

	@Override
	public String bindData(InputStream in, int contentLength, IProgressListener progress)
			throws IOException, AppException {
		// setPath must be called before the request runs. A missing parent directory is created
		// first, and an existing file is overwritten.
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Unbuffered, so the bytes a progress update counts are already in the file.
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int curPos = 0;
			int n;
			// read may return fewer than 8192 bytes, so curPos sums the actual counts; a
			// 20000-byte body read in full chunks reports 8192, 16384, then 20000.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				curPos += n;
				progress.onProgressUpdate(curPos, contentLength);
			}
		} finally {
			out.close();
		}
		return path;
	}
}
