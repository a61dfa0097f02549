/*
 * Counts the bytes moved by an ftp4j data transfer: transferred adds each chunk length to a
 * running total read through getByteTransfered, while the other callbacks do nothing.
 */
package it.jalrara.utility;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

public class MyTransferListener implements FTPDataTransferListener {

	private long byteTransfered;
	
	private long size;
	
	public MyTransferListener(long size) {
		this.size = size;
	}

	public MyTransferListener() {
		this.size = 0;
	}
	
	public long getByteTransfered() {
		return this.byteTransfered;
	}
	
	@Override
	public void aborted() {
	}

	
	@Override
	public void completed() {
	}


	
	@Override
	public void failed() {
	}

	@Override
	public void started() {
	}

	/** 
	 * aggiorna il numero di byte trasferiti.
	 * @param length
	 */
	public void transferred(int length) {
		// Nothing resets the total, so reusing one listener keeps adding; for example, chunks of
		// 100 and 50 bytes give 150.
		this.byteTransfered = this.byteTransfered + length;
	}

}
