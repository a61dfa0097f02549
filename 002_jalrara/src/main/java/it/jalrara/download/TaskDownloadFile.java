/*
 * Downloads a URL to a local file on a background thread and exposes progress through synchronized
 * getters. run() sets the running flag and keeps calling work() until the task is stopped or the
 * download counts as complete. work() streams the body into the file and adds to the byte counter.
 * It stops early when another thread clears running, and on any exception it clears running
 * itself. A completed download of type "upversion" also triggers creation of a version-update
 * batch file.
 */
package it.jalrara.download;

import it.jalrara.logica.GestioneAggiorna;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskDownloadFile implements Runnable, Serializable {
	private boolean started = false;
	private boolean running = false;
	/**
	 * Bytes written so far. It keeps growing across repeated work() calls within one run().
	 */
	private int scaricati = 0;
	/**
	 * Comes from the response's Content-Length and is -1 when the server sends none. isCompleted
	 * compares it with scaricati.
	 */
	private int contentLength;
	private String strUrl;
	private String strFile;
	private int bufferSize;
	private String tipo;

	public TaskDownloadFile(String p_Url, String p_File, int p_BufferSize, String p_Tipo) {
		strUrl = p_Url;
		strFile = p_File;
		bufferSize = p_BufferSize;
		tipo = p_Tipo;
	}

	protected void work() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(strUrl);

			File file = new File(strFile);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);

			conn.connect();

			contentLength = conn.getContentLength();

			BufferedInputStream bufferedInputStream = new BufferedInputStream(conn.getInputStream());

			try {
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));

				try {
					byte[] buffer = new byte[bufferSize];
					int count;

					while ((count = bufferedInputStream.read(buffer)) > 0) {
						bufferedOutputStream.write(buffer, 0, count);

						scaricati += count;

						// Lets setRunning(false) from another thread stop the copy after the
						// current buffer.
						if (!running) {
							break;
						}
					}
					// With no declared length, whatever was read counts as the whole file. For
					// example, 4096 bytes read with contentLength -1 sets contentLength to 4096,
					// so isCompleted() becomes true and run() exits its loop.
					if (isRunning() && contentLength < 0) {
						contentLength = scaricati;
					}
					// Crea il file batch di aggiornamento versione
					if (isRunning() && "upversion".equals(tipo)) {
						GestioneAggiorna gestAggiorna = new GestioneAggiorna();
						gestAggiorna.creaFileBatchAggiornaVersione();
					}
				} finally {
					bufferedOutputStream.close();
				}
			} finally {
				bufferedInputStream.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Clearing the flag is what ends run()'s retry loop after a failure.
			setRunning(false);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public synchronized int getScaricati() {
		return scaricati;
	}

	public synchronized int getContentLength() {
		return contentLength;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	public synchronized boolean isCompleted() {
		// Requires a positive length, so a zero-byte or unknown-length download is never reported
		// complete.
		return (scaricati == contentLength) && contentLength > 0;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;

		// started stays true once set, even after running goes back to false.
		if (running) {
			started = true;
		}
	}

	/**
	 * Returns the byte count as an Integer only when complete, otherwise null.
	 */
	public synchronized Object getResult() {
		if (isCompleted()) {
			return new Integer(scaricati);
		}
		return null;
	}

	public void run() {
		try {
			setRunning(true);

			while (isRunning() && !isCompleted()) {
				work();
			}
		} finally {
			setRunning(false);
		}
	}
}
