/*
 * Keeps the upload progress that commons-fileupload reports, so another thread can poll it. Each
 * update overwrites both counters, and volatile fields let readers see the latest values without
 * locking.
 */
package it.jalrara.upLoad;

import java.io.Serializable;

import org.apache.commons.fileupload.ProgressListener;

public class FileUploadListener implements ProgressListener, Serializable {

	private volatile long bytesRead;

	private volatile long contentLength;

	public FileUploadListener() {
	}

	public long getBytesRead() {
		return this.bytesRead;
	}

	public long getContentLength() {
		return this.contentLength;
	}

	/**
	 * aggiorna l'avanzamento dell'upload (chiamato da commons-fileupload).
	 */
	@Override
	public void update(long pBytesRead, long pContentLength, int pItems) {
		this.bytesRead = pBytesRead;
		// commons-fileupload passes -1 when the total size is unknown, so check for it before
		// computing a percentage.
		this.contentLength = pContentLength;
	}

}
